// Stand-in for Minecraft's Element (class_364): only what BondCraft calls.
package net.minecraft;

public interface class_364 {
	default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
	default boolean method_25401(double mouseX, double mouseY, double amount) { return false; }
	default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }
	default boolean method_25400(char chr, int modifiers) { return false; }
	default boolean isMouseOver(double mouseX, double mouseY) { return false; }
	/**
	 * Abstract in Minecraft; this stub drops focus and never reports it.
	 */
	default void setFocused(boolean focused) {  }
	default boolean isFocused() { return false; }
}
