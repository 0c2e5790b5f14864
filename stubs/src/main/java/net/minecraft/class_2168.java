// Stand-in for Minecraft's ServerCommandSource (class_2168): only what BondCraft calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
	private final MinecraftServer server;
	private final class_1297 entity;
	private final class_3218 world;
	private final int level;
	private final String name;
	private final Consumer<class_2561> output;

	public class_2168(MinecraftServer server, class_1297 entity, class_3218 world, class_243 position, int level, String name, Consumer<class_2561> output) {
		this.server = server;
		this.entity = entity;
		this.world = world;
		this.level = level;
		this.name = name;
		this.output = output;
	}

	/** The server console: level 4, no entity, at the overworld spawn; its output is the server's console log. */
	public static class_2168 console(MinecraftServer server) {
		class_3218 overworld = server.method_30002();
		class_2338 spawn = overworld.method_43126();
		return new class_2168(server, null, overworld, new class_243(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5), 4, "Server", server::sendConsoleMessage);
	}

	/** A player's source: its op level, world and position; output is its chat. */
	public static class_2168 of(class_3222 player) {
		return new class_2168(player.field_13995, player, player.method_51469(), player.method_19538(), player.getPermissionLevel(), player.method_7334().getName(), player::method_43496);
	}

	@Override
	public boolean method_9259(int required) {
		return level >= required;
	}

	public MinecraftServer getServer() { return server; }
	public class_1297 method_9228() { return entity; }
	public class_3218 method_9225() { return world; }

	public class_3222 method_9207() throws CommandSyntaxException {
		if (entity instanceof class_3222 player) {
			return player;
		}
		throw new CommandSyntaxException("A player is required to run this command here");
	}

	/** To this source; with broadcastToOps also to every other online op (level 2+), as "[name: message]". */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		class_2561 message = feedback.get();
		output.accept(message);
		if (broadcastToOps) {
			class_2561 broadcast = class_2561.method_43470("[" + name + ": " + message.getString() + "]");
			for (class_3222 player : server.method_3760().method_14571()) {
				if (player != entity && player.getPermissionLevel() >= 2) {
					player.method_43496(broadcast);
				}
			}
		}
	}

	public void method_9213(class_2561 message) {
		output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
	}
}
