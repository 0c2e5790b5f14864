// Stand-in for Minecraft's Screen (class_437): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_4068, class_364 {
	protected final class_2561 field_22785;
	public int field_22789;
	public int field_22790;
	protected class_310 field_22787;
	protected class_327 field_22793;
	private final List<class_364> children = new ArrayList<>();
	private final List<class_4068> drawables = new ArrayList<>();
	private class_364 focused;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** Public entry used by setScreen: stores client and size, drops old widgets, then runs method_25426. */
	public final void init(class_310 client, int width, int height) {
		field_22787 = client;
		field_22793 = client.field_1772;
		field_22789 = width;
		field_22790 = height;
		children.clear();
		drawables.clear();
		focused = null;
		method_25426();
	}

	protected void method_25426() {  }

	public void setFocused(class_364 element) {
		if (focused == element) return;
		if (focused != null) focused.setFocused(false);
		focused = element;
		if (element != null) element.setFocused(true);
	}

	protected <T extends class_364 & class_4068> T method_37063(T child) {
		children.add(child);
		drawables.add(child);
		return child;
	}

	protected void method_48265(class_364 element) {
		setFocused(element);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
	}

	public void method_25420(class_332 context) {
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_364 child : children) {
			if (child.method_25402(mouseX, mouseY, button)) {
				setFocused(child);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double amount) {
		for (class_364 child : children) {
			// Every hovered child is tried in turn, whereas Minecraft's Screen passes a scroll
			// only to the first hovered child.
			if (child.isMouseOver(mouseX, mouseY) && child.method_25401(mouseX, mouseY, amount)) return true;
		}
		return false;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape always closes here without asking method_25421, while Minecraft closes only when
		// shouldCloseOnEsc returns true; Tab and arrow-key focus moves are not handled.
		if (keyCode == 256) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public boolean method_25421() { return true; }

	public void method_25393() {  }

	public void method_25432() {  }
}
