// Stand-in for Minecraft's TextFieldWidget (class_342): only what BondCraft calls. The cursor is always at the end.
package net.minecraft;

import java.util.Objects;
import java.util.function.Predicate;

public class class_342 extends class_339 {
	private final class_327 textRenderer;
	private String text = "";
	private int maxLength = 32;
	private Predicate<String> textPredicate = Objects::nonNull;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
		this.textRenderer = textRenderer;
	}

	public String method_1882() { return text; }

	public void method_1852(String newText) {
		if (!textPredicate.test(newText)) return;
		text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (text.length() > maxLength) text = text.substring(0, maxLength);
	}

	public void method_1890(Predicate<String> predicate) {
		this.textPredicate = predicate;
	}

	private boolean isEditable() {
		return visible && field_22763 && isFocused();
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (!isEditable()) return false;
		if (chr >= ' ' && chr != 127 && chr != '\u00a7' && text.length() < maxLength) {
			String newText = text + chr;
			if (textPredicate.test(newText)) text = newText;
		}
		return true;
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!isEditable()) return false;
		if (keyCode == 259 && !text.isEmpty()) {
			String newText = text.substring(0, text.length() - 1);
			if (textPredicate.test(newText)) text = newText;
			return true;
		}
		// Only Backspace is handled; Minecraft's text field also handles Delete, the arrow keys,
		// Home, End and clipboard shortcuts.
		return keyCode == 259;
	}

	@Override
	protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(field_22760 - 1, y - 1, field_22760 + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		context.method_25294(field_22760, y, field_22760 + width, y + height, 0xFF000000);
		context.method_51433(textRenderer, text, field_22760 + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
	}
}
