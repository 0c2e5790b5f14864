// Stand-in for Minecraft's ClickableWidget (class_339): only what BondCraft calls.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
	public int field_22760;
	protected int y;
	protected int width;
	protected int height;
	public boolean field_22763 = true;
	public boolean visible = true;
	private class_2561 message;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.field_22760 = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public class_2561 getMessage() { return message; }

	@Override
	public void method_46421(int x) { field_22760 = x; }

	@Override
	public void method_46419(int y) { this.y = y; }

	public void method_25358(int width) { this.width = width; }

	@Override
	public boolean isFocused() { return focused; }

	@Override
	public void setFocused(boolean focused) { this.focused = focused; }

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return field_22763 && visible && mouseX >= field_22760 && mouseY >= y && mouseX < field_22760 + width && mouseY < y + height;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (visible) renderWidget(context, mouseX, mouseY, delta);
	}

	protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
		// Unlike Minecraft's ClickableWidget, no click sound is played before onClick runs.
		onClick(mouseX, mouseY);
		return true;
	}

	public void onClick(double mouseX, double mouseY) {  }
}
