// Stand-in for Minecraft's ItemStack (class_1799): only what BondCraft calls.
package net.minecraft;

import java.util.function.Consumer;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
	private final class_1792 item;
	private int count;
	private int damage;

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this.item = item == null ? null : item.method_8389();
		this.count = count;
	}

	public class_1792 method_7909() { return method_7960() ? null : item; }
	public boolean method_7960() { return item == null || count <= 0; }
	public boolean method_31574(class_1792 other) { return !method_7960() && item == other; }
	public int method_7947() { return method_7960() ? 0 : count; }
	public void method_7939(int count) { this.count = count; }
	public void method_7933(int amount) { this.count += amount; }
	public void method_7934(int amount) { this.count -= amount; }
	public int method_7914() { return item == null ? 64 : item.method_7882(); }
	public int method_7936() { return item == null ? 0 : item.method_7841(); }
	public boolean method_7963() { return !method_7960() && method_7936() > 0; }

	/** Adds wear; when it reaches the maximum the stack shrinks by one and breakCallback runs. Creative players take no wear. */
	public <T extends class_1309> void method_7956(int amount, T entity, Consumer<T> breakCallback) {
		if (!method_7963() || entity instanceof class_1657 player && player.method_31549().field_7477) return;
		// Vanilla first lets the Unbreaking enchantment cancel some of the wear. This stub applies
		// all of it.
		damage += amount;
		if (damage >= method_7936()) {
			breakCallback.accept(entity);
			method_7934(1);
			damage = 0;
		}
	}

	public class_1799 method_7972() {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		copy.damage = damage;
		return copy;
	}

	/**
	 * Vanilla prints the item's registry path here, not its translation key.
	 */
	@Override public String toString() { return method_7947() + " " + (item == null ? "air" : item.method_7876()); }
}
