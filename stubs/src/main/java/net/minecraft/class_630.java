// Stand-in for Minecraft's ModelPart (class_630): only what BondCraft calls. Children are made on first request.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_630 {
	public float field_3654;
	public float field_3674;
	public boolean field_3665 = true;
	private final Map<String, class_630> children = new LinkedHashMap<>();

	public class_630 getChild(String name) {
		return children.computeIfAbsent(name, key -> new class_630());
	}
}
