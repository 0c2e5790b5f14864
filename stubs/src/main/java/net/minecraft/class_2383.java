// Stand-in for Minecraft's HorizontalFacingBlock (class_2383): only what BondCraft calls.
package net.minecraft;

public class class_2383 extends class_2248 {
	public static final class_2753 field_11177 = new class_2753("facing", d -> d.method_10164() == 0);
	public class_2383(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
