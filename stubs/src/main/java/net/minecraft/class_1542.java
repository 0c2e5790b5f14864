package net.minecraft;

// Stand-in for Minecraft's ItemEntity (class_1542): only what BondCraft calls (an entity holding a dropped stack).
public class class_1542 extends class_1297 {
	private static class_1299<class_1542> type;
	private class_1799 stack = class_1799.field_8037;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
		super(type, world);
	}

	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		this(type(), world);
		method_5814(x, y, z);
		this.stack = stack;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static synchronized class_1299<class_1542> type() {
		if (type == null) {
			class_1299<class_1542> built = class_1299.class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).method_5905("item");
			type = (class_1299) class_2378.method_10230((class_2378) class_7923.field_41177, new class_2960("minecraft", "item"), built);
		}
		return type;
	}

	public class_1799 method_6983() { return stack; }
	public void method_6979(class_1799 stack) { this.stack = stack; }
}
