// Stand-in for Minecraft's StructurePlacementData (class_3492): only what BondCraft calls.
package net.minecraft;

public class class_3492 {
	public class_3492() {
	}
}
