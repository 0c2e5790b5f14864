// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): only what BondCraft calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps bare base values by attribute, where Minecraft keeps attribute instances.
 */
public class class_5132 {
	private final Map<class_1320, Double> baseValues;

	private class_5132(Map<class_1320, Double> baseValues) {
		this.baseValues = baseValues;
	}

	public Map<class_1320, Double> standInBaseValues() { return baseValues; }

	public static class class_5133 {
		private final Map<class_1320, Double> baseValues = new LinkedHashMap<>();

		public class_5132.class_5133 method_26868(class_1320 attribute, double baseValue) {
			baseValues.put(attribute, baseValue);
			return this;
		}

		public class_5132 method_26866() { return new class_5132(new LinkedHashMap<>(baseValues)); }
	}
}
