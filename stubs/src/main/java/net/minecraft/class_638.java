// Stand-in for Minecraft's ClientWorld (class_638): only what BondCraft calls.
package net.minecraft;

import java.util.function.LongSupplier;

public class class_638 extends class_1937 {
	private final LongSupplier clock;
	private java.util.function.Supplier<class_1937> mirrored;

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

	/** The server world whose entities this world shows as the client's copies (set on join); the client player stands for its own server player. */
	public void mirror(java.util.function.Supplier<class_1937> source) {
		this.mirrored = source;
	}

	/** The mirrored server world; null when none is set or it is this world. */
	private class_1937 source() {
		class_1937 source = mirrored == null ? null : mirrored.get();
		return source == this ? null : source;
	}

	/** The blocks are the mirrored server world's, as the integrated client sees them. */
	@Override
	public class_2680 method_8320(class_2338 pos) {
		class_1937 source = source();
		return source == null ? super.method_8320(pos) : source.method_8320(pos);
	}

	@Override
	public java.util.List<class_1297> getLoadedEntities() {
		java.util.List<class_1297> list = super.getLoadedEntities();
		class_1937 source = source();
		if (source == null) return list;
		class_746 self = class_310.method_1551().field_1724;
		for (class_1297 entity : source.getLoadedEntities()) {
			if (self != null && entity.method_5667().equals(self.method_5667())) continue;
			if (!list.contains(entity)) list.add(entity);
		}
		return list;
	}

	public void removeEntity(int id) {
		entities.removeIf(e -> e.method_5628() == id);
	}
}
