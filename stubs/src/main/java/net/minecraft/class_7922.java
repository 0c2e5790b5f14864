// Stand-in for Minecraft's DefaultedRegistry (class_7922): only what BondCraft calls. An unknown id reads as the
// default entry (once registered) and an unregistered value as the default id.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {

	class Defaulted<T> extends class_2378.Simple<T> implements class_7922<T> {
		private final class_2960 defaultId;

		public Defaulted(String defaultId, class_5321<? extends class_2378<T>> key) {
			super(key);
			this.defaultId = new class_2960(defaultId);
		}

		@Override public T method_10223(class_2960 id) {
			T value = super.method_10223(id);
			return value != null ? value : super.method_10223(defaultId);
		}

		@Override public class_2960 method_10221(T value) {
			class_2960 id = super.method_10221(value);
			return id != null ? id : defaultId;
		}
	}
}
