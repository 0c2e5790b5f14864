/*
 * Checks when killing a mob pays coins into a player's BondCoinManager balance and when it pays
 * nothing. Kills go through kill, which deals 10000 damage from the given source, so the coin
 * rules run on the normal death path. One case also fires ServerLivingEntityEvents.AFTER_DEATH by
 * hand to prove that a second death event does not pay again. Payment reaches a player attacker,
 * the online owner of a tamed attacker, or the owner recorded by a tamed ally's damage within 100
 * ticks. Each test compares balances against the value it read before its first kill.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Kill coins. */
class BondKillCoinTest {
	/**
	 * Base x coordinate for every mob this class spawns.
	 */
	private static final double X = 42100.0;

	/**
	 * A Moldy kill pays 1 and a Bandit Male kill pays 3, giving before + 4 in total; the last
	 * overlay message shows the payment of the first kill.
	 */
	@Test
	void playerKillPaysTheClassRewardOnceAndSyncsTheBalance() {
		class_3222 player = BondTestSupport.player();
		BondTestSupport.tick(1);
		long before = BondCoinManager.getBalance(player);

		kill(wild(ModEntities.MOLDY), player.method_48923().method_48802(player));
		assertEquals(before + 1, BondCoinManager.getBalance(player));
		assertEquals("+1 coins", player.overlayMessages.get(player.overlayMessages.size() - 1).getString());

		BanditMaleEntity bandit = wild(ModEntities.BANDIT_MALE);
		class_1282 source = player.method_48923().method_48802(player);
		kill(bandit, source);
		// Firing AFTER_DEATH again for the dead bandit must not pay a second time, so the balance
		// stays at before + 4.
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(bandit, source);
		assertEquals(before + 4, BondCoinManager.getBalance(player));
		// After one tick the client-side balance in BondCoinClient shows the same total.
		BondTestSupport.tick(1);
		assertEquals(before + 4, BondCoinClient.getBalance());
		// Puts the balance back to its starting value so later tests see it unchanged.
		BondCoinManager.setBalance(player, before);
	}

	/**
	 * A kill by a tamed ally pays its owner the victim's reward, here 3 for a Bandit Male. stray's
	 * owner is replaced by a random UUID that no joined player has, and its kill pays nobody even
	 * though ally hit the victim first.
	 */
	@Test
	void tamedAttackerPaysItsOnlineOwnerAndAnOfflineOwnerPaysNobody() {
		class_3222 owner = BondTestSupport.joinPlayer("progress_coin_owner");
		MoldyEntity ally = tamedBy(owner);
		long before = BondCoinManager.getBalance(owner);

		kill(wild(ModEntities.BANDIT_MALE), ally.method_48923().method_48812(ally));
		assertEquals(before + 3, BondCoinManager.getBalance(owner));
		assertEquals("+3 coins", owner.overlayMessages.get(owner.overlayMessages.size() - 1).getString());

		MoldyEntity stray = tamedBy(owner);
		stray.bondcraft$setOwnerUuid(UUID.randomUUID());
		MoldyEntity victim = wild(ModEntities.MOLDY);
		victim.method_5643(ally.method_48923().method_48812(ally), 1.0F);
		kill(victim, stray.method_48923().method_48812(stray));
		assertEquals(before + 3, BondCoinManager.getBalance(owner));
		ally.method_31472();
		stray.method_31472();
	}

	/**
	 * Recorded damage pays only within 100 ticks: a damage tick of now - 100 pays 1, while now -
	 * 101 pays nothing.
	 */
	@Test
	void recordedModDamagePaysItsOwnerFor100Ticks() {
		class_3222 owner = BondTestSupport.joinPlayer("progress_coin_recorder");
		MoldyEntity ally = tamedBy(owner);
		long before = BondCoinManager.getBalance(owner);

		MoldyEntity recent = wild(ModEntities.MOLDY);
		recent.method_5643(ally.method_48923().method_48812(ally), 1.0F);
		((BondCoinRewardState) recent).bondcraft$setLastBondcraftDamageTick(recent.method_37908().method_8510() - 100);
		// The killing source comes from the victim's own damage sources and names no tamed
		// attacker, so only the recorded damage can pay.
		kill(recent, recent.method_48923().standInFall());
		assertEquals(before + 1, BondCoinManager.getBalance(owner));

		MoldyEntity stale = wild(ModEntities.MOLDY);
		stale.method_5643(ally.method_48923().method_48812(ally), 1.0F);
		((BondCoinRewardState) stale).bondcraft$setLastBondcraftDamageTick(stale.method_37908().method_8510() - 101);
		kill(stale, stale.method_48923().standInFall());
		assertEquals(before + 1, BondCoinManager.getBalance(owner));
		ally.method_31472();
	}

	/**
	 * Nothing is paid for a tamed victim, for a Rift Wisp killed by the player, or for a mob
	 * killed with no attacker recorded.
	 */
	@Test
	void tamedVictimsRiftWispsAndUnattributedDeathsPayNothing() {
		class_3222 killer = BondTestSupport.joinPlayer("progress_coin_killer");
		long before = BondCoinManager.getBalance(killer);

		MoldyEntity tamed = tamedBy(BondTestSupport.joinPlayer("progress_coin_victim_owner"));
		// Only the death event is fired for tamed, with killer as the source; no damage is dealt,
		// so tamed is still discarded at the end.
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(tamed, killer.method_48923().method_48802(killer));
		kill(wild(ModEntities.RIFT_WISP), killer.method_48923().method_48802(killer));
		MoldyEntity unattributed = wild(ModEntities.MOLDY);
		kill(unattributed, unattributed.method_48923().standInFall());
		assertEquals(before, BondCoinManager.getBalance(killer));
		tamed.method_31472();
	}

	/**
	 * Spawns a fresh, untamed entity of the given type at X, 64, 0.
	 */
	private static <T extends class_1309> T wild(class_1299<T> type) {
		return BondTestSupport.spawn(type, X, 64, 0);
	}

	private static MoldyEntity tamedBy(class_3222 owner) {
		MoldyEntity mob = wild(ModEntities.MOLDY);
		BondTestSupport.contract(owner, mob, ModItems.MOLDY_BOND_CERTIFICATE);
		return mob;
	}

	/**
	 * One hit of 10000 damage, which these tests rely on to kill the victim.
	 */
	private static void kill(class_1309 victim, class_1282 source) {
		victim.method_5643(source, 10000.0F);
	}
}
