package net.minecraft;

// Stand-in for Minecraft's HandledScreen (class_465): only what BondCraft calls.
public class class_465 extends class_437 {
	public int field_2779;
	public int field_2792;
	public int field_2776;
	public int field_2800;
}
