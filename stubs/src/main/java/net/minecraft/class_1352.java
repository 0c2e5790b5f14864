package net.minecraft;

// Stand-in for Minecraft's Goal (class_1352): only what BondCraft calls.
public class class_1352 {
	public boolean method_6264() { return false; }
	public void method_6265(java.util.EnumSet p0) {  }
	public boolean method_6266() { return false; }
	public void method_6269() {  }
	public void method_6270() {  }
	public void method_6268() {  }

	public static enum class_4134 {
		field_18405, field_18406, field_18408;
	}
}
