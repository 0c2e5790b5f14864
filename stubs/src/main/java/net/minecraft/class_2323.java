// Stand-in for Minecraft's DoorBlock (class_2323): only what BondCraft calls.
package net.minecraft;

public class class_2323 extends class_2248 {
	public static final class_2753 field_10938 = class_2383.field_11177;
	public static final class_2754<class_2756> field_10946 = new class_2754<>("half", class_2756.class);
	public class_2323(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
