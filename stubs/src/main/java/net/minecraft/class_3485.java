package net.minecraft;

// Stand-in for Minecraft's StructureTemplateManager (class_3485): only what BondCraft calls.
public class class_3485 {
	public java.util.Optional method_15094(class_2960 p0) { return null; }
}
