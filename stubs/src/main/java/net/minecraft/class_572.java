package net.minecraft;

// Stand-in for Minecraft's BipedEntityModel (class_572): only what BondCraft calls.
public class class_572 extends class_583 {
	public class_630 field_27433;
	public class_630 field_3397;
	public class_630 field_3401;
	public class_630 field_3392;
}
