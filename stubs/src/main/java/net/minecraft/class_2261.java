// Stand-in for Minecraft's PlantBlock (class_2261): only what BondCraft calls.
package net.minecraft;

public class class_2261 extends class_2248 {
	public class_2261(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
