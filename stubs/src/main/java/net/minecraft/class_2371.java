// Stand-in for Minecraft's DefaultedList (class_2371): only what BondCraft calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

// A fixed-size list whose empty slots hold the default value.
public class class_2371<E> extends AbstractList<E> {
	private final List<E> delegate;
	private final E defaultValue;

	protected class_2371(List<E> delegate, E defaultValue) {
		this.delegate = delegate;
		this.defaultValue = defaultValue;
	}

	@SuppressWarnings("unchecked")
	public static <E> class_2371<E> method_10213(int size, E defaultValue) {
		Object[] values = new Object[size];
		Arrays.fill(values, defaultValue);
		return new class_2371<>(Arrays.asList((E[]) values), defaultValue);
	}

	@Override public E get(int index) { return delegate.get(index); }
	/**
	 * A null element becomes the default value here, where Minecraft's list throws on null.
	 */
	@Override public E set(int index, E element) { return delegate.set(index, element == null ? defaultValue : element); }
	@Override public int size() { return delegate.size(); }

	@Override
	public void clear() {
		for (int i = 0; i < size(); i++) set(i, defaultValue);
	}
}
