// Stand-in for Minecraft's PlayerManager (class_3324): only what BondCraft calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
	private final MinecraftServer server;
	private final List<class_3222> players = new ArrayList<>();

	public class_3324(MinecraftServer server) {
		this.server = server;
	}

	public List<class_3222> method_14571() { return players; }

	public class_3222 method_14602(UUID id) {
		for (class_3222 player : players) {
			if (player.method_5667().equals(id)) {
				return player;
			}
		}
		return null;
	}

	public class_3222 getPlayer(String name) {
		for (class_3222 player : players) {
			if (player.method_7334().getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/** Adds a player with the given op level where its saved data left it, else at the overworld spawn; fireJoin announces it. */
	public class_3222 join(GameProfile profile, int opLevel) {
		class_2487 saved = readPlayerData(profile.getId());
		class_3218 world = server.method_30002();
		if (saved != null) {
			world = server.method_3847(server.worldKey(saved.method_10558("Dimension")));
		}
		class_3222 player = new class_3222(server, world, profile);
		player.setPermissionLevel(opLevel);
		if (saved != null) {
			player.method_5651(saved);
		} else {
			class_2338 spawn = world.method_43126();
			player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
		}
		players.add(player);
		world.addPlayer(player);
		class_634 clientHandler = class_310.method_1551().method_1562();
		if (clientHandler != null) clientHandler.addPlayer(profile);
		return player;
	}

	public void fireJoin(class_3222 player) {
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, sender(player), server);
	}

	/** Replaces the player by a new one (same connection) at its spawn point (else the world spawn), then fires AFTER_RESPAWN. */
	public class_3222 respawnPlayer(class_3222 old, boolean alive) {
		class_3218 world = server.method_3847(old.getSpawnPointDimension());
		class_2338 spawn = old.method_26280();
		// The saved spawn point is used as it stands, without the game's check that the bed or
		// respawn anchor is still there.
		if (world == null || spawn == null) {
			world = server.method_30002();
			spawn = world.method_43126();
		}
		old.method_51469().removePlayer(old);
		class_3222 player = new class_3222(server, world, old.method_7334());
		player.setPermissionLevel(old.getPermissionLevel());
		player.method_26284(old.getSpawnPointDimension(), old.method_26280(), old.getSpawnAngle(), old.isSpawnForced(), false);
		player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, old.getSpawnAngle(), 0.0F);
		player.messages.addAll(old.messages);
		player.overlayMessages.addAll(old.overlayMessages);
		for (String tag : old.method_5752()) player.method_5780(tag);
		player.field_13987 = old.field_13987;
		player.field_13987.field_14140 = player;
		players.set(players.indexOf(old), player);
		world.addPlayer(player);
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
		return player;
	}

	public void remove(class_3222 player) {
		// Player data is not saved first, while the game's remove saves the leaving player before
		// dropping it.
		players.remove(player);
		player.method_51469().removePlayer(player);
		class_634 clientHandler = class_310.method_1551().method_1562();
		if (clientHandler != null) clientHandler.removePlayer(player.method_7334().getId());
	}

	/** Writes every online player to <save>/playerdata/<uuid>.dat. */
	public void savePlayerData() {
		for (class_3222 player : players) {
			class_2487 nbt = new class_2487();
			player.method_5647(nbt);
			try {
				class_2507.write(nbt, playerFile(player.method_5667()));
			} catch (IOException e) {
				// A write failure throws here, while the game logs a warning and carries on.
				throw new UncheckedIOException("Could not save player data of " + player.method_7334().getName(), e);
			}
		}
	}

	private class_2487 readPlayerData(UUID id) {
		Path file = playerFile(id);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			return class_2507.read(file);
		} catch (IOException e) {
			// A read failure throws here, while the game logs a warning and treats the player as
			// new.
			throw new UncheckedIOException("Could not read player data " + file, e);
		}
	}

	private Path playerFile(UUID id) {
		return server.getSavePath().resolve("playerdata").resolve(id + ".dat");
	}

	private static PacketSender sender(class_3222 player) {
		return (id, buf) -> ServerPlayNetworking.send(player, id, buf);
	}
}
