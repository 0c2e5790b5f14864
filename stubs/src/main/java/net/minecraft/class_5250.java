// Stand-in for Minecraft's MutableText (class_5250): only what BondCraft calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class class_5250 implements class_2561 {
	private static volatile Map<String, String> language;

	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_124 color;

	private class_5250(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	static class_5250 literalOf(String text) { return new class_5250(text, null, new Object[0]); }
	static class_5250 translatableOf(String key, Object[] args) { return new class_5250(null, key, args == null ? new Object[0] : args.clone()); }

	public String getLiteral() { return literal; }
	public String getKey() { return key; }
	public Object[] getArgs() { return args; }
	public class_124 getColor() { return color; }
	@Override public List<class_2561> getSiblings() { return siblings; }

	public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
	public class_5250 method_27693(String text) { return method_10852(literalOf(text)); }
	/**
	 * Formatting without a color value, such as bold, is dropped in this stub, whereas Minecraft
	 * applies it to the text's style.
	 */
	public class_5250 method_27692(class_124 formatting) {
		if (formatting.getColorValue() != null) color = formatting;
		return this;
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder(key == null ? literal : format(translate(key), args));
		for (class_2561 s : siblings) sb.append(s.getString());
		return sb.toString();
	}

	private static String format(String pattern, Object[] args) {
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
			char d = pattern.charAt(i + 1);
			if (d == '%') { out.append('%'); i++; continue; }
			if (d == 's') { out.append(arg(args, next++)); i++; continue; }
			int j = i + 1;
			while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
			if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
				out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
				i = j + 1;
				continue;
			}
			// Any other % sequence is copied as it stands in this stub, while Minecraft rejects it
			// as an unsupported format.
			out.append(c);
		}
		return out.toString();
	}

	private static String arg(Object[] args, int index) {
		// An index outside args yields an empty string here, where Minecraft treats it as a
		// translation error.
		if (index < 0 || index >= args.length) return "";
		Object a = args[index];
		if (a instanceof class_2561 t) return t.getString();
		// Enums give name() here, not the toString() that Minecraft uses.
		if (a instanceof Enum<?> e) return e.name();
		return String.valueOf(a);
	}

	private static String translate(String key) {
		Map<String, String> lang = language;
		if (lang == null) {
			synchronized (class_5250.class) {
				if (language == null) language = loadLanguage();
				lang = language;
			}
		}
		return lang.getOrDefault(key, key);
	}

	private static Map<String, String> loadLanguage() {
		Map<String, String> map = new HashMap<>();
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		for (ClassLoader loader : new ClassLoader[] {class_5250.class.getClassLoader(), context}) {
			if (loader == null) continue;
			for (String ns : new String[] {"minecraft", "bondcraft"}) {
				try {
					Enumeration<URL> urls = loader.getResources("assets/" + ns + "/lang/en_us.json");
					for (URL url : Collections.list(urls)) {
						try (InputStream in = url.openStream()) {
							JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
							root.getAsJsonObject().entrySet().forEach(e -> map.putIfAbsent(e.getKey(), e.getValue().getAsString()));
						}
					}
				} catch (Exception ignored) {
				}
			}
		}
		return map;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
				&& Arrays.equals(args, t.args) && color == t.color && siblings.equals(t.siblings);
	}

	@Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), color, siblings); }
	@Override public String toString() { return getString(); }
}
