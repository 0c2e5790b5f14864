// Stand-in for Minecraft's NbtCompound (class_2487): only what BondCraft calls.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
	/**
	 * Keeps insertion order, so writing and printing follow it; Minecraft's compound uses a
	 * HashMap with no set order.
	 */
	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	public boolean method_10545(String key) { return entries.containsKey(key); }

	public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, element); }
	public void method_10551(String key) { entries.remove(key); }

	public void method_10556(String key, boolean value) { put(key, class_2481.method_23233((byte) (value ? 1 : 0))); }
	public void method_10569(String key, int value) { put(key, class_2497.method_23247(value)); }
	public void method_10544(String key, long value) { put(key, class_2503.method_23251(value)); }
	public void method_10548(String key, float value) { put(key, class_2494.method_23244(value)); }
	public void method_10549(String key, double value) { put(key, class_2489.method_23241(value)); }
	public void method_10582(String key, String value) { put(key, class_2519.method_23256(value)); }
	public void method_10539(String key, int[] value) { put(key, new class_2495(value)); }

	public void method_25927(String key, UUID uuid) {
		long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
		method_10539(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
	}

	private void put(String key, class_2520 element) { entries.put(key, element); }

	private class_2514 number(String key) { return entries.get(key) instanceof class_2514 n ? n : null; }

	public boolean method_10577(String key) { return method_10571(key) != 0; }
	public byte method_10571(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10698(); }
	public int method_10550(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10701(); }
	public long method_10537(String key) { class_2514 n = number(key); return n == null ? 0L : n.method_10699(); }
	public float method_10583(String key) { class_2514 n = number(key); return n == null ? 0.0F : n.method_10700(); }
	public double method_10574(String key) { class_2514 n = number(key); return n == null ? 0.0 : n.method_10697(); }
	public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.method_10714() : ""; }

	public boolean method_25928(String key) {
		return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4;
	}

	public UUID method_25926(String key) {
		if (!(entries.get(key) instanceof class_2495 a) || a.method_10588().length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
		int[] v = a.method_10588();
		return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
	}

	public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }

	public class_2499 method_10554(String key, int type) {
		if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type)) return l;
		return new class_2499();
	}

	@Override public byte method_10711() { return field_33260; }

	public class_2487 method_10553() {
		class_2487 copy = new class_2487();
		entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
		return copy;
	}

	@Override public class_2520 method_10707() { return method_10553(); }
	@Override public String method_10714() { return toString(); }

	@Override public void write(DataOutput out) throws IOException {
		for (Map.Entry<String, class_2520> e : entries.entrySet()) {
			out.writeByte(e.getValue().method_10711());
			out.writeUTF(e.getKey());
			e.getValue().write(out);
		}
		out.writeByte(field_33250);
	}

	/**
	 * Reads without any depth or size limit, unlike Minecraft, which tracks size and rejects
	 * nesting deeper than 512.
	 */
	static class_2487 readBody(DataInput in) throws IOException {
		class_2487 c = new class_2487();
		byte type;
		while ((type = in.readByte()) != field_33250) {
			String key = in.readUTF();
			c.entries.put(key, class_2520.read(type, in));
		}
		return c;
	}

	@Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
	@Override public int hashCode() { return entries.hashCode(); }
	@Override public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, class_2520> e : entries.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append(e.getKey()).append(':').append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
