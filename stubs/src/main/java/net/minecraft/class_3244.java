// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 implements class_5629 {
	public class_3222 field_14140;
	private final List<class_2596> sentPackets = new ArrayList<>();

	public class_3244(class_3222 player) {
		this.field_14140 = player;
	}

	/** Vanilla packets are only recorded; BondCraft's own data goes through ServerPlayNetworking. */
	@Override
	public void method_14364(class_2596 packet) {
		sentPackets.add(packet);
	}
}
