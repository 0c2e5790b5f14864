// Stand-in for Minecraft's RegistryEntry (class_6880): only what BondCraft calls.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
	/**
	 * Defaults to null in this stub, while Minecraft's entries give no such default.
	 */
	default T comp_349() { return null; }

	Optional<class_5321<T>> method_40230();

	default boolean method_40225(class_5321<T> key) { return method_40230().map(k -> k.equals(key)).orElse(false); }

	static <T> class_6880<T> of(T value, class_5321<T> key) {
		return new class_6880<>() {
			@Override public T comp_349() { return value; }
			@Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
			@Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
		};
	}
}
