/*
 * Checks timed melee attacks and on-hit reactions of several ally species on the server world,
 * each test at its own x coordinate so spawned mobs stay apart. Melee damage lands only on a
 * pattern's hit frame, and BondMeleeHitbox then has to find the target in front and in reach. The
 * remaining tests cover per-species damage filters and how an effect is shortened or applied.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1548;
import net.minecraft.class_1665;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Timed melee and on-hit reactions. */
class BondMeleeCombatTest {
	@Test
	void wildDizimpHitsNearbySurvivalPlayerOnItsHitFrame() {
		class_3222 victim = BondTestSupport.survivor("combatMeleeVictim", -31000.5);
		DizimpEntity dizimp = BondTestSupport.spawn(ModEntities.DIZIMP, -31000.5, 64, 1.5);
		// The Dizimp locks onto the player within 9 ticks but deals nothing yet; the tenth tick is
		// its hit frame and takes health from 20.0 to 18.0.
		BondTestSupport.tick(9);
		assertEquals(victim, dizimp.method_5968());
		assertEquals(20.0F, victim.method_6032());
		BondTestSupport.tick(1);
		assertEquals(18.0F, victim.method_6032());
		dizimp.method_31472();
	}

	@Test
	void lockedTargetThatLeavesTheHitboxBeforeTheHitFrameIsSpared() {
		class_3222 victim = BondTestSupport.survivor("combatMeleeDodger", -31005.5);
		DizimpEntity dizimp = BondTestSupport.spawn(ModEntities.DIZIMP, -31005.5, 64, 1.5);
		BondTestSupport.tick(3);
		// The player is moved to z -7.5, 9 blocks from the Dizimp, after the lock but before the
		// hit frame, so the swing finds nothing.
		victim.method_14251(BondTestSupport.overworld(), -31005.5, 64, -7.5, 0, 0);
		BondTestSupport.tick(12);
		assertEquals(20.0F, victim.method_6032());
		dizimp.method_31472();
	}

	@Test
	void meleeHitboxNeedsTargetInFrontAndWithinReach() {
		BondTestSupport.player();
		DizimpEntity attacker = BondTestSupport.spawn(ModEntities.DIZIMP, -31010.5, 64, 0.5);
		MoldyEntity target = BondTestSupport.spawn(ModEntities.MOLDY, -31010.5, 64, 2.0);
		AttackPattern pattern = new AttackPattern("poke", "anim", 1.0D, 0, 10, 10, List.of());
		HitFrame plain = new HitFrame(1, 1.0F, 0.0D, 0.0D, 0.0D);
		// Facing yaw 0 the target 1.5 blocks ahead along z can be hit; turned to yaw 180 it is
		// behind and refused.
		attacker.method_36456(0.0F);
		assertTrue(BondMeleeHitbox.canHit(attacker, target, pattern, plain));
		attacker.method_36456(180.0F);
		assertFalse(BondMeleeHitbox.canHit(attacker, target, pattern, plain));
		AttackPattern lunge = new AttackPattern("lunge", "anim", 1.0D, 0, 10, 10, List.of(), 1.0D, 2.0D, 1.0D, 2.0D);
		// At 3.0 blocks the lunge pattern can neither start nor hit with a plain frame, but a
		// frame whose last value is 1.5 reaches it.
		target.method_5814(-31010.5, 64, 3.5);
		attacker.method_36456(0.0F);
		assertFalse(BondMeleeHitbox.canStartAttack(attacker, target, lunge));
		assertFalse(BondMeleeHitbox.canHit(attacker, target, lunge, plain));
		assertTrue(BondMeleeHitbox.canHit(attacker, target, lunge, new HitFrame(1, 1.0F, 0.0D, 0.0D, 1.5D)));
		// 5.76 is 2.4 squared for a pattern whose first number is 2.0 on this attacker.
		assertEquals(5.76D, BondMeleeHitbox.startReachSqr(new AttackPattern("p", "a", 2.0D, 0, 1, 1, List.of()), attacker), 1.0E-6D);
		attacker.method_31472();
		target.method_31472();
	}

	@Test
	void spindraPoisonsPlayerAttackerButNotItsOwner() {
		class_3222 attacker = BondTestSupport.survivor("combatSpindraHitter", -31020.5);
		SpindraEntity wild = BondTestSupport.spawn(ModEntities.SPINDRA, -31020.5, 64, 1.5);
		// Hitting the wild Spindra puts the effect on the player, while the tamed one spares its
		// own owner.
		attacker.method_7324(wild);
		assertTrue(attacker.method_6059(class_1294.field_5899));
		class_3222 owner = BondTestSupport.survivor("combatSpindraOwner", -31022.5);
		SpindraEntity tamed = BondTestSupport.spawn(ModEntities.SPINDRA, -31022.5, 64, 1.5);
		BondTestSupport.contract(owner, tamed, ModItems.SPINDRA_BOND_CERTIFICATE);
		assertTrue(tamed.bondcraft$isTamed());
		owner.method_7324(tamed);
		assertFalse(owner.method_6059(class_1294.field_5899));
		wild.method_31472();
		tamed.method_31472();
	}

	@Test
	void creeaterIgnoresCreeperBlastsAndAegisIgnoresArrowsAndFalls() {
		BondTestSupport.player();
		CreeaterEntity creeater = BondTestSupport.spawn(ModEntities.CREEATER, -31030.5, 64, 0.5);
		class_1548 creeper = new class_1548((class_1299) ModEntities.CREEATER, BondTestSupport.overworld());
		float full = creeater.method_6032();
		// An explosion caused by a creeper is refused and leaves health full, while one with no
		// source still hurts.
		assertFalse(creeater.method_5643(creeater.method_48923().standInExplosion(creeper, creeper), 6.0F));
		assertEquals(full, creeater.method_6032());
		assertTrue(creeater.method_5643(creeater.method_48923().standInExplosion(null, null), 6.0F));
		ArcaneArmamentAegisEntity aegis = BondTestSupport.spawn(ModEntities.ARCANE_ARMAMENT_AEGIS, -31032.5, 64, 0.5);
		class_1665 arrow = new class_1665((class_1299) ModEntities.VOODOL_SKULL_PROJECTILE, BondTestSupport.overworld()) {
		};
		class_1282 arrowHit = creeater.method_48923().method_48811(arrow, null);
		// The Aegis refuses the projectile hit and the fall and keeps full health, yet explosions
		// still damage it.
		assertFalse(aegis.method_5643(arrowHit, 6.0F));
		assertFalse(aegis.method_5747(10.0F, 1.0F, aegis.method_48923().standInFall()));
		assertEquals(aegis.method_6063(), aegis.method_6032());
		assertTrue(aegis.method_5643(creeater.method_48923().standInExplosion(null, null), 6.0F));
		creeater.method_31472();
		aegis.method_31472();
	}

	@Test
	void tamedVoldisShortensDebuffsOnItsOwnersAllies() {
		class_3222 owner = BondTestSupport.survivor("combatVoldisOwner", -31040.5);
		DominusVoldisEntity voldis = BondTestSupport.spawn(ModEntities.DOMINUS_VOLDIS, -31040.5, 64, 6.5);
		MoldyEntity ally = BondTestSupport.spawn(ModEntities.MOLDY, -31042.5, 64, 2.5);
		BondTestSupport.contract(owner, voldis, ModItems.DOMINUS_VOLDIS_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, ally, ModItems.MOLDY_BOND_CERTIFICATE);
		assertTrue(voldis.bondcraft$isTamed());
		// A 100-tick effect on the owner's other ally is stored with 80 ticks, one fifth shorter.
		ally.method_6092(new class_1293(class_1294.field_5909, 100, 0));
		assertEquals(80, ally.method_6112(class_1294.field_5909).method_5584());
		voldis.method_31472();
		ally.method_31472();
	}
}
