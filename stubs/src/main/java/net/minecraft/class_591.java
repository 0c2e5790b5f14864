// Stand-in for Minecraft's PlayerEntityModel (class_591): only what BondCraft calls.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
	public final class_630 field_3482;
	public final class_630 field_3479;

	public class_591(class_630 root, boolean slim) {
		super(root);
		this.field_3482 = root.getChild("left_pants");
		this.field_3479 = root.getChild("right_pants");
	}
}
