// Stand-in for Fabric API's ServerLifecycleEvents: the start and stop hooks of the server.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API also has data pack reload events such as START_DATA_PACK_RELOAD and
 * END_DATA_PACK_RELOAD; this stub lacks them.
 */
public final class ServerLifecycleEvents {
	private ServerLifecycleEvents() {
	}

	public static final Event<ServerStarting> SERVER_STARTING = EventFactory.create(listeners -> server -> {
		for (ServerStarting listener : listeners) {
			listener.onServerStarting(server);
		}
	});

	public static final Event<ServerStarted> SERVER_STARTED = EventFactory.create(listeners -> server -> {
		for (ServerStarted listener : listeners) {
			listener.onServerStarted(server);
		}
	});

	public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.create(listeners -> server -> {
		for (ServerStopping listener : listeners) {
			listener.onServerStopping(server);
		}
	});

	public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.create(listeners -> server -> {
		for (ServerStopped listener : listeners) {
			listener.onServerStopped(server);
		}
	});

	@FunctionalInterface
	public interface ServerStarting {
		void onServerStarting(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopping {
		void onServerStopping(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
