// Stand-in for Minecraft's NbtByte (class_2481): a numeric NBT value.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2481 extends class_2514 {
	private final byte value;

	private class_2481(byte value) { this.value = value; }

	/**
	 * Always a new instance; Minecraft returns cached ones.
	 */
	public static class_2481 method_23233(byte value) { return new class_2481(value); }

	@Override public Number method_10702() { return value; }
	@Override public byte method_10711() { return 1; }
	@Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
	@Override public String toString() { return value + "b"; }
}
