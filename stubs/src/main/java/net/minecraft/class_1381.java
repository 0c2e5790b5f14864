package net.minecraft;

// Stand-in for Minecraft's ProjectileAttackGoal (class_1381): only what BondCraft calls.
public class class_1381 extends class_1352 {
	public class_1308 field_6583;
}
