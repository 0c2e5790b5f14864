/*
 * Spawns boss and ability mobs near survival players around x -33000 and checks what each special
 * or aura does. Tests either tick until an effect appears, or deal fixed damage and compare
 * health, or read an attribute before and after. Each test discards what it spawned. Lunaris's
 * stardust is counted with an entity query around it both before and after the Lunaris is removed.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

/** Boss specials and auras. */
class BondBossAbilityTest {
	@Test
	void wildVoldisCurseCorruptsNearbySurvivalPlayer() {
		class_3222 victim = BondTestSupport.survivor("combatCurseVictim", -33000.5);
		DominusVoldisEntity voldis = BondTestSupport.spawn(ModEntities.DOMINUS_VOLDIS, -33000.5, 64, 6.5);
		// Polls for at most 200 ticks and stops once the effect appears. The assert after the loop
		// is what fails on timeout.
		for (int i = 0; i < 200 && !victim.method_6059(ModEffects.CORRUPTION); i++) {
			BondTestSupport.tick(1);
		}
		assertTrue(victim.method_6059(ModEffects.CORRUPTION));
		voldis.method_31472();
	}

	@Test
	void corruptionAddsTenPercentToDamageTaken() {
		MoldyEntity attacker = BondTestSupport.spawn(ModEntities.MOLDY, -33010.5, 64, 0.5);
		class_3222 plain = BondTestSupport.survivor("combatPlainTarget", -33010.5);
		class_3222 corrupted = BondTestSupport.survivor("combatCorruptedTarget", -33010.5);
		corrupted.method_6092(new class_1293(ModEffects.CORRUPTION, 160, 0));
		// Both players take 10 damage from the same Moldy source. The plain one keeps 10 and the
		// corrupted one keeps 9, so 10 × 1.1 = 11 was taken from 20.
		plain.method_5643(attacker.method_48923().method_48812(attacker), 10.0F);
		corrupted.method_5643(attacker.method_48923().method_48812(attacker), 10.0F);
		assertEquals(10.0F, plain.method_6032(), 1.0E-4F);
		assertEquals(9.0F, corrupted.method_6032(), 1.0E-4F);
		attacker.method_31472();
	}

	@Test
	void arcaneKnightNoelGuardHalvesFrontalDamage() {
		class_3222 duelist = BondTestSupport.survivor("combatNoelDuelist", -33060.5);
		ArcaneKnightNoelEntity noel = BondTestSupport.spawn(ModEntities.ARCANE_KNIGHT_NOEL, -33060.5, 64, 2.5);
		// Noel's class_5134.field_23724 base is zeroed so it does not shift the two exact amounts
		// expected below.
		noel.method_5996(class_5134.field_23724).method_6192(0.0D);
		Set<Float> taken = new HashSet<>();
		// The loop ends once both a 20 and a 10 have been recorded, or after 240 rounds of five
		// ticks each.
		for (int i = 0; i < 240 && taken.size() < 2; i++) {
			BondTestSupport.tick(5);
			duelist.method_6033(20.0F);
			noel.method_6033(noel.method_6063());
			// Health is refilled and field_6008 reset to 0 before each hit, so every round
			// measures one fresh 20-damage hit.
			noel.field_6008 = 0;
			noel.method_5643(noel.method_48923().method_48802(duelist), 20.0F);
			taken.add(noel.method_6063() - noel.method_6032());
		}
		// An unguarded hit takes the full 20 and a guarded hit takes 10. Any other amount in the
		// set fails the test.
		assertEquals(Set.of(20.0F, 10.0F), taken);
		noel.method_31472();
	}

	@Test
	void lunarisSummonsStardustThatIsRemovedWithIt() {
		BondTestSupport.survivor("combatLunarisWatcher", -33050.5);
		LunarisEntity lunaris = ModEntities.LUNARIS.method_5883(BondTestSupport.overworld());
		// The cooldown is set through an NBT save, edit and load, so Lunaris summons on the first
		// tick after being added.
		class_2487 nbt = lunaris.method_5647(new class_2487());
		nbt.method_10569("StardustSummonCooldown", 1);
		lunaris.method_5651(nbt);
		lunaris.method_5808(-33020.5, 64, 0.5, 0.0F, 0.0F);
		BondTestSupport.overworld().method_8649(lunaris);
		BondTestSupport.tick(1);
		// Eight living stardust must appear within 32 blocks after that single tick.
		assertEquals(8, stardustNear(lunaris).size());
		lunaris.method_31472();
		// Removing the Lunaris must take its stardust away at once, with no tick in between.
		assertEquals(0, stardustNear(lunaris).size());
	}

	@Test
	void wildDizimpAuraGivesNauseaToSurvivalPlayersInRange() {
		class_3222 near = BondTestSupport.survivor("combatAuraNear", -33030.5);
		class_3222 far = BondTestSupport.survivor("combatAuraFar", -33030.5);
		// far is moved to z 30.5, 20 blocks from the first Dizimp at z 10.5, and must not get the
		// effect.
		far.method_14251(BondTestSupport.overworld(), -33030.5, 64, 30.5, 0, 0);
		class_3222 corner = BondTestSupport.survivor("combatAuraCorner", -33045.5);
		// corner is 15 blocks off the second Dizimp on both x and z, about 21.2 blocks in a
		// straight line.
		corner.method_14251(BondTestSupport.overworld(), -33045.5, 64, -55.5, 0, 0);
		DizimpEntity dizimp = BondTestSupport.spawn(ModEntities.DIZIMP, -33030.5, 64, 10.5);
		DizimpEntity untargeted = BondTestSupport.spawn(ModEntities.DIZIMP, -33030.5, 64, -40.5);
		// This base is zeroed on the second Dizimp, so it stays at its spawn point next to corner
		// through the 41 ticks.
		untargeted.method_5996(class_5134.field_23719).method_6192(0.0D);
		BondTestSupport.tick(41);
		assertTrue(near.method_6059(class_1294.field_5916));
		assertFalse(far.method_6059(class_1294.field_5916));
		assertFalse(corner.method_6059(class_1294.field_5916));
		BondTestSupport.discard(dizimp, untargeted);
	}

	@Test
	void banditCooperationRaisesAttackOfNearbyHumanoidAllies() {
		class_3222 owner = BondTestSupport.survivor("combatBanditOwner", -33040.5);
		BanditMaleEntity first = BondTestSupport.spawn(ModEntities.BANDIT_MALE, -33040.5, 64, 2.5);
		BanditMaleEntity second = BondTestSupport.spawn(ModEntities.BANDIT_MALE, -33041.5, 64, 2.5);
		BondTestSupport.contract(owner, first, ModItems.BANDIT_MALE_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, second, ModItems.BANDIT_MALE_BOND_CERTIFICATE);
		// The base value is read before any ticks. After 41 ticks each bandit must read exactly
		// base + 1, so a partner adds 1 and no more.
		double base = first.method_5996(class_5134.field_23721).method_6201();
		BondTestSupport.tick(41);
		assertEquals(base + 1.0D, first.method_26825(class_5134.field_23721), 1.0E-6D);
		assertEquals(base + 1.0D, second.method_26825(class_5134.field_23721), 1.0E-6D);
		first.method_31472();
		second.method_31472();
	}

	@Test
	void guardianPlatingStaysOnTheOwnerWhileAnActiveTypeGIsNearThoughAnotherStays() {
		class_3222 owner = BondTestSupport.survivor("combatPlatingOwner", -33070.5);
		SmileRobotTypeGEntity guard = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_G, -33068.5, 64, 0.5);
		SmileRobotTypeGEntity staying = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_G, -33072.5, 64, 0.5);
		BondTestSupport.contract(owner, guard, ModItems.SMILE_ROBOT_TYPE_G_CONTRACT_ITEM);
		BondTestSupport.contract(owner, staying, ModItems.SMILE_ROBOT_TYPE_G_CONTRACT_ITEM);
		// One Type G is set to stay by a sneaking empty-hand use, and the other stays active.
		BondTestSupport.useOn(owner, staying, class_1799.field_8037, true);
		double base = owner.method_5996(class_5134.field_23724).method_6201();
		BondTestSupport.tick(20);
		// Each of these 20 ticks must show the owner at base + 3, so the bonus never lapses
		// between refreshes.
		for (int i = 0; i < 20; i++) {
			BondTestSupport.tick(1);
			assertEquals(base + 3.0D, owner.method_26825(class_5134.field_23724), 1.0E-6D);
		}
		guard.method_31472();
		// Removing the active guard drops the bonus without a tick, even though the staying Type G
		// is still nearby.
		assertEquals(base, owner.method_26825(class_5134.field_23724), 1.0E-6D);
		staying.method_31472();
	}

	private static List<StardustEntity> stardustNear(LunarisEntity lunaris) {
		// Counts only living StardustEntity inside the Lunaris bounding box grown by 32 blocks on
		// every side.
		return BondTestSupport.overworld().method_8390(StardustEntity.class, lunaris.method_5829().method_1014(32.0D), StardustEntity::method_5805);
	}
}
