// Stand-in for Minecraft's EntityArgumentType (class_2186): only what BondCraft calls.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
	private class_2186() {
	}

	/** One player given by name; resolved when the command runs. */
	public static class_2186 method_9305() {
		return new class_2186();
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		String name = reader.readUnquotedString();
		if (name.isEmpty()) {
			reader.setCursor(start);
			throw reader.error("Expected a player name");
		}
		return name;
	}

	public static class_3222 method_9315(CommandContext<class_2168> context, String argument) throws CommandSyntaxException {
		String name = context.getArgument(argument, String.class);
		class_3222 player = context.getSource().getServer().method_3760().getPlayer(name);
		if (player == null) {
			throw new CommandSyntaxException("No player was found");
		}
		return player;
	}
}
