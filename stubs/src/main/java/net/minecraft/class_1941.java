// Stand-in for Minecraft's CollisionView (class_1941): only what BondCraft calls.
package net.minecraft;

public interface class_1941 extends class_1922 {
	/** True when no block with a collision box overlaps the entity's box. */
	default boolean method_17892(class_1297 entity) {
		class_238 box = entity.method_5829();
		int minX = (int) Math.floor(box.field_1323), minY = (int) Math.floor(box.field_1322), minZ = (int) Math.floor(box.field_1321);
		int maxX = (int) Math.ceil(box.field_1320) - 1, maxY = (int) Math.ceil(box.field_1325) - 1, maxZ = (int) Math.ceil(box.field_1324) - 1;
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					if (method_8320(new class_2338(x, y, z)).method_26204().hasCollision()) return false;
				}
			}
		}
		return true;
	}
}
