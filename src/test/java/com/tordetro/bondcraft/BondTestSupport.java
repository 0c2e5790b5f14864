package com.tordetro.bondcraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import standin.launcher.Game;

/** The running game as the launcher starts it (once per test JVM), and the player's actions tests repeat. */
final class BondTestSupport {
	private BondTestSupport() {
	}

	static class_3222 player() {
		Game.start();
		return Game.player();
	}

	static class_3218 overworld() {
		Game.start();
		return Game.server().method_30002();
	}

	/** Creates the entity through its registered type and spawns it at the position, as a spawn egg would. */
	static <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
		T entity = type.method_5883(overworld());
		entity.method_5808(x, y, z, 0.0F, 0.0F);
		overworld().method_8649(entity);
		return entity;
	}

	/** A second player joining the server (op level 0), for jobs that need another player. */
	static class_3222 joinPlayer(String name) {
		Game.start();
		class_3222 other = Game.server().method_3760().join(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), 0);
		Game.server().method_3760().fireJoin(other);
		return other;
	}

	/** The player right-clicks the entity with the stack in the main hand (empty stack: empty hand). */
	static class_1269 useOn(class_3222 user, class_1297 target, class_1799 stack, boolean sneaking) {
		user.method_6122(class_1268.field_5808, stack);
		user.method_5660(sneaking);
		return user.method_7287(target, class_1268.field_5808);
	}

	/** Tames the mob through its contract or certificate item, as the player does (I1). */
	static void contract(class_3222 owner, class_1297 mob, class_1792 contractItem) {
		useOn(owner, mob, new class_1799(contractItem), false);
	}

	static String command(String line) {
		Game.start();
		return Game.runCommand(line);
	}

	static String tick(int n) {
		Game.start();
		return Game.tick(n);
	}
}
