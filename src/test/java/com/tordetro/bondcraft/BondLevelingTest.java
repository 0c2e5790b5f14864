/*
 * Checks how allies earn EXP from kills, level up, and store EXP, level and coin-reward fields in
 * NBT. Each test prepares an owner with freshOwner and tames Moldy or Bandit Male allies with
 * their certificates. Victims are killed through killBy with 10000 damage whose source names the
 * ally. EXP and level are then read from the ally itself and from the owner's saved party data
 * through savedTag. One test also renders BondLevelUpHud into a 320 by 240 context to check the
 * level-up banner.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** EXP and levels, and the coin reward state in NBT. */
class BondLevelingTest {
	private static final double X = 40100.0;

	/**
	 * A kill gives 1 EXP, so level 1 levels up at 15: setting EXP to 13 and killing gives 14 at
	 * level 1, and the next kill levels to 2 with EXP reset to 0, a new requirement of 20 and 3
	 * more maximum health. At level 10 a kill adds neither EXP nor a level.
	 */
	@Test
	void allyKillGivesOneExpAndLevelsUpAtTheRequirement() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity ally = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		float baseMax = ally.method_6063();

		killBy(ally, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		assertEquals(1, ally.bondcraft$getExp());
		assertEquals(1, savedTag(owner, ally).method_10550("Exp"));

		ally.bondcraft$setExp(13);
		killBy(ally, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		assertEquals(1, ally.bondcraft$getLevel());
		assertEquals(14, ally.bondcraft$getExp());

		// Health is dropped to 2 so that the equality after the level-up shows health refilled to
		// the new maximum.
		ally.method_6033(2.0F);
		killBy(ally, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		BondTestSupport.tick(1);
		assertEquals(2, ally.bondcraft$getLevel());
		assertEquals(0, ally.bondcraft$getExp());
		assertEquals(20, ally.bondcraft$getRequiredExp());
		assertEquals(baseMax + 3.0F, ally.method_6063());
		assertEquals(ally.method_6063(), ally.method_6032());
		assertEquals(2, savedTag(owner, ally).method_10550("Level"));
		// The HUD is drawn into a 320 by 240 context and its drawn strings are searched; the whole
		// list is passed as the failure message.
		class_332 hud = new class_332(320, 240);
		BondLevelUpHud.render(hud, 0.0F);
		assertTrue(hud.strings().contains("Level Up!"), hud.strings().toString());
		assertTrue(hud.strings().contains("Moldy Lv.1 -> Lv.2"), hud.strings().toString());

		ally.bondcraft$setLevel(10);
		killBy(ally, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		assertEquals(10, ally.bondcraft$getLevel());
		assertEquals(0, ally.bondcraft$getExp());
		ally.method_31472();
	}

	/**
	 * The benched ally gets nothing from its own kill, while the active one gets 8 for a Rift
	 * Remnant and 5 more for a Rift Wisp, reaching 13.
	 */
	@Test
	void killExpGoesOnlyToActiveAlliesAndSkipsRiftMobs() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity benched = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		// The first ally leaves party slot 0 and its reserve state is synced before the second is
		// tamed, so the second is the only ally in the party.
		BondPartySavedData.get(owner.method_51469()).setPartySlot(owner.method_5667(), 0, null);
		BondPartyManager.syncOwnedReserveStates(owner.method_51469(), owner.method_5667());
		MoldyEntity active = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 2);

		killBy(benched, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		assertEquals(0, benched.bondcraft$getExp());

		killBy(active, BondTestSupport.spawn(ModEntities.RIFT_REMNANT, X + 3, 64, 0));
		assertEquals(8, active.bondcraft$getExp());

		killBy(active, BondTestSupport.spawn(ModEntities.RIFT_WISP, X + 3, 64, 0));
		assertEquals(13, active.bondcraft$getExp());
		assertEquals(0, benched.bondcraft$getExp());
		benched.method_31472();
		active.method_31472();
	}

	/**
	 * A Rift Wisp killed by the player, not by an ally, gives 5 EXP to each of the two active
	 * allies.
	 */
	@Test
	void riftWispKilledByThePlayerGivesFiveToEachActiveAlly() {
		class_3222 owner = BondTestSupport.freshOwner(X);
		MoldyEntity first = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		MoldyEntity second = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 2);

		class_1309 wisp = BondTestSupport.spawn(ModEntities.RIFT_WISP, X + 3, 64, 0);
		wisp.method_5643(owner.method_48923().method_48802(owner), 1000.0F);
		assertEquals(5, first.bondcraft$getExp());
		assertEquals(5, second.bondcraft$getExp());
		first.method_31472();
		second.method_31472();
	}

	/**
	 * With two Bandit Males active, the killer gets 2 for a Moldy kill where a Moldy ally gets 1
	 * in the first test, and the other ally gets nothing.
	 */
	@Test
	void humanoidSynergyAddsOneExpPerKill() {
		BondTestSupport.freshOwner(X);
		BanditMaleEntity first = BondTestSupport.tame(ModEntities.BANDIT_MALE, ModItems.BANDIT_MALE_BOND_CERTIFICATE, X + 2, 0);
		BanditMaleEntity second = BondTestSupport.tame(ModEntities.BANDIT_MALE, ModItems.BANDIT_MALE_BOND_CERTIFICATE, X + 2, 2);

		killBy(first, BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0));
		assertEquals(2, first.bondcraft$getExp());
		assertEquals(0, second.bondcraft$getExp());
		first.method_31472();
		second.method_31472();
	}

	/**
	 * A wild mob's saved tag has none of the four reward keys until it is hit. After a hit from
	 * ally it stores the attacker UUID, the owner UUID and the current game tick, which a new
	 * entity reads back through method_5651; after the kill bondcraftRewardGiven is true.
	 */
	@Test
	void coinRewardStateIsWrittenOnlyWhenSetAndReadBack() {
		BondTestSupport.freshOwner(X);
		MoldyEntity ally = BondTestSupport.tame(ModEntities.MOLDY, ModItems.MOLDY_BOND_CERTIFICATE, X + 2, 0);
		MoldyEntity wild = BondTestSupport.spawn(ModEntities.MOLDY, X + 3, 64, 0);
		class_2487 untouched = wild.method_5647(new class_2487());
		assertFalse(untouched.method_10545("bondcraftRewardGiven"));
		assertFalse(untouched.method_10545("lastBondcraftAttacker"));
		assertFalse(untouched.method_10545("lastBondcraftOwner"));
		assertFalse(untouched.method_10545("lastBondcraftDamageTick"));

		wild.method_5643(ally.method_48923().method_48812(ally), 1.0F);
		class_2487 hit = wild.method_5647(new class_2487());
		assertEquals(ally.method_5667(), hit.method_25926("lastBondcraftAttacker"));
		// The recorded owner is the player returned by BondTestSupport.player(), the player that
		// tame binds allies to.
		assertEquals(BondTestSupport.player().method_5667(), hit.method_25926("lastBondcraftOwner"));
		assertEquals(wild.method_37908().method_8510(), hit.method_10537("lastBondcraftDamageTick"));

		MoldyEntity copy = ModEntities.MOLDY.method_5883(BondTestSupport.overworld());
		copy.method_5651(hit);
		BondCoinRewardState state = (BondCoinRewardState) copy;
		assertEquals(ally.method_5667(), state.bondcraft$getLastBondcraftAttackerUuid());
		assertEquals(wild.method_37908().method_8510(), state.bondcraft$getLastBondcraftDamageTick());

		killBy(ally, wild);
		assertTrue(wild.method_5647(new class_2487()).method_10577("bondcraftRewardGiven"));
		ally.method_31472();
	}

	/**
	 * Kills victim with 10000 damage whose source names attacker as the mob that dealt it.
	 */
	private static void killBy(class_1309 attacker, class_1309 victim) {
		victim.method_5643(attacker.method_48923().method_48812(attacker), 10000.0F);
	}

	/**
	 * Gets the ally's id, creating one if it has none, and reads its tag from the owner's saved
	 * party data.
	 */
	private static class_2487 savedTag(class_3222 owner, class_1309 ally) {
		UUID allyId = ((BondAllyIdentity) ally).bondcraft$getOrCreateAllyId();
		return BondPartySavedData.get(owner.method_51469()).getReservedAlly(owner.method_5667(), allyId);
	}
}
