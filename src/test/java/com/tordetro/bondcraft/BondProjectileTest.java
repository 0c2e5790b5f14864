/*
 * Tests the Voodol skull projectile: a wild Voodol's attack on a survival player, passing through
 * its owner and allies, and its limited lifetime. Direct shots use fire, which spawns a skull
 * owned by the given Voodol at a chosen point, aimed along +z.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1294;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Projectiles. */
class BondProjectileTest {
	@Test
	void wildVoodolSkullHitsSurvivalPlayerAndBlindsIt() {
		class_3222 victim = BondTestSupport.survivor("combatSkullVictim", -32000.5);
		VoodolEntity voodol = BondTestSupport.spawn(ModEntities.VOODOL, -32000.5, 64, 8.5);
		// Waits up to 200 ticks for the effect rather than a fixed count, then checks both the
		// effect and the damage.
		for (int i = 0; i < 200 && !victim.method_6059(class_1294.field_5919); i++) {
			BondTestSupport.tick(1);
		}
		assertTrue(victim.method_6059(class_1294.field_5919));
		assertTrue(victim.method_6032() < 20.0F);
		voodol.method_31472();
	}

	@Test
	void skullPassesThroughOwnerAndAlliesAndVanishesOnHit() {
		class_3222 owner = BondTestSupport.survivor("combatSkullOwner", -32010.5);
		VoodolEntity voodol = BondTestSupport.spawn(ModEntities.VOODOL, -32010.5, 64, -2.5);
		BondTestSupport.contract(owner, voodol, ModItems.VOODOL_BOND_CERTIFICATE);
		MoldyEntity ally = BondTestSupport.spawn(ModEntities.MOLDY, -32010.5, 64, 2.5);
		BondTestSupport.contract(owner, ally, ModItems.MOLDY_BOND_CERTIFICATE);
		MoldyEntity wild = BondTestSupport.spawn(ModEntities.MOLDY, -32010.5, 64, 5.5);
		// Fired from z -1.0 along +z, the skull crosses the ally at z 2.5 without harm, strikes
		// the wild Moldy at 5.5 and is then removed.
		VoodolSkullProjectile skull = fire(voodol, -32010.5, 64.5, -1.0);
		BondTestSupport.tick(10);
		assertEquals(20.0F, owner.method_6032());
		assertEquals(ally.method_6063(), ally.method_6032());
		assertTrue(wild.method_6032() < wild.method_6063());
		assertTrue(wild.method_6059(class_1294.field_5919));
		assertTrue(skull.method_31481());
		voodol.method_31472();
		ally.method_31472();
		wild.method_31472();
	}

	@Test
	void skullVanishesAfterItsLifetime() {
		BondTestSupport.player();
		VoodolEntity voodol = BondTestSupport.spawn(ModEntities.VOODOL, -32020.5, 64, 0.5);
		VoodolSkullProjectile skull = new VoodolSkullProjectile(BondTestSupport.overworld(), voodol);
		skull.method_5814(-32020.5, 70, 0.5);
		skull.method_7485(0.0D, 1.0D, 0.0D, 1.0F, 0.0F);
		BondTestSupport.overworld().method_8649(skull);
		// Aimed straight up from y 70, the skull is still present after 79 ticks and gone after
		// 81, so its lifetime ends on the 80th or 81st tick.
		BondTestSupport.tick(79);
		assertFalse(skull.method_31481());
		BondTestSupport.tick(2);
		assertTrue(skull.method_31481());
		voodol.method_31472();
	}

	private static VoodolSkullProjectile fire(VoodolEntity owner, double x, double y, double z) {
		VoodolSkullProjectile skull = new VoodolSkullProjectile(BondTestSupport.overworld(), owner);
		skull.method_5814(x, y, z);
		skull.method_7485(0.0D, 0.0D, 1.0D, 1.0F, 0.0F);
		BondTestSupport.overworld().method_8649(skull);
		return skull;
	}
}
