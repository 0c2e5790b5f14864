// Stand-in for Minecraft's StairsBlock (class_2510): only what BondCraft calls.
package net.minecraft;

public class class_2510 extends class_2248 {
	public static final class_2753 field_11571 = class_2383.field_11177;
	public class_2510(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
