// Stand-in for Fabric API's ServerChunkEvents: fired when a server world loads a chunk.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
	private ServerChunkEvents() {
	}

	public static final Event<Load> CHUNK_LOAD = EventFactory.create(listeners -> (world, chunk) -> {
		for (Load listener : listeners) {
			listener.onChunkLoad(world, chunk);
		}
	});

	@FunctionalInterface
	public interface Load {
		void onChunkLoad(class_3218 world, class_2818 chunk);
	}
}
