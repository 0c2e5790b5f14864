// Stand-in for Fabric API's ServerLivingEntityEvents: fired after a living entity died on the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
	private ServerLivingEntityEvents() {
	}

	public static final Event<AfterDeath> AFTER_DEATH = EventFactory.create(listeners -> (entity, source) -> {
		for (AfterDeath listener : listeners) {
			listener.afterDeath(entity, source);
		}
	});

	@FunctionalInterface
	public interface AfterDeath {
		void afterDeath(class_1309 entity, class_1282 damageSource);
	}
}
