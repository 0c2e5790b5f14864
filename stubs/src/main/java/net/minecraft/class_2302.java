// Stand-in for Minecraft's CropBlock (class_2302): only what BondCraft calls.
package net.minecraft;

public class class_2302 extends class_2261 implements class_2256 {
	public static final class_2758 field_10835 = new class_2758("age", 0, 7);
	public class_2302(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
