// Stand-in for Minecraft's NbtString (class_2519): only what BondCraft calls.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2519 implements class_2520 {
	private final String value;

	private class_2519(String value) { this.value = java.util.Objects.requireNonNull(value, "Null string not allowed"); }

	public static class_2519 method_23256(String value) { return new class_2519(value); }

	@Override public byte method_10711() { return field_33258; }
	@Override public class_2520 method_10707() { return this; }
	@Override public String method_10714() { return value; }
	@Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
	@Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }
	@Override public int hashCode() { return value.hashCode(); }
	/**
	 * Always quotes with double quotes, while Minecraft switches to single quotes when a double
	 * quote comes before any single quote in the text.
	 */
	@Override public String toString() { return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
