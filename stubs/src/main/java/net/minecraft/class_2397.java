// Stand-in for Minecraft's LeavesBlock (class_2397): only what BondCraft calls.
package net.minecraft;

public class class_2397 extends class_2248 {
	public class_2397(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
