package com.tordetro.bondcraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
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

	/** A second player joined (op level 0) and standing at (x, 64, 0.5) in the overworld. */
	static class_3222 survivor(String name, double x) {
		class_3222 player = joinPlayer(name);
		player.method_14251(overworld(), x, 64, 0.5, 0, 0);
		return player;
	}

	/** The player right-clicks the entity with the stack in the main hand (empty stack: empty hand). */
	static class_1269 useOn(class_3222 user, class_1297 target, class_1799 stack, boolean sneaking) {
		user.method_6122(class_1268.field_5808, stack);
		user.method_5660(sneaking);
		return user.method_7287(target, class_1268.field_5808);
	}

	/** Spawns the mob at (x, 64, z) and tames it for the main player. */
	static <T extends class_1297> T tame(class_1299<T> type, class_1792 contract, double x, double z) {
		T mob = spawn(type, x, 64, z);
		contract(player(), mob, contract);
		return mob;
	}

	/** Tames the mob through its contract or certificate item, as the player does. */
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

	/** Vanilla's zombie type (minecraft:zombie, MONSTER group), registered once as the game has it, for jobs about vanilla hostiles. */
	@SuppressWarnings("unchecked")
	static synchronized class_1299<net.minecraft.class_1642> vanillaZombie() {
		Game.start();
		net.minecraft.class_2960 id = new net.minecraft.class_2960("minecraft", "zombie");
		if (net.minecraft.class_7923.field_41177.method_10250(id)) {
			return (class_1299<net.minecraft.class_1642>) net.minecraft.class_7923.field_41177.method_10223(id);
		}
		class_1299<net.minecraft.class_1642> type = net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41177, id,
				class_1299.class_1300.<net.minecraft.class_1642>method_5903(net.minecraft.class_1642::new, net.minecraft.class_1311.field_6302).method_5905("zombie"));
		net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.register(type, net.minecraft.class_1642.method_26940());
		return type;
	}

	/** Releases every ally the player owns: live ones are discarded, party slots emptied and saved records removed. */
	static void clearAllies(class_3222 owner) {
		class_3218 world = owner.method_51469();
		for (net.minecraft.class_1309 ally : BondPartyManager.collectOwnedBondMobs(world, owner.method_5667())) {
			ally.method_31472();
		}
		BondPartySavedData data = BondPartySavedData.get(world);
		for (int slot = 0; slot < 3; slot++) {
			data.setPartySlot(owner.method_5667(), slot, null);
		}
		for (UUID allyId : data.getKnownAllyIds(owner.method_5667())) {
			data.removeReservedAlly(owner.method_5667(), allyId);
		}
	}

	/** Presses the client key binding with that id once (queued as a key press) and ticks server and client twice. */
	static void pressKey(String keyId) {
		Game.start();
		for (net.minecraft.class_304 key : net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.getKeyBindings()) {
			if (key.getId().equals(keyId)) {
				key.press();
			}
		}
		Game.tick(2);
	}

	/** One client frame (HUD callbacks, then the open screen); what it drew. */
	static net.minecraft.class_332 frame() {
		Game.start();
		return Game.client().render(0, 0, 1.0F);
	}

	/** Left-clicks the client's open screen on the first visible text drawn as label, as a person clicks a button. */
	static void click(String label) {
		net.minecraft.class_332.DrawnText text = frame().texts.stream().filter(t -> t.visible() && t.text().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("not drawn: " + label + " in " + frame().strings()));
		Game.client().mouseClicked(text.x() + 1, text.y() + 1, 0);
	}

	/** The overworld once the first server tick has run (starting village built, first player moved there), so a teleport sticks. */
	static class_3218 settledOverworld() {
		class_3218 world = overworld();
		if (Game.server().getTicks() == 0) {
			Game.tick(1);
		}
		return world;
	}

	/** The main player at (x, 64, 0) with no allies, out of combat, after a tick on each side of the move. */
	static class_3222 freshOwner(double x) {
		class_3222 owner = player();
		tick(1);
		owner.method_14251(overworld(), x, 64, 0, 0, 0);
		clearAllies(owner);
		waitOutOfCombat(owner);
		tick(1);
		return owner;
	}

	/** Ticks once, sends the client's packet and returns what the next tick printed. */
	static String send(Runnable packet) {
		tick(1);
		packet.run();
		return tick(1);
	}

	/** Ticks (at most 201 times) until the player's combat timers have run out. */
	static void waitOutOfCombat(class_3222 owner) {
		for (int i = 0; i < 201 && BondPartyCombatManager.isInCombat(owner); i++) {
			Game.tick(1);
		}
	}

	/** The starting village's centre as the game places it at start. */
	static final class_2338 VILLAGE = new class_2338(96, 64, 0);

	/** Teleports the main player to (x, 64, 0) in the world and lets one tick load the area. */
	static void moveTo(class_3218 world, int x) {
		player().method_14251(world, x + 0.5, 64, 0.5, 0, 0);
		tick(1);
	}

	/** Puts the starting village record and world spawn back as they were before a test moved them. */
	static void restoreVillage(class_3218 world, class_2338 spawn) {
		StartingVillageSavedData.get(world).markPlaced(VILLAGE);
		world.method_8554(spawn, 0.0F);
	}

	/** Discards every entity but players within 130 blocks of (x, 64, 0). */
	static void discardAround(class_3218 world, int x) {
		for (class_1297 entity : world.method_8390(class_1297.class, new class_238(new class_2338(x, 64, 0)).method_1014(130), e -> !(e instanceof class_3222))) {
			entity.method_31472();
		}
	}

	/** Disconnects the players that earlier tests joined, so that jobs which pick a random player find the main one. */
	static void onlyMainPlayerOnline() {
		for (class_3222 other : new java.util.ArrayList<>(Game.server().method_3760().method_14571())) {
			if (other != player()) {
				Game.server().method_3760().remove(other);
			}
		}
	}

	static UUID[] partySlots(class_3222 player) {
		return BondPartySavedData.get(player.method_51469()).getPartySlots(player.method_5667());
	}

	static String lastMessage(class_1657 player) {
		return player.messages.get(player.messages.size() - 1).getString();
	}

	static void discard(class_1297... entities) {
		for (class_1297 entity : entities) {
			entity.method_31472();
		}
	}
}
