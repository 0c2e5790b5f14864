// Stand-in for Minecraft's Window (class_1041): only what BondCraft calls.
package net.minecraft;

public class class_1041 {
	private int scaledWidth;
	private int scaledHeight;

	public class_1041(int scaledWidth, int scaledHeight) {
		setScaledSize(scaledWidth, scaledHeight);
	}

	public void setScaledSize(int width, int height) {
		scaledWidth = width;
		scaledHeight = height;
	}

	public int method_4486() { return scaledWidth; }
	public int method_4502() { return scaledHeight; }
}
