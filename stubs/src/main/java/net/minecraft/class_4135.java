package net.minecraft;

// Stand-in for Minecraft's PrioritizedGoal (class_4135): only what BondCraft calls.
public class class_4135 extends class_1352 {
	public class_1352 field_18416;
}
