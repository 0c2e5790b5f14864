// Stand-in for Minecraft's BlockStateParticleEffect (class_2388): only what BondCraft calls.
package net.minecraft;

public class class_2388 implements class_2394 {

	public class_2388(class_2396<class_2388> type, class_2680 blockState) {
	}
}
