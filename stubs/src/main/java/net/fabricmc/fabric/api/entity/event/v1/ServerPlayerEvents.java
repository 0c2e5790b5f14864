// Stand-in for Fabric API's ServerPlayerEvents: fired after a player was respawned.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

/**
 * Fabric API also has COPY_FROM, which this stub lacks.
 */
public final class ServerPlayerEvents {
	private ServerPlayerEvents() {
	}

	public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.create(listeners -> (oldPlayer, newPlayer, alive) -> {
		for (AfterRespawn listener : listeners) {
			listener.afterRespawn(oldPlayer, newPlayer, alive);
		}
	});

	@FunctionalInterface
	public interface AfterRespawn {
		void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
	}
}
