package net.minecraft;

import java.util.function.LongSupplier;

// Stand-in for Minecraft's ClientWorld (class_638): only what BondCraft calls.
public class class_638 extends class_1937 {
	private final LongSupplier clock;

	/** clock, when given, supplies the time (the server's), so the client shares one clock with the worlds. */
	public class_638(class_5321<class_1937> key, LongSupplier clock) {
		super(key, true, 0L);
		this.clock = clock;
	}

	public class_638() {
		this(field_25179, null);
	}

	@Override
	public long method_8510() { return clock != null ? clock.getAsLong() : super.method_8510(); }

	/** Adds the client's copy of an entity. */
	public void addEntity(class_1297 entity) {
		entities.removeIf(e -> e.method_5628() == entity.method_5628());
		entities.add(entity);
	}

	public void removeEntity(int id) {
		entities.removeIf(e -> e.method_5628() == id);
	}
}
