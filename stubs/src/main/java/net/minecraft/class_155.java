// Stand-in for Minecraft's SharedConstants (class_155): only what BondCraft calls.
package net.minecraft;

public class class_155 {
	public static boolean field_25135 = true;
}
