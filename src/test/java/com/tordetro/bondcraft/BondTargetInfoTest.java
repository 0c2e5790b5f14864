/*
 * Tests the client target info panel and the world health bars that entity renderers draw. Panel
 * tests aim the client player at a mob with lookAt and read the strings drawn in the next frame,
 * covering reach, line of sight, hidden HUD, open screens, the effect list and sacred mark stacks.
 * Bar tests render one entity through its registered renderer and count requested buffers, so a
 * nonzero count means something was drawn. Every test starts at x -41000 through standAtRegion,
 * which clears nearby mobs and closes any screen.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_898;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Target info HUD and sacred_mark_sync, world health bars of own party allies and hit Rift mobs. */
class BondTargetInfoTest {
	private static final double X = -41000;

	@Test
	void targetPanelShowsNameHpAndFiveEffectsPlusRestWithinReach() {
		class_3222 player = standAtRegion();
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, X, 64, 6);
		moldy.method_5665(class_2561.method_43470("Probe"));
		for (class_1291 effect : List.of(class_1294.field_5920, class_1294.field_5911, class_1294.field_5901,
				class_1294.field_5909, class_1294.field_5919, class_1294.field_5916, class_1294.field_5903)) {
			moldy.method_6092(new class_1293(effect, 200, 1));
		}
		class_310 client = Game.client();
		lookAt(player, moldy);

		List<String> drawn = BondTestSupport.frame().strings();
		int panel = drawn.indexOf("Target");
		// The three entries after "Target" are the custom name and the health rounded as "current
		// / max".
		assertEquals(List.of("Target", "Probe", Math.round(moldy.method_6032()) + " / " + Math.round(moldy.method_6063())), drawn.subList(panel, panel + 3));
		// Seven effects are applied, so five are listed at entries 3 to 7 after "Target" and the
		// remaining two are summed up as "+2" at entry 8.
		assertEquals("+2", drawn.get(panel + 8), drawn.toString());

		// With field_1842 set, and again while the manager screen is open, no panel is drawn.
		client.field_1690.field_1842 = true;
		assertFalse(BondTestSupport.frame().strings().contains("Target"));
		client.field_1690.field_1842 = false;
		client.method_1507(new BondManagerScreen(BondManagerClientState.getManagerData()));
		assertFalse(BondTestSupport.frame().strings().contains("Target"));
		client.method_1507(null);

		// Reach is tested along z from the player at z 0: the panel still shows the mob at 47
		// blocks and drops it at 50.
		moldy.method_5808(X, 64, 47, 0, 0);
		lookAt(player, moldy);
		assertTrue(BondTestSupport.frame().strings().contains("Probe"));
		moldy.method_5808(X, 64, 50, 0, 0);
		lookAt(player, moldy);
		assertFalse(BondTestSupport.frame().strings().contains("Probe"));
		moldy.method_31472();
	}

	@Test
	void aWallInTheLineOfSightHidesTheTarget() {
		class_3222 player = standAtRegion();
		ScarvaEntity scarva = BondTestSupport.spawn(ModEntities.SCARVA, X, 64, 10);
		lookAt(player, scarva);
		// Builds a 3-wide, 4-high wall at z 5, between the player at z 0 and the mob at z 10; the
		// panel disappears and comes back when the wall is replaced with field_10124.
		for (class_2338 pos : class_2338.method_10097(new class_2338((int) X - 1, 64, 5), new class_2338((int) X + 1, 67, 5))) {
			BondTestSupport.overworld().method_8652(pos.method_10062(), class_2246.field_10340.method_9564(), 3);
		}
		assertFalse(BondTestSupport.frame().strings().contains("Target"));
		for (class_2338 pos : class_2338.method_10097(new class_2338((int) X - 1, 64, 5), new class_2338((int) X + 1, 67, 5))) {
			BondTestSupport.overworld().method_8652(pos.method_10062(), class_2246.field_10124.method_9564(), 3);
		}
		assertTrue(BondTestSupport.frame().strings().contains("Target"));
		scarva.method_31472();
	}

	@Test
	void sacredMarkFromSeraphimOrbsShowsFirstUntilItExpires() {
		class_3222 player = standAtRegion();
		StoneBastionEntity target = BondTestSupport.spawn(ModEntities.STONE_BASTION, X, 64, 10);
		PrayingOneSeraphimEntity seraphim = BondTestSupport.spawn(ModEntities.PRAYING_ONE_SERAPHIM, X + 8, 64, 10);
		// Keeps setting the seraphim's target and ticking, for up to 400 ticks, until the client
		// has received at least one sacred mark stack for the target.
		for (int i = 0; i < 400 && TargetInfoClientState.getSacredMarkStacks(target.method_5628()) == 0; i++) {
			seraphim.method_5980(target);
			BondTestSupport.tick(1);
		}
		seraphim.method_31472();
		// The target is moved back to z 10 because it may have moved while it was attacked, and
		// lookAt must aim at its known spot.
		target.method_5808(X, 64, 10, 0, 0);
		lookAt(player, target);
		int stacks = TargetInfoClientState.getSacredMarkStacks(target.method_5628());
		assertTrue(stacks > 0);
		List<String> drawn = BondTestSupport.frame().strings();
		// The stack entry "✦" plus the count sits right after the HP line, ahead of any effects.
		assertEquals("✦" + stacks, drawn.get(drawn.indexOf("Target") + 3), drawn.toString());

		// 300 ticks later the mark has expired and no "✦" entry is drawn.
		BondTestSupport.tick(300);
		lookAt(player, target);
		assertFalse(BondTestSupport.frame().strings().stream().anyMatch(s -> s.startsWith("✦")));
		target.method_31472();
	}

	@Test
	void healthBarIsDrawnOnlyForOwnPartyAllyWithin32Blocks() {
		class_3222 player = standAtRegion();
		BondTestSupport.clearAllies(player);
		BondTestSupport.waitOutOfCombat(player);
		MoldyEntity ally = BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, 0);
		BondTestSupport.contract(player, ally, ModItems.MOLDY_BOND_CERTIFICATE);
		MoldyEntity wild = BondTestSupport.spawn(ModEntities.MOLDY, X - 2, 64, 0);
		BondTestSupport.tick(1);
		Game.client().field_1724.method_5808(X, 64, 0, 0, 0);

		// The contracted ally gets a bar, while the wild Moldy right next to it gets none.
		assertTrue(barsDrawn(ModEntities.MOLDY, ally) > 0);
		assertEquals(0, barsDrawn(ModEntities.MOLDY, wild));
		// At z 33 the ally is just over 32 blocks from the client player at z 0 and its bar
		// disappears.
		ally.method_5808(X, 64, 33, 0, 0);
		assertEquals(0, barsDrawn(ModEntities.MOLDY, ally));
		ally.method_5808(X, 64, 2, 0, 0);
		// Clearing party slot 0 and waiting two ticks removes the bar even at 2 blocks.
		BondManagerClient.setPartySlot(0, null);
		BondTestSupport.tick(2);
		assertEquals(0, barsDrawn(ModEntities.MOLDY, ally));
		ally.method_31472();
		wild.method_31472();
	}

	@Test
	void wildRiftWispAndRemnantShowTheirBarOnlyWhileFlashingFromAHit() {
		standAtRegion();
		class_3222 hitter = BondTestSupport.joinPlayer("RiftHitter");
		hitter.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		RiftWispEntity wisp = BondTestSupport.spawn(ModEntities.RIFT_WISP, X + 3, 64, 0);
		RiftRemnantEntity remnant = BondTestSupport.spawn(ModEntities.RIFT_REMNANT, X - 3, 64, 0);
		Game.client().field_1724.method_5808(X, 64, 0, 0, 0);
		try {
			assertEquals(0, barsDrawn(ModEntities.RIFT_WISP, wisp));
			assertEquals(0, barsDrawn(ModEntities.RIFT_REMNANT, remnant));
			// Each hit starts the bar flash: bars are still drawn 19 ticks after the hits and gone
			// at tick 20.
			hitter.method_7324(wisp);
			hitter.method_7324(remnant);
			assertTrue(barsDrawn(ModEntities.RIFT_WISP, wisp) > 0);
			assertTrue(barsDrawn(ModEntities.RIFT_REMNANT, remnant) > 0);
			BondTestSupport.tick(19);
			assertTrue(barsDrawn(ModEntities.RIFT_WISP, wisp) > 0);
			assertTrue(barsDrawn(ModEntities.RIFT_REMNANT, remnant) > 0);
			BondTestSupport.tick(1);
			assertEquals(0, barsDrawn(ModEntities.RIFT_WISP, wisp));
			assertEquals(0, barsDrawn(ModEntities.RIFT_REMNANT, remnant));
		} finally {
			BondTestSupport.discard(wisp, remnant);
			Game.server().method_3760().remove(hitter);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends class_1297> int barsDrawn(class_1299<T> type, T entity) {
		// A one-element array lets the anonymous provider increase a counter captured from the
		// enclosing method.
		int[] buffers = {0};
		class_4597 provider = new class_4597() {
			@Override
			public class_4588 getBuffer(class_1921 layer) {
				// Every buffer request is counted and then passed to the interface's default
				// getBuffer. The tests read any request as a drawn bar, so these renderers must
				// request nothing when no bar is due.
				buffers[0]++;
				return class_4597.super.getBuffer(layer);
			}
		};
		class_897<T> renderer = EntityRendererRegistry.createRenderer(type, new class_5617.class_5618(new class_898()));
		// Renders once with an empty matrix stack and the fixed light value 0xF000F0.
		renderer.method_3936(entity, 0.0F, 1.0F, new class_4587(), provider, 0xF000F0);
		return buffers[0];
	}

	private static class_3222 standAtRegion() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		// Discards every class_1308 within 80 blocks in x and z and from height 0 to 200, so mobs
		// left by earlier tests don't change what is targeted or drawn.
		BondTestSupport.overworld().method_8390(class_1308.class, new class_238(X - 80, 0, -80, X + 80, 200, 80), mob -> true).forEach(class_1297::method_31472);
		Game.client().method_1507(null);
		return player;
	}

	private static void lookAt(class_3222 player, class_1297 entity) {
		var clientPlayer = Game.client().field_1724;
		// The client player is first moved to the server player's position so the offsets below
		// are measured from the same spot.
		clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), 0, 0);
		double dx = entity.method_23317() - clientPlayer.method_23317();
		// Aims at method_23318 plus half of method_17682 on the target, measured from the client
		// player's method_23320.
		double dy = entity.method_23318() + entity.method_17682() / 2 - clientPlayer.method_23320();
		double dz = entity.method_23321() - clientPlayer.method_23321();
		// Yaw is atan2(-dx, dz): a target straight along +z gives 0 degrees, and one along +x
		// gives -90.
		float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		// Pitch is negative when the aim point is above the eye and positive when it is below.
		float pitch = (float) Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz)));
		clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), yaw, pitch);
	}
}
