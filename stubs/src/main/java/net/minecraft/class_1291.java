// Stand-in for Minecraft's StatusEffect (class_1291): only what BondCraft calls.
package net.minecraft;

public class class_1291 {
	private final class_4081 category;

	protected class_1291(class_4081 category, int color) {
		this.category = category;
	}

	public class_4081 method_18792() { return category; }

	/** "effect.<ns>.<path>" from the id this effect has in the STATUS_EFFECT registry. */
	public java.lang.String method_5567() {
		class_2960 id = (class_2960) class_7923.field_41174.method_10221(this);
		return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
	}
}
