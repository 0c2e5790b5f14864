package net.minecraft;

// Stand-in for Minecraft's ActiveTargetGoal (class_1400): only what BondCraft calls.
public class class_1400 extends class_1405 {
	public class_1309 field_6644;
}
