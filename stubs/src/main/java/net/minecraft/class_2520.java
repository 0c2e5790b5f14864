// Stand-in for Minecraft's NbtElement (class_2520): only what BondCraft calls.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
	byte field_33250 = 0;
	byte field_33251 = 1;
	byte field_33253 = 3;
	byte field_33254 = 4;
	byte field_33255 = 5;
	byte field_33256 = 6;
	byte field_33258 = 8;
	byte field_33259 = 9;
	byte field_33260 = 10;
	byte field_33261 = 11;

	byte method_10711();

	class_2520 method_10707();

	String method_10714();

	void write(DataOutput out) throws IOException;

	static class_2520 read(byte type, DataInput in) throws IOException {
		switch (type) {
			case field_33251: return class_2481.method_23233(in.readByte());
			case field_33253: return class_2497.method_23247(in.readInt());
			case field_33254: return class_2503.method_23251(in.readLong());
			case field_33255: return class_2494.method_23244(in.readFloat());
			case field_33256: return class_2489.method_23241(in.readDouble());
			case field_33258: return class_2519.method_23256(in.readUTF());
			case field_33259: return class_2499.readBody(in);
			case field_33260: return class_2487.readBody(in);
			case field_33261: {
				int[] values = new int[in.readInt()];
				for (int i = 0; i < values.length; i++) values[i] = in.readInt();
				return new class_2495(values);
			}
			// Types 2, 7 and 12 throw here, while Minecraft reads them as short, byte array and
			// long array tags.
			default: throw new IOException("Unknown NBT type " + type);
		}
	}
}
