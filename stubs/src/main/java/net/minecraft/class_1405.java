package net.minecraft;

// Stand-in for Minecraft's TrackTargetGoal (class_1405): only what BondCraft calls.
public class class_1405 extends class_1352 {
	public class_1308 field_6660;
}
