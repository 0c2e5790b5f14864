package net.minecraft;

// Stand-in for Minecraft's Block (class_2248): only what BondCraft calls.
public class class_2248 extends class_4970 implements class_1935 {
	public class_2680 method_9564() { return null; }
}
