// Stand-in for Minecraft's HitResult (class_239): only what BondCraft calls.
package net.minecraft;

public class class_239 {
	protected final class_243 pos;
	private final class_240 type;

	public class_239(class_243 pos, class_240 type) {
		this.pos = pos;
		this.type = type;
	}

	public class_243 method_17784() { return pos; }
	public class_239.class_240 method_17783() { return type; }

	public static enum class_240 {
		field_1333, field_1332, field_1331;
	}
}
