// Stand-in for Minecraft's LanternBlock (class_3749): only what BondCraft calls.
package net.minecraft;

public class class_3749 extends class_2248 {
	public static final class_2746 field_16545 = new class_2746("hanging");
	public class_3749(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
