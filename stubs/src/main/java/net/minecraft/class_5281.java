package net.minecraft;

// Stand-in for Minecraft's StructureWorldAccess (class_5281): only what BondCraft calls.
public interface class_5281 extends class_5425 {
	long method_8412();
}
