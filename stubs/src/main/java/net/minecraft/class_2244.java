// Stand-in for Minecraft's BedBlock (class_2244): only what BondCraft calls.
package net.minecraft;

public class class_2244 extends class_2383 {
	public static final class_2754<class_2742> field_9967 = new class_2754<>("part", class_2742.class);
	public class_2244(String path, int flags, class_2769<?>... properties) {
		super(path, flags, properties);
	}
}
