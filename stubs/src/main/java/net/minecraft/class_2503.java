// Stand-in for Minecraft's NbtLong (class_2503): a numeric NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2503 extends class_2514 {
	private final long value;

	private class_2503(long value) { this.value = value; }

	/**
	 * Each call builds a new instance, unlike Minecraft, which caches small values.
	 */
	public static class_2503 method_23251(long value) { return new class_2503(value); }

	@Override public Number method_10702() { return value; }
	@Override public byte method_10711() { return 4; }
	@Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
	@Override public String toString() { return value + "L"; }
}
