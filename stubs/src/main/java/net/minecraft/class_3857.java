// Stand-in for Minecraft's ThrownItemEntity (class_3857): only what BondCraft calls.
package net.minecraft;

public abstract class class_3857 extends class_1682 {
	public class_3857(class_1299<? extends class_3857> type, class_1937 world) {
		super(type, world);
	}

	public class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 world) {
		super(type, owner, world);
	}

	protected abstract class_1792 method_16942();
}
