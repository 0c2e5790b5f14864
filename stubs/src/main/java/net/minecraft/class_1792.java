// Stand-in for Minecraft's Item (class_1792): only what BondCraft calls.
package net.minecraft;

public class class_1792 implements class_1935 {
	private final int maxCount;
	private final int maxDamage;
	private String translationKey;

	public class_1792(class_1793 settings) {
		this.maxCount = settings.maxCount;
		this.maxDamage = settings.maxDamage;
	}

	@Override public class_1792 method_8389() { return this; }
	public int method_7882() { return maxCount; }
	public int method_7841() { return maxDamage; }

	/** "item.<namespace>.<path>" from this item's id in the ITEM registry. */
	public String method_7876() {
		if (translationKey == null) {
			class_2960 id = class_7923.field_41178 == null ? null : class_7923.field_41178.method_10221(this);
			// Vanilla gives an unregistered item the key item.unregistered_sadface, not
			// item.unregistered.
			if (id == null) return "item.unregistered";
			translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
		}
		return translationKey;
	}

	public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }

	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) { return class_1269.field_5811; }

	/**
	 * Vanilla returns the item's registry id path instead.
	 */
	@Override public String toString() { return method_7876(); }

	public static class class_1793 {
		int maxCount = 64;
		int maxDamage;

		public class_1792.class_1793 method_7889(int maxCount) {
			this.maxCount = maxCount;
			return this;
		}

		public class_1792.class_1793 method_7895(int maxDamage) {
			this.maxDamage = maxDamage;
			this.maxCount = 1;
			return this;
		}
	}
}
