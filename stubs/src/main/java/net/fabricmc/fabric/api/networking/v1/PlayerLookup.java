// Stand-in for Fabric API's PlayerLookup: the online players that see an entity, or all of them.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerLookup {
	private PlayerLookup() {
	}

	public static Collection<class_3222> all(MinecraftServer server) {
		return new ArrayList<>(server.method_3760().method_14571());
	}

	/** Players in the entity's world within the tracking range (the entity itself excluded). */
	public static Collection<class_3222> tracking(class_1297 entity) {
		List<class_3222> result = new ArrayList<>();
		if (!(entity.method_37908() instanceof net.minecraft.class_3218 world)) {
			return result;
		}
		for (class_3222 player : world.method_8503().method_3760().method_14571()) {
			if (player != entity && player.method_37908() == world && player.method_5858(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
				result.add(player);
			}
		}
		return result;
	}

	private static final double TRACKING_RANGE = 128.0;
}
