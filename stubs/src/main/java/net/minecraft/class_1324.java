// Stand-in for Minecraft's EntityAttributeInstance (class_1324): only what BondCraft calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
	private final class_1320 attribute;
	private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();
	private double baseValue;

	public class_1324(class_1320 attribute, double baseValue) {
		this.attribute = attribute;
		this.baseValue = baseValue;
	}

	public class_1320 method_6198() { return attribute; }

	public void method_26835(class_1322 modifier) {
		if (modifiers.containsKey(modifier.method_6189())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		modifiers.put(modifier.method_6189(), modifier);
	}

	public double method_6201() { return baseValue; }

	public class_1322 method_6199(java.util.UUID id) { return modifiers.get(id); }

	public java.util.Set<class_1322> method_6195() { return new LinkedHashSet<>(modifiers.values()); }

	/** Base value plus every ADDITION modifier (the only operation the mod uses). */
	public double method_6194() {
		// Each modifier's amount is added whatever its operation, and the sum is never clamped,
		// unlike Minecraft, which multiplies for the multiply operations and clamps to the
		// attribute's range.
		double value = baseValue;
		for (class_1322 modifier : modifiers.values()) value += modifier.method_6186();
		return value;
	}

	public void method_6200(java.util.UUID id) { modifiers.remove(id); }

	public void method_6192(double value) { baseValue = value; }
}
