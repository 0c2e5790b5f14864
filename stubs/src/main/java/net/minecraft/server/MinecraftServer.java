// Stand-in for Minecraft's MinecraftServer (MinecraftServer): only what BondCraft calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.*;

public class MinecraftServer {
	private final Path saveDir;
	private final Map<class_5321, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager = new class_3324(this);
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final List<class_2561> consoleMessages = new ArrayList<>();
	private class_2170 commandManager;
	private int ticks;
	private boolean running;

	/** A server whose world is saved under runDir/world. */
	public MinecraftServer(Path runDir) {
		this.saveDir = runDir.resolve("world");
	}

	/** Builds the commands, fires SERVER_STARTING, loads the worlds, fires SERVER_STARTED. */
	public void start() {
		commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157() {
		});
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
		method_3735();
		running = true;
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
	}

	/** Creates the overworld, the nether and the end; their states live in the save folder. */
	public void method_3735() {
		worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, saveDir));
		worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, saveDir.resolve("DIM-1")));
		worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181, saveDir.resolve("DIM1")));
		worlds.values().forEach(class_3218::load);
	}

	/** One server tick: queued tasks, then each world and its END_WORLD_TICK, then END_SERVER_TICK. */
	public void tick() {
		ticks++;
		for (int pending = tasks.size(); pending > 0; pending--) {
			Runnable task = tasks.poll();
			if (task == null) {
				break;
			}
			task.run();
		}
		for (class_3218 world : worlds.values()) {
			world.tick();
			ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	/** Runs the task on the server thread at the start of the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** The key of the world with that id, the overworld's if none. */
	public class_5321 worldKey(String id) {
		for (class_5321 key : worlds.keySet()) {
			if (key.method_29177().toString().equals(id)) {
				return key;
			}
		}
		return class_1937.field_25179;
	}

	/** Saves the players, and the persistent states, blocks and entities of every world. */
	public void save() {
		playerManager.savePlayerData();
		worlds.values().forEach(class_3218::save);
	}

	/** Fires SERVER_STOPPING, saves, then fires SERVER_STOPPED. */
	public void stop() {
		if (!running) {
			return;
		}
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
		save();
		running = false;
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
	public class_3218 method_3847(class_5321 key) { return worlds.get(key); }
	public Iterable<class_3218> method_3738() { return Collections.unmodifiableCollection(worlds.values()); }
	public class_3324 method_3760() { return playerManager; }
	public class_2170 getCommandManager() { return commandManager; }
	public Path getSavePath() { return saveDir; }
	public int getTicks() { return ticks; }

	public void sendConsoleMessage(class_2561 message) {
		consoleMessages.add(message);
	}

	public List<class_2561> getConsoleMessages() { return consoleMessages; }
}
