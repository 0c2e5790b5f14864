package net.minecraft;

// Stand-in for Minecraft's MinecraftClient (class_310): only what BondCraft calls.
public class class_310 {
	public class_437 field_1755;
	public class_1297 method_1560() { return null; }
	public static class_310 method_1551() { return null; }
	public class_634 method_1562() { return null; }
	public class_1041 method_22683() { return null; }
	public class_315 field_1690;
	public class_746 field_1724;
	public void method_1507(class_437 p0) {  }
	public class_327 field_1772;
	public class_638 field_1687;
}
