// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): only what BondCraft calls (an instanceof check).
package net.minecraft;

public abstract class class_1665 extends class_1676 {
	protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
		super(type, world);
	}
}
