package net.minecraft;

// Stand-in for Minecraft's GoalSelector (class_1355): only what BondCraft calls.
public class class_1355 {
	public void method_6277(int p0, class_1352 p1) {  }
}
