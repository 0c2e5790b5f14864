// Stand-in for Minecraft's DrawContext (class_332): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
	/** A drawn string: screen position after the matrix stack, scale, and whether it lies inside the scissor. */
	public record DrawnText(String text, int x, int y, int color, boolean shadow, float scale, boolean visible) {}

	/** A filled rectangle in screen coordinates (x1 < x2, y1 < y2). */
	public record Fill(int x1, int y1, int x2, int y2, int color, boolean visible) {}

	public final List<DrawnText> texts = new ArrayList<>();
	public final List<Fill> fills = new ArrayList<>();
	private final class_4587 matrices = new class_4587();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final int width;
	private final int height;

	public class_332(int scaledWidth, int scaledHeight) {
		this.width = scaledWidth;
		this.height = scaledHeight;
	}

	public int method_51421() { return width; }
	public int method_51443() { return height; }
	public class_4587 method_51448() { return matrices; }

	public void method_44379(int x1, int y1, int x2, int y2) {
		int[] rect = {x1, y1, x2, y2};
		int[] outer = scissors.peek();
		if (outer != null) rect = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
		scissors.push(rect);
	}

	public void method_44380() {
		if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		float[] a = transform(x1, y1);
		float[] b = transform(x2, y2);
		int left = Math.round(Math.min(a[0], b[0])), right = Math.round(Math.max(a[0], b[0]));
		int top = Math.round(Math.min(a[1], b[1])), bottom = Math.round(Math.max(a[1], b[1]));
		// Nothing is drawn: the fill is kept with a flag for whether it overlaps the innermost
		// scissor, where the game would clip the pixels.
		fills.add(new Fill(left, top, right, bottom, color, inScissor(left, top, right, bottom)));
	}

	public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		if (text == null) return 0;
		float[] p = transform(x, y);
		// The scale is read from how one unit along x is transformed, so a rotation or a y-only
		// scale is not reflected in the recorded text.
		float scale = transform(x + 1, y)[0] - p[0];
		int left = Math.round(p[0]), top = Math.round(p[1]);
		int right = left + Math.round(textRenderer.method_1727(text) * scale), bottom = top + Math.round(textRenderer.field_2000 * scale);
		texts.add(new DrawnText(text, left, top, color, shadow, scale, inScissor(left, top, right, bottom)));
		return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
	}

	public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
		return method_51433(textRenderer, text.getString(), x, y, color, shadow);
	}

	public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
		return method_51433(textRenderer, text.getString(), x, y, color, shadow);
	}

	public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
		method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		method_25300(textRenderer, text.getString(), centerX, y, color);
	}

	/** The strings drawn so far, in order. */
	public List<String> strings() {
		return texts.stream().map(DrawnText::text).toList();
	}

	private float[] transform(float x, float y) {
		Vector3f v = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
		return new float[] {v.x, v.y};
	}

	private boolean inScissor(int x1, int y1, int x2, int y2) {
		int[] s = scissors.peek();
		return s == null || (x1 < s[2] && x2 > s[0] && y1 < s[3] && y2 > s[1]);
	}
}
