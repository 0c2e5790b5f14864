/*
 * Checks what the client sets up at start and what reaches it when a player joins. Renderer
 * factories are checked against every entity type in the mod's registry namespace, and key
 * bindings against an exact id-to-code map. HUD drawing order is read from the strings of one
 * frame. A join and a death with respawn must push manager data and coin balance to client state.
 * The last test reads the properties file the client writes.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import net.minecraft.class_5617;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Client start (renderers, keys, HUD order), join syncs and the client config file. */
class BondClientStartTest {
	private static final double X = -43000;

	@Test
	void clientStartRegistersRenderersForEveryModEntityAndThreeKeys() {
		BondTestSupport.player();
		Set<class_1299<?>> modTypes = new HashSet<>();
		for (class_1299<?> type : class_7923.field_41177) {
			// Types count as the mod's only when their registry id's namespace equals
			// BondCraft.MOD_ID.
			if (class_7923.field_41177.method_10221(type).method_12836().equals(BondCraft.MOD_ID)) {
				modTypes.add(type);
			}
		}
		// Adding or removing an entity type means updating 54.
		assertEquals(54, modTypes.size());
		// Key-set equality also fails if a renderer is registered for a type outside the mod.
		assertEquals(modTypes, EntityRendererRegistry.getFactories().keySet());
		for (class_1299<?> type : modTypes) {
			// A renderer is built for every type with a fresh context, which catches factories
			// that only fail when they are built.
			assertNotNull(EntityRendererRegistry.createRenderer(type, new class_5617.class_5618(new class_898())), type.toString());
		}

		Map<String, Integer> keys = KeyBindingHelper.getKeyBindings().stream().collect(Collectors.toMap(class_304::getId, class_304::getCode));
		// The map must match exactly, so a fourth binding or a changed default code fails.
		assertEquals(Map.of("key.bondcraft.bond_manager", 66, "key.bondcraft.toggle_party_behavior", 82, "key.bondcraft.toggle_party_hud", 72), keys);
	}

	@Test
	void hudDrawsLevelUpBannerThenPartyThenTargetInfo() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, X, 64, 3);
		BondTestSupport.contract(player, moldy, ModItems.MOLDY_BOND_CERTIFICATE);
		// The abilities flag is on only while the LEVEL_UP_DNA use runs and is cleared right
		// after.
		player.method_31549().field_7477 = true;
		BondTestSupport.useOn(player, moldy, new class_1799(ModItems.LEVEL_UP_DNA), false);
		player.method_31549().field_7477 = false;
		BondTestSupport.tick(1);
		Game.client().method_1507(null);
		Game.client().field_1724.method_5808(X, 64, 0, 0, 20);

		List<String> drawn = BondTestSupport.frame().strings();
		int banner = drawn.indexOf("Level Up!");
		int party = drawn.indexOf("Party");
		int target = drawn.indexOf("Target");
		// indexOf returns -1 for a missing string. banner >= 0 with strict ordering forces all
		// three strings to be present, in order banner, party, target.
		assertTrue(banner >= 0 && banner < party && party < target, drawn.toString());
		moldy.method_31472();
	}

	@Test
	void joinSyncsManagerDataWithoutOpeningAndTheCoinBalanceAgainAfterRespawn() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.clearAllies(player);
		BondTestSupport.tick(1);
		player.method_14251(BondTestSupport.overworld(), X, 64, 0, 0, 0);
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, X + 2, 64, 0);
		BondTestSupport.contract(player, moldy, ModItems.MOLDY_BOND_CERTIFICATE);
		BondTestSupport.tick(1);
		Game.client().method_1507(null);
		// Name and balance are written straight into saved data, so only the join can carry them
		// to the client.
		BondPartySavedData.get(player.method_51469()).setCustomName(player.method_5667(), moldy.bondcraft$getAllyId(), "Joined");
		BondCoinSavedData.get(player.method_51469()).setBalance(player.method_5667(), 321L);

		Game.server().method_3760().fireJoin(player);
		BondTestSupport.tick(1);
		// No screen may open: the join syncs manager data without opening the manager.
		assertNull(Game.client().field_1755);
		assertEquals("Joined", BondManagerClientState.getManagerData().findAlly(moldy.bondcraft$getAllyId()).displayName().getString());
		assertEquals(321L, BondCoinClient.getBalance());
		moldy.method_31472();

		// The balance is changed after the join sync, so 123 on the client can only come from the
		// respawn.
		BondCoinSavedData.get(player.method_51469()).setBalance(player.method_5667(), 123L);
		// 10000 damage kills the player outright.
		player.method_5643(player.method_48923().standInFall(), 10000.0F);
		BondTestSupport.tick(1);
		assertEquals(123L, BondCoinClient.getBalance());
		// The player is fetched again after the respawn.
		BondTestSupport.waitOutOfCombat(BondTestSupport.player());
	}

	@Test
	void clientConfigFileHoldsPartyHudVisibleTrueByDefault() throws Exception {
		// Drawing a frame makes sure the client is running before the file is read.
		BondTestSupport.frame();
		Path file = FabricLoader.getInstance().getConfigDir().resolve("bondcraft-client.properties");
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file)) {
			properties.load(reader);
		}
		assertEquals("true", properties.getProperty("partyHudVisible"));
	}
}
