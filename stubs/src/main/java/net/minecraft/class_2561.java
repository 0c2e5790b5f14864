// Stand-in for Minecraft's Text (class_2561): only what BondCraft calls.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;
import java.util.List;

public interface class_2561 extends class_5348 {
	List<class_2561> getSiblings();

	default class_5481 method_30937() {
		String s = getString();
		return () -> s;
	}

	static class_5250 method_43473() { return class_5250.literalOf(""); }
	static class_5250 method_43470(String text) { return class_5250.literalOf(text); }
	static class_5250 method_43469(String key, Object... args) { return class_5250.translatableOf(key, args); }
	static class_5250 method_43471(String key) { return class_5250.translatableOf(key, new Object[0]); }

	public static class class_2562 {
		private static final Gson GSON = new Gson();

		public static class_5250 method_10877(String json) {
			if (json == null) return null;
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.setLenient(true);
			JsonElement element;
			try {
				element = JsonParser.parseReader(reader);
			} catch (RuntimeException e) {
				throw new JsonParseException("Bad text json: " + json, e);
			}
			return element == null || element.isJsonNull() ? null : fromElement(element);
		}

		public static String method_10867(class_2561 text) {
			return GSON.toJson(toElement(text));
		}

		public static JsonElement toElement(class_2561 text) {
			class_5250 t = (class_5250) text;
			JsonObject o = new JsonObject();
			if (t.getKey() != null) {
				o.addProperty("translate", t.getKey());
				if (t.getArgs().length > 0) {
					JsonArray with = new JsonArray();
					// Numbers, booleans and enums are written as JSON numbers, booleans and enum
					// names, while Minecraft writes every non-text argument with String.valueOf,
					// so an enum gives its toString.
					for (Object arg : t.getArgs()) {
						if (arg instanceof class_2561 a) with.add(toElement(a));
						else if (arg instanceof Number n) with.add(n);
						else if (arg instanceof Boolean b) with.add(b);
						else if (arg instanceof Enum<?> e) with.add(e.name());
						else with.add(String.valueOf(arg));
					}
					o.add("with", with);
				}
			} else {
				o.addProperty("text", t.getLiteral());
			}
			if (t.getColor() != null) o.addProperty("color", t.getColor().getName());
			if (!t.getSiblings().isEmpty()) {
				JsonArray extra = new JsonArray();
				for (class_2561 s : t.getSiblings()) extra.add(toElement(s));
				o.add("extra", extra);
			}
			return o;
		}

		public static class_5250 fromElement(JsonElement e) {
			if (e.isJsonPrimitive()) return class_5250.literalOf(e.getAsString());
			if (e.isJsonArray()) {
				class_5250 result = null;
				for (JsonElement part : e.getAsJsonArray()) {
					class_5250 p = fromElement(part);
					if (result == null) result = p; else result.method_10852(p);
				}
				if (result == null) throw new JsonParseException("Empty text array");
				return result;
			}
			if (!e.isJsonObject()) throw new JsonParseException("Not a text: " + e);
			JsonObject o = e.getAsJsonObject();
			class_5250 t;
			if (o.has("text")) {
				t = class_5250.literalOf(o.get("text").getAsString());
			} else if (o.has("translate")) {
				Object[] args = new Object[0];
				if (o.has("with")) {
					JsonArray with = o.getAsJsonArray("with");
					args = new Object[with.size()];
					for (int i = 0; i < args.length; i++) {
						JsonElement a = with.get(i);
						if (a.isJsonPrimitive()) {
							JsonPrimitive p = a.getAsJsonPrimitive();
							// Number and boolean arguments come back as Number and Boolean, while
							// Minecraft reads each argument as text and turns plain ones into
							// strings.
							args[i] = p.isNumber() ? p.getAsNumber() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
						} else {
							args[i] = fromElement(a);
						}
					}
				}
				t = class_5250.translatableOf(o.get("translate").getAsString(), args);
			} else {
				// Score, selector, keybind and nbt texts fail here, though Minecraft reads them.
				throw new JsonParseException("Don't know how to turn " + e + " into a Component");
			}
			if (o.has("color")) {
				class_124 color = class_124.byName(o.get("color").getAsString());
				if (color != null) t.method_27692(color);
			}
			if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) t.method_10852(fromElement(x));
			return t;
		}
	}
}
