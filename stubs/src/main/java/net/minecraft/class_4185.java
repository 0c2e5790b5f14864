// Stand-in for Minecraft's ButtonWidget (class_4185): only what BondCraft calls.
package net.minecraft;

public class class_4185 extends class_339 {
	protected final class_4185.class_4241 onPress;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	/** Runs the press action if the button is active. */
	public void onPress() {
		// A direct call does nothing on an inactive or hidden button here, unlike Minecraft's
		// ButtonWidget.onPress, which runs the action with no such check.
		if (field_22763 && visible) onPress.onPress(this);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		onPress();
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!field_22763 || !visible || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
		onPress();
		return true;
	}

	@Override
	protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(field_22760, y, field_22760 + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF303030);
		context.method_27534(class_310.method_1551().field_1772, getMessage(), field_22760 + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@FunctionalInterface
	public static interface class_4241 {
		void onPress(class_4185 button);
	}

	public static class class_7840 {
		private final class_2561 message;
		private final class_4185.class_4241 onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public class_7840(class_2561 message, class_4185.class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(x, y, width, height, message, onPress);
		}
	}
}
