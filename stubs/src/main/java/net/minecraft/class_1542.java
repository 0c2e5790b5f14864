// Stand-in for Minecraft's ItemEntity (class_1542): only what BondCraft calls (an entity holding a dropped stack).
package net.minecraft;

public class class_1542 extends class_1297 {
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final class_1299<class_1542> TYPE = (class_1299) class_2378.method_10230((class_2378) class_7923.field_41177, new class_2960("minecraft", "item"),
			class_1299.class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).method_5905("item"));
	private class_1799 stack = class_1799.field_8037;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
		super(type, world);
	}

	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		this(TYPE, world);
		method_5814(x, y, z);
		this.stack = stack;
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		class_2960 id = stack.method_7960() ? null : class_7923.field_41178.method_10221(stack.method_7909());
		if (id == null) return;
		// Vanilla stores the whole stack as a nested compound under Item, plus age, health and
		// pickup delay. This stub writes a plain id string and a Count.
		nbt.method_10582("Item", id.toString());
		nbt.method_10569("Count", stack.method_7947());
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		if (!nbt.method_10545("Item")) return;
		Object item = class_7923.field_41178.method_10223(class_2960.method_12829(nbt.method_10558("Item")));
		if (item instanceof class_1792 found) stack = new class_1799(found, nbt.method_10550("Count"));
	}
}
