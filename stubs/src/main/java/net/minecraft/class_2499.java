// Stand-in for Minecraft's NbtList (class_2499): only what BondCraft calls.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
	private final List<class_2520> elements = new ArrayList<>();
	private byte heldType = field_33250;

	public byte method_10601() { return heldType; }

	private void accept(class_2520 element) {
		if (element.method_10711() == field_33250) throw new UnsupportedOperationException("Invalid element in list");
		if (heldType == field_33250) heldType = element.method_10711();
		else if (heldType != element.method_10711()) throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + heldType);
	}

	@Override public class_2520 get(int index) { return elements.get(index); }
	@Override public int size() { return elements.size(); }
	@Override public void add(int index, class_2520 element) { accept(element); elements.add(index, element); }
	@Override public class_2520 set(int index, class_2520 element) { accept(element); return elements.set(index, element); }
	@Override public class_2520 remove(int index) {
		class_2520 removed = elements.remove(index);
		if (elements.isEmpty()) heldType = field_33250;
		return removed;
	}

	public class_2487 method_10602(int index) {
		if (index >= 0 && index < size() && get(index) instanceof class_2487 c) return c;
		return new class_2487();
	}

	public double method_10611(int index) {
		if (index >= 0 && index < size() && get(index) instanceof class_2514 n) return n.method_10697();
		return 0.0;
	}

	public float method_10604(int index) {
		if (index >= 0 && index < size() && get(index) instanceof class_2514 n) return n.method_10700();
		return 0.0F;
	}

	public String method_10608(int index) {
		if (index < 0 || index >= size()) return "";
		class_2520 e = get(index);
		return e instanceof class_2519 ? e.method_10714() : e.toString();
	}

	@Override public byte method_10711() { return field_33259; }

	@Override public class_2499 method_10707() {
		class_2499 copy = new class_2499();
		for (class_2520 e : elements) copy.add(e.method_10707());
		return copy;
	}

	@Override public String method_10714() { return toString(); }

	@Override public void write(DataOutput out) throws IOException {
		out.writeByte(heldType);
		out.writeInt(elements.size());
		for (class_2520 e : elements) e.write(out);
	}

	/**
	 * Nested lists and compounds are read with no depth or size limit, while Minecraft's reader
	 * tracks both and fails past 512 levels of nesting.
	 */
	static class_2499 readBody(DataInput in) throws IOException {
		byte type = in.readByte();
		int size = in.readInt();
		class_2499 list = new class_2499();
		for (int i = 0; i < size; i++) list.add(class_2520.read(type, in));
		return list;
	}

	@Override public boolean equals(Object o) { return o instanceof class_2499 l && l.elements.equals(elements); }
	@Override public int hashCode() { return elements.hashCode(); }
	@Override public String toString() { return elements.toString(); }
}
