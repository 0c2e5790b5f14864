/*
 * Tests how village and wild mobs act as ticks pass. Each test joins a player at its own far x and
 * spawns mobs there. It then advances the clock and checks crop growth, a mob's position or a
 * player's air before discarding the mobs.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Crop care, villager life and Rain Golem pressure. */
class BondVillageLifeTest {
	@Test
	void standbyTypeCRobotGrowsOneNearbyCropEvery400Ticks() {
		class_3222 owner = BondTestSupport.survivor("combatFarmer", -34500.5);
		SmileRobotTypeCEntity standby = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_C, -34500.5, 64, 4.5);
		// A second Type C robot 20 blocks away, tamed but left in its normal mode, is the control.
		SmileRobotTypeCEntity normal = BondTestSupport.spawn(ModEntities.SMILE_ROBOT_TYPE_C, -34520.5, 64, 4.5);
		BondTestSupport.contract(owner, standby, ModItems.SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE);
		BondTestSupport.contract(owner, normal, ModItems.SMILE_ROBOT_TYPE_C_BOND_CERTIFICATE);
		standby.bondcraft$setBehaviorMode(BondBehaviorMode.STANDBY);
		// Each crop sits about 1.5 blocks from its robot. After 400 ticks only the standby robot's
		// crop must have its age property at 1, and the control's must still be at 0.
		class_2338 tended = new class_2338(-34499, 64, 6);
		class_2338 untended = new class_2338(-34519, 64, 6);
		BondTestSupport.overworld().method_8652(tended, class_2246.field_10293.method_9564(), 3);
		BondTestSupport.overworld().method_8652(untended, class_2246.field_10293.method_9564(), 3);
		BondTestSupport.tick(400);
		assertEquals(1, BondTestSupport.overworld().method_8320(tended).method_11654(class_2302.field_10835));
		assertEquals(0, BondTestSupport.overworld().method_8320(untended).method_11654(class_2302.field_10835));
		standby.method_31472();
		normal.method_31472();
	}

	@Test
	void eilIsInvulnerableAndTeleportedHomeWhenFar() {
		class_3222 visitor = BondTestSupport.survivor("combatEilVisitor", -34700.5);
		EilEntity eil = BondTestSupport.spawn(ModEntities.EIL, -34700.5, 64, 2.5);
		// The village centre is set about 100 blocks from where Eil stands.
		eil.setVillageCenter(new class_2338(-34600, 64, 0));
		float health = eil.method_6032();
		// A 50-point hit from the visitor must be refused and leave health unchanged. One tick
		// later Eil must be within 8 blocks of the centre on x.
		assertFalse(eil.method_5643(visitor.method_48923().method_48802(visitor), 50.0F));
		assertEquals(health, eil.method_6032());
		BondTestSupport.tick(1);
		assertTrue(Math.abs(eil.method_23317() + 34600.0D) < 8.0D);
		eil.method_31472();
	}

	@Test
	void nyanWalksBackToItsStallAndIsTeleportedWhenFar() {
		BondTestSupport.survivor("combatNyanVisitor", -34800.5);
		// The walker starts 10 blocks from its stall and must be within 5 blocks of it after 100
		// ticks. The far one starts 50 blocks away and must end within 8.
		NyanEntity walker = BondTestSupport.spawn(ModEntities.NYAN, -34810.5, 64, 0.5);
		walker.setVillageShopHome(new class_2338(-34800, 64, 0));
		NyanEntity far = BondTestSupport.spawn(ModEntities.NYAN, -34850.5, 64, 0.5);
		far.setVillageShopHome(new class_2338(-34800, 64, 5));
		BondTestSupport.tick(100);
		assertTrue(Math.abs(walker.method_23317() + 34800.0D) <= 5.0D);
		assertTrue(Math.abs(far.method_23317() + 34800.0D) < 8.0D);
		walker.method_31472();
		far.method_31472();
	}

	@Test
	void wildRainGolemCapsAirOfNearbySurvivalPlayerUntilItIsGone() {
		class_3222 diver = BondTestSupport.survivor("combatDiver", -34900.5);
		class_3222 outside = BondTestSupport.survivor("combatOutsideDiver", -34900.5);
		// The second player is moved 14 blocks from the golem while the diver stays 8 blocks from
		// it, so only the diver's air should change.
		outside.method_14251(BondTestSupport.overworld(), -34900.5, 64, 22.5, 0, 0);
		RainGolemEntity golem = BondTestSupport.spawn(ModEntities.RAIN_GOLEM, -34900.5, 64, 8.5);
		// Trace: after 40 ticks air is still 300. The 41st tick drops it to 290 and 40 more ticks
		// bring it to 280. A refill to 300 is pulled back to 280 within one tick, so the golem
		// caps air rather than only draining it.
		BondTestSupport.tick(40);
		assertEquals(300, diver.method_5669());
		BondTestSupport.tick(1);
		assertEquals(290, diver.method_5669());
		BondTestSupport.tick(40);
		assertEquals(280, diver.method_5669());
		assertEquals(300, outside.method_5669());
		diver.method_5855(300);
		BondTestSupport.tick(1);
		assertEquals(280, diver.method_5669());
		// Once the golem is discarded and 3 ticks pass, a refill to 300 must hold through the next
		// tick.
		golem.method_31472();
		BondTestSupport.tick(3);
		diver.method_5855(300);
		BondTestSupport.tick(1);
		assertEquals(300, diver.method_5669());
	}
}
