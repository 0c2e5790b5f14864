// Stand-in for Minecraft's PacketByteBuf (class_2540): only what BondCraft calls; a growable byte array read and
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

// written in order, with the ByteBuf methods the mod calls.
public class class_2540 {
	private static final int MAX_STRING_LENGTH = 32767;
	private static final int MAX_TEXT_LENGTH = 262144;

	private byte[] data;
	private int readerIndex;
	private int writerIndex;

	public class_2540() { this.data = new byte[64]; }

	private class_2540(byte[] bytes) {
		this.data = bytes;
		this.writerIndex = bytes.length;
	}

	public class_2540 copy() { return new class_2540(Arrays.copyOfRange(data, readerIndex, writerIndex)); }

	private void ensure(int n) {
		if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
	}

	private void need(int n) {
		if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
	}

	public class_2540 writeByte(int v) {
		ensure(1);
		data[writerIndex++] = (byte) v;
		return this;
	}

	public byte readByte() {
		need(1);
		return data[readerIndex++];
	}

	public class_2540 writeBytes(byte[] bytes) {
		ensure(bytes.length);
		System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
		writerIndex += bytes.length;
		return this;
	}

	public class_2540 readBytes(byte[] dst) {
		need(dst.length);
		System.arraycopy(data, readerIndex, dst, 0, dst.length);
		readerIndex += dst.length;
		return this;
	}

	public class_2540 writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
	public boolean readBoolean() { return readByte() != 0; }
	public class_2540 writeShort(int v) { return writeByte(v >> 8).writeByte(v); }
	public short readShort() { return (short) ((readByte() & 0xFF) << 8 | (readByte() & 0xFF)); }
	public class_2540 writeInt(int v) { return writeShort(v >> 16).writeShort(v); }
	public int readInt() { return (readShort() & 0xFFFF) << 16 | (readShort() & 0xFFFF); }
	public class_2540 writeLong(long v) { return writeInt((int) (v >> 32)).writeInt((int) v); }
	public long readLong() { return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL); }
	public class_2540 writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
	public float readFloat() { return Float.intBitsToFloat(readInt()); }

	public class_2540 method_10804(int v) {
		while ((v & ~0x7F) != 0) {
			writeByte((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		return writeByte(v);
	}

	public int method_10816() {
		int result = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = readByte();
			result |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return result;
		}
	}

	public class_2540 method_10797(UUID uuid) { return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()); }
	public UUID method_10790() { return new UUID(readLong(), readLong()); }

	public class_2540 method_10814(String s) { return method_10788(s, MAX_STRING_LENGTH); }

	public class_2540 method_10788(String s, int maxLength) {
		// Oversized strings throw IllegalStateException here and in method_10800, while Minecraft
		// throws Netty's EncoderException on writing and DecoderException on reading.
		if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
		method_10804(bytes.length);
		return writeBytes(bytes);
	}

	public String method_19772() { return method_10800(MAX_STRING_LENGTH); }

	public String method_10800(int maxLength) {
		int length = method_10816();
		if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		byte[] bytes = new byte[length];
		readBytes(bytes);
		String s = new String(bytes, StandardCharsets.UTF_8);
		if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
		return s;
	}

	public class_2540 method_10805(class_2561 text) { return method_10788(class_2561.class_2562.method_10867(text), MAX_TEXT_LENGTH); }
	public class_2561 method_10808() { return class_2561.class_2562.method_10877(method_10800(MAX_TEXT_LENGTH)); }
}
