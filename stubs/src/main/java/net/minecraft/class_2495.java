// Stand-in for Minecraft's NbtIntArray (class_2495): used for UUIDs.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class class_2495 implements class_2520 {
	private final int[] value;

	/**
	 * Both the constructor and the getter copy the array, unlike Minecraft, which keeps and
	 * returns the caller's array.
	 */
	public class_2495(int[] value) { this.value = value.clone(); }

	public int[] method_10588() { return value.clone(); }
	@Override public byte method_10711() { return field_33261; }
	@Override public class_2520 method_10707() { return new class_2495(value); }
	@Override public String method_10714() { return toString(); }
	@Override public void write(DataOutput out) throws IOException {
		out.writeInt(value.length);
		for (int v : value) out.writeInt(v);
	}
	@Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.value, value); }
	@Override public int hashCode() { return Arrays.hashCode(value); }
	@Override public String toString() {
		StringBuilder sb = new StringBuilder("[I;");
		for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]);
		return sb.append(']').toString();
	}
}
