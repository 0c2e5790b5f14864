// Stand-in for Minecraft's InputUtil (class_3675): only what BondCraft calls.
package net.minecraft;

public class class_3675 {

	public static enum class_307 {
		field_1668;
	}
}
