/*
 * Checks the bonuses that tamed mobs owned by the same player give each other. Each test joins its
 * own owner at a separate far x, spawns and contracts the mobs there, compares a value with and
 * without the bond, and discards the mobs at the end.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

/** Type synergies. */
class BondTypeSynergyTest {
	@Test
	void twoMachinesGiveEachOtherKnockbackResistance() {
		class_3222 owner = BondTestSupport.survivor("combatMachineOwner", -34000.5);
		SmileRobotType1Entity first = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE1, -34000.5, 64, 2.5);
		SmileRobotType1Entity second = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE1, -34001.5, 64, 2.5);
		BondTestSupport.contract(owner, first, ModItems.SMILE_ROBOT_TYPE1_CONTRACT_ITEM);
		BondTestSupport.contract(owner, second, ModItems.SMILE_ROBOT_TYPE1_CONTRACT_ITEM);
		// The attribute's base value is read before any tick, so the check on the full value sees
		// only what the bond adds: base plus 0.08 on both robots after 41 ticks.
		double base = first.method_5996(class_5134.field_23718).method_6201();
		BondTestSupport.tick(41);
		assertEquals(base + 0.08D, first.method_26825(class_5134.field_23718), 1.0E-6D);
		assertEquals(base + 0.08D, second.method_26825(class_5134.field_23718), 1.0E-6D);
		first.method_31472();
		second.method_31472();
	}

	@Test
	void oneMachineAloneGetsNoSynergy() {
		class_3222 owner = BondTestSupport.survivor("combatLoneMachineOwner", -34010.5);
		BreakGearEntity gear = BondTestSupport.spawn(ModEntities.BREAK_GEAR, -34010.5, 64, 2.5);
		BondTestSupport.contract(owner, gear, ModItems.BREAK_GEAR_BOND_CERTIFICATE);
		// With a single machine the full current value is the baseline, and it must stay the same
		// over the same 41 ticks.
		double base = gear.method_26825(class_5134.field_23718);
		BondTestSupport.tick(41);
		// Taming is asserted so that an unchanged value cannot come from a failed contract.
		assertTrue(gear.bondcraft$isTamed());
		assertEquals(base, gear.method_26825(class_5134.field_23718), 1.0E-6D);
		gear.method_31472();
	}

	@Test
	void spiritSynergyRaisesHealingOfSpiritAllies() {
		class_3222 owner = BondTestSupport.survivor("combatSpiritOwner", -34020.5);
		RaizEntity raiz = BondTestSupport.spawn(ModEntities.RAIZ, -34020.5, 64, 2.5);
		SylphoraEntity sylphora = BondTestSupport.spawn(ModEntities.SYLPHORA, -34021.5, 64, 2.5);
		BondTestSupport.contract(owner, raiz, ModItems.RAIZ_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, sylphora, ModItems.SYLPHORA_BOND_CERTIFICATE);
		// Health 5 plus a heal of 5 must end at 10.4, so the heal is raised by 8% (5 x 1.08 =
		// 5.4). No tick runs first, so the bonus is already in place once both contracts are made.
		raiz.method_6033(5.0F);
		raiz.method_6025(5.0F);
		assertEquals(10.4F, raiz.method_6032(), 1.0E-4F);
		raiz.method_31472();
		sylphora.method_31472();
	}

	@Test
	void insectSynergyLengthensPoisonFromSpindra() {
		class_3222 owner = BondTestSupport.survivor("combatInsectOwner", -34030.5);
		class_3222 stranger = BondTestSupport.survivor("combatInsectStranger", -34030.5);
		SpindraEntity spindra = BondTestSupport.spawn(ModEntities.SPINDRA, -34030.5, 64, 2.5);
		MoldyEntity moldy = BondTestSupport.spawn(ModEntities.MOLDY, -34031.5, 64, 2.5);
		BondTestSupport.contract(owner, spindra, ModItems.SPINDRA_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, moldy, ModItems.MOLDY_BOND_CERTIFICATE);
		// The stranger is a player outside the bond. After its method_7324 call on spindra, it
		// must carry the effect with 69 ticks left.
		stranger.method_7324(spindra);
		assertEquals(69, stranger.method_6112(class_1294.field_5899).method_5584());
		spindra.method_31472();
		moldy.method_31472();
	}
}
