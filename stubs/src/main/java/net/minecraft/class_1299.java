// Stand-in for Minecraft's EntityType (class_1299): only what BondCraft calls.
package net.minecraft;

import java.util.function.Function;

public class class_1299<T extends class_1297> {
	public static final class_1299<class_1657> field_6097 = register("player",
			class_1300.<class_1657>method_5903((type, world) -> null, class_1311.field_17715).method_17687(0.6F, 1.8F));

	private final class_4049<T> factory;
	private final class_1311 spawnGroup;
	private final class_4048 dimensions;

	/**
	 * maxTrackingRange and trackingTickInterval are accepted but not kept, so nothing here can
	 * report them, unlike Minecraft's EntityType.
	 */
	private class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, int maxTrackingRange, int trackingTickInterval) {
		this.factory = factory;
		this.spawnGroup = spawnGroup;
		this.dimensions = dimensions;
	}

	@SuppressWarnings("unchecked")
	private static <T extends class_1297> class_1299<T> register(String path, class_1300<T> builder) {
		return (class_1299<T>) class_2378.method_10230(class_7923.field_41177, new class_2960("minecraft", path), builder.method_5905(path));
	}

	/** A new entity of this type in the world, not yet added to it. */
	public T method_5883(class_1937 world) { return factory.create(this, world); }

	public static class_2960 method_5890(class_1299<?> type) { return (class_2960) class_7923.field_41177.method_10221(type); }

	public class_1311 method_5891() { return spawnGroup; }
	public class_4048 method_18386() { return dimensions; }

	public java.lang.String method_5882() {
		class_2960 id = method_5890(this);
		return "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
	}

	public boolean method_20210(class_6862 tag) { return tag.contains(method_5890(this)); }

	/** Builds the type named by "id", reads the NBT into the new entity (UUID kept) and passes it through the function. */
	public static class_1297 method_17842(class_2487 nbt, class_1937 world, Function<class_1297, class_1297> entityProcessor) {
		// A "Passengers" list is not read; Minecraft's loadEntityWithPassengers also builds each
		// passenger and starts it riding the entity.
		class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
		if (id == null || !class_7923.field_41177.method_10250(id)) return null;
		class_1299<?> type = (class_1299<?>) class_7923.field_41177.method_10223(id);
		class_1297 entity = type.method_5883(world);
		if (entity == null) return null;
		entity.method_5651(nbt);
		return entityProcessor.apply(entity);
	}

	@Override
	public String toString() { return "EntityType[" + method_5890(this) + "]"; }

	public static class class_1300<T extends class_1297> {
		private final class_4049<T> factory;
		private final class_1311 spawnGroup;
		private class_4048 dimensions = class_4048.method_18384(0.6F, 1.8F);
		private int maxTrackingRange = 5;
		private int trackingTickInterval = 3;

		private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
			this.factory = factory;
			this.spawnGroup = spawnGroup;
		}

		public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 spawnGroup) {
			return new class_1300<>(factory, spawnGroup);
		}

		public class_1299.class_1300<T> method_17687(float width, float height) {
			this.dimensions = class_4048.method_18384(width, height);
			return this;
		}

		public class_1299.class_1300<T> method_27299(int maxTrackingRange) {
			this.maxTrackingRange = maxTrackingRange;
			return this;
		}

		public class_1299.class_1300<T> method_27300(int trackingTickInterval) {
			this.trackingTickInterval = trackingTickInterval;
			return this;
		}

		public class_1299<T> method_5905(java.lang.String id) {
			return new class_1299<>(factory, spawnGroup, dimensions, maxTrackingRange, trackingTickInterval);
		}
	}

	@FunctionalInterface
	public static interface class_4049<T extends class_1297> {
		T create(class_1299<T> type, class_1937 world);
	}
}
