/*
 * Checks that Eil, Nagi and Roan pick a line by first meeting, certificate, rain and time of day,
 * and that a click during their cooldown adds nothing. Every check counts the player's messages,
 * clicks, and compares the one new message with "Speaker: line" for each line whose key starts
 * with the prefix in the bundled en_us.json. setSky drives rain and time, and clearSky resets both
 * after each test.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Eil, Nagi and Roan answer a click with a message.bondcraft.npc.line, then wait out their cooldown. */
class VillageNpcTalkTest {
	/**
	 * Each test puts its NPC at this x with its own offset (0, 4, 8, 12).
	 */
	private static final double X = -20500.0;
	private static final long DAY = 1000L;
	private static final long NIGHT = 14000L;

	@AfterEach
	void clearSky() {
		BondTestSupport.overworld().setRaining(false);
		BondTestSupport.overworld().setTimeOfDay(DAY);
	}

	@Test
	void eilGreetsFirstThenTalksByTimeOfDay() {
		class_3222 player = BondTestSupport.joinPlayer("talk-eil");
		EilEntity eil = BondTestSupport.spawn(ModEntities.EIL, X, 64.0, 0.0);
		setSky(false, DAY);

		assertTrue(said(player, eil, "Eil", "dialogue.bondcraft.eil.first."));
		int messages = player.messages.size();
		// A click right after the greeting adds no message. After 80 ticks Eil answers again, and
		// because the first meeting is done the line is a normal one.
		BondTestSupport.useOn(player, eil, class_1799.field_8037, false);
		assertEquals(messages, player.messages.size());

		BondTestSupport.tick(80);
		assertTrue(said(player, eil, "Eil", "dialogue.bondcraft.eil.normal."));
		BondTestSupport.tick(80);
		setSky(false, NIGHT);
		assertTrue(said(player, eil, "Eil", "dialogue.bondcraft.eil.night."));
		eil.method_31472();
	}

	@Test
	void eilCertificateLineKeepsFirstMeetingAndFirstMeetingIsSaved() {
		class_3222 player = BondTestSupport.joinPlayer("talk-eil-certificate");
		EilEntity eil = BondTestSupport.spawn(ModEntities.EIL, X, 64.0, 4.0);
		setSky(false, DAY);

		// A certificate click gets the certificate line but does not use up the first meeting,
		// which still comes at the next empty click.
		BondTestSupport.useOn(player, eil, new class_1799(ModItems.MALIDIX_BOND_CERTIFICATE), false);
		assertTrue(lastMessageIs(player, "Eil", "dialogue.bondcraft.eil.certificate."));
		BondTestSupport.tick(80);
		assertTrue(said(player, eil, "Eil", "dialogue.bondcraft.eil.first."));

		// Eil is written to nbt and read back as a new entity. That copy gives the normal line, so
		// the spent first meeting is kept in its saved data.
		class_2487 nbt = new class_2487();
		eil.method_5662(nbt);
		eil.method_31472();
		class_1297 loaded = class_1299.method_17842(nbt, BondTestSupport.overworld(), entity -> entity);
		assertTrue(said(player, loaded, "Eil", "dialogue.bondcraft.eil.normal."));
	}

	@Test
	void nagiTalksByWeatherAndTimeWithSeventyTickCooldown() {
		class_3222 player = BondTestSupport.joinPlayer("talk-nagi");
		NagiEntity nagi = BondTestSupport.spawn(ModEntities.NAGI, X, 64.0, 8.0);
		setSky(true, NIGHT);

		assertTrue(said(player, nagi, "Nagi", "dialogue.bondcraft.nagi.rain."));
		// Cooldown worked through: a click 69 ticks after the rain line gets nothing, and one tick
		// later, at 70, the night line comes. Rain at night picks the rain line.
		BondTestSupport.tick(69);
		setSky(false, NIGHT);
		int messages = player.messages.size();
		BondTestSupport.useOn(player, nagi, class_1799.field_8037, false);
		assertEquals(messages, player.messages.size());
		BondTestSupport.tick(1);
		assertTrue(said(player, nagi, "Nagi", "dialogue.bondcraft.nagi.night."));
		BondTestSupport.tick(70);
		setSky(false, DAY);
		assertTrue(said(player, nagi, "Nagi", "dialogue.bondcraft.nagi.normal."));
		nagi.method_31472();
	}

	@Test
	void roanTalksByWeatherAndTime() {
		class_3222 player = BondTestSupport.joinPlayer("talk-roan");
		RoanEntity roan = BondTestSupport.spawn(ModEntities.ROAN, X, 64.0, 12.0);
		setSky(true, DAY);

		assertTrue(said(player, roan, "Roan", "dialogue.bondcraft.roan.rain."));
		BondTestSupport.tick(80);
		setSky(false, NIGHT);
		assertTrue(said(player, roan, "Roan", "dialogue.bondcraft.roan.night."));
		BondTestSupport.tick(80);
		setSky(false, DAY);
		assertTrue(said(player, roan, "Roan", "dialogue.bondcraft.roan.normal."));
		roan.method_31472();
	}

	private static void setSky(boolean raining, long timeOfDay) {
		class_3218 world = BondTestSupport.overworld();
		world.setRaining(raining);
		world.setTimeOfDay(timeOfDay);
	}

	/** Clicks the NPC with an empty hand; true when its answer is one of the lines under the key prefix. */
	private static boolean said(class_3222 player, class_1297 npc, String speaker, String keyPrefix) {
		int messages = player.messages.size();
		BondTestSupport.useOn(player, npc, class_1799.field_8037, false);
		return player.messages.size() == messages + 1 && lastMessageIs(player, speaker, keyPrefix);
	}

	private static boolean lastMessageIs(class_3222 player, String speaker, String keyPrefix) {
		String last = player.messages.get(player.messages.size() - 1).getString();
		// A prefix ending in a dot stops eil.first. from matching keys that only begin with
		// eil.first. No matching key gives an empty set and false.
		return lines(keyPrefix).stream().anyMatch(line -> last.equals(speaker + ": " + line));
	}

	private static Set<String> lines(String keyPrefix) {
		JsonObject lang = JsonParser.parseReader(new InputStreamReader(
			VillageNpcTalkTest.class.getResourceAsStream("/assets/bondcraft/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		return lang.keySet().stream().filter(key -> key.startsWith(keyPrefix))
			.map(key -> lang.get(key).getAsString()).collect(Collectors.toSet());
	}
}
