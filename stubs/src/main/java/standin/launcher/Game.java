// Stand-in launcher, game part: the integrated server, the one player and the client, driven by Main or by tests.
package standin.launcher;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Game {
	public static final UUID PLAYER_UUID = UUID.fromString("5b0c7e3a-4f1d-4c2e-9a6b-0d3f2e1c4b5a");
	public static final String PLAYER_NAME = "Player";

	private static MinecraftServer server;
	private static int printedMessages;
	private static int printedConsole;
	private static class_746 printedClientPlayer;
	private static int printedClientMessages;

	private Game() {
	}

	/**
	 * Runs the entrypoints (once per JVM), starts the server in -Dbondcraft.runDir (default: working directory),
	 * joins the player with op level -Dbondcraft.opLevel (default 4) and sets up the client. Does nothing if running.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Entrypoints.runAll();
		server = new MinecraftServer(FabricLoader.getInstance().getGameDir());
		server.start();
		class_3222 joined = server.method_3760().join(new GameProfile(PLAYER_UUID, PLAYER_NAME), Integer.getInteger("bondcraft.opLevel", 4));
		ClientPlayNetworking.toServer = (id, buf) -> {
			class_3222 current = player();
			if (current != null) {
				ServerPlayNetworking.receive(current, id, buf);
			}
		};
		ClientSetup.join(joined);
		server.method_3760().fireJoin(joined);
		printedMessages = 0;
		printedConsole = 0;
		printedClientPlayer = null;
		flush();
	}

	/** Runs one line (leading "/" optional) as a command of the player; returns the lines printed for it. */
	public static synchronized String runCommand(String line) {
		class_3222 current = player();
		server.getCommandManager().execute(class_2168.of(current), line);
		return flush();
	}

	/** Runs one line as a command of the server console (level 4, no player); returns the lines printed for it. */
	public static synchronized String runConsoleCommand(String line) {
		server.getCommandManager().execute(class_2168.console(server), line);
		return flush();
	}

	/** Ticks server and client n times; returns the messages printed meanwhile. */
	public static synchronized String tick(int n) {
		StringBuilder printed = new StringBuilder();
		for (int i = 0; i < n; i++) {
			server.tick();
			respawnIfDead();
			ClientSetup.tick();
			printed.append(flush());
		}
		return printed.toString();
	}

	/** Saves the world and stops the server; start() may start it again. */
	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop();
		ClientPlayNetworking.toServer = null;
		server = null;
	}

	public static MinecraftServer server() { return server; }

	/** The joined player (after a respawn, the new player object). */
	public static class_3222 player() {
		return server == null ? null : server.method_3760().method_14602(PLAYER_UUID);
	}

	public static class_310 client() { return class_310.method_1551(); }

	/** The death screen's respawn button, pressed at once. */
	private static void respawnIfDead() {
		class_3222 current = player();
		if (current != null && current.method_6032() <= 0.0F) {
			class_3222 respawned = server.method_3760().respawnPlayer(current, false);
			ClientSetup.respawn(respawned);
		}
	}

	/** Prints the new messages of the server player, the client player and the console as plain text and returns them. */
	private static String flush() {
		List<String> lines = new ArrayList<>();
		class_3222 current = player();
		if (current != null) {
			List<class_2561> messages = current.messages;
			for (; printedMessages < messages.size(); printedMessages++) {
				lines.add(messages.get(printedMessages).getString());
			}
		}
		class_746 clientPlayer = client().field_1724;
		if (clientPlayer != printedClientPlayer) {
			printedClientPlayer = clientPlayer;
			printedClientMessages = 0;
		}
		if (clientPlayer != null) {
			List<class_2561> messages = clientPlayer.messages;
			for (; printedClientMessages < messages.size(); printedClientMessages++) {
				lines.add(messages.get(printedClientMessages).getString());
			}
		}
		List<class_2561> console = server.getConsoleMessages();
		for (; printedConsole < console.size(); printedConsole++) {
			lines.add(console.get(printedConsole).getString());
		}
		StringBuilder printed = new StringBuilder();
		for (String line : lines) {
			System.out.println(line);
			printed.append(line).append('\n');
		}
		return printed.toString();
	}
}
