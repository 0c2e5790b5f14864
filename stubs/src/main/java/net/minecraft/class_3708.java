// Stand-in for Minecraft's BarrelBlock (class_3708): only what BondCraft calls.
package net.minecraft;

public class class_3708 extends class_2248 {
	public static final class_2753 field_16320 = new class_2753("facing", d -> true);
	public class_3708(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
