// Stand-in for Minecraft's TextRenderer (class_327): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	/** Every character is this many pixels wide. */
	public static final int GLYPH_WIDTH = 6;
	public final int field_2000 = 9;

	public int method_1727(String text) {
		// Each character has the same width here, while the game's TextRenderer uses each glyph's
		// own advance width from the font.
		return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH_WIDTH;
	}

	public int method_27525(class_5348 text) {
		return text == null ? 0 : method_1727(text.getString());
	}

	public int method_30880(class_5481 text) {
		return text == null ? 0 : method_1727(text.getString());
	}

	public String method_27523(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / GLYPH_WIDTH);
		int count = text.codePointCount(0, text.length());
		return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** Greedy word wrap at spaces and newlines; a word wider than the line is cut. */
	public List<class_5481> method_1728(class_5348 text, int maxWidth) {
		List<class_5481> lines = new ArrayList<>();
		int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (candidate.length() <= perLine) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0) addLine(lines, line.toString());
				while (word.length() > perLine) {
					addLine(lines, word.substring(0, perLine));
					word = word.substring(perLine);
				}
				line.setLength(0);
				line.append(word);
			}
			addLine(lines, line.toString());
		}
		return lines;
	}

	private static void addLine(List<class_5481> lines, String line) {
		lines.add(() -> line);
	}

	/**
	 * Draws nothing here and only returns the end x.
	 */
	public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix, class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) {
		return (int) x + method_27525(text);
	}

	public static enum class_6415 {
		field_33993;
	}
}
