package net.minecraft;

// Stand-in for Minecraft's ClickableWidget (class_339): only what BondCraft calls.
public class class_339 implements class_4068, class_364, class_8021 {
	public void method_46419(int p0) {  }
	public void method_46421(int p0) {  }
	public boolean field_22763;
	public void method_25358(int p0) {  }
	public int field_22760;
}
