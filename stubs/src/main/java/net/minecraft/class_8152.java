// Stand-in for Minecraft's Targeter (class_8152): only what BondCraft calls.
package net.minecraft;

public interface class_8152 {
	class_1309 method_5968();
}
