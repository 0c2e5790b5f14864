// Stand-in for Minecraft's HandledScreen (class_465): only what BondCraft calls.
package net.minecraft;

public abstract class class_465 extends class_437 {
	protected int field_2792 = 176;
	protected int field_2779 = 166;
	protected int field_2776;
	protected int field_2800;

	protected class_465(class_2561 title) {
		super(title);
	}

	@Override
	protected void method_25426() {
		field_2776 = (field_22789 - field_2792) / 2;
		field_2800 = (field_22790 - field_2779) / 2;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Draws only the added widgets; Minecraft's HandledScreen also draws its background, slots
		// and items.
		super.method_25394(context, mouseX, mouseY, delta);
	}
}
