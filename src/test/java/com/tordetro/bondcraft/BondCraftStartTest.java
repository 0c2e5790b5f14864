/*
 * Starts the game with Game.start and checks that the mod's initializer ran: registry lookups
 * under BondCraft.MOD_ID return the mod's entity, item and effect entries with the expected
 * groups, attributes and categories, and the /bondcraft coin command answers. All checks run in
 * one test after a single start.
 */
package com.tordetro.bondcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_155;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import standin.launcher.Game;

/** Started through the launcher's path, the mod registers its content, receivers and commands. */
class BondCraftStartTest {
	@Test
	void onInitializeRegistersContentAndCommands() {
		Game.start();
		assertFalse(class_155.field_25135);

		class_1299<?> lithragon = class_7923.field_41177.method_10223(new class_2960(BondCraft.MOD_ID, "lithragon"));
		assertEquals(ModEntities.LITHRAGON, lithragon);
		assertEquals(class_1311.field_6294, lithragon.method_5891());
		// A non-null result shows default attributes were registered for this entity type.
		assertNotNull(FabricDefaultAttributeRegistry.get(lithragon));
		assertEquals(class_1311.field_17715, ModEntities.VOLDIS_CURSE_PROJECTILE.method_5891());

		class_1792 healSpray = class_7923.field_41178.method_10223(new class_2960(BondCraft.MOD_ID, "heal_spray"));
		assertInstanceOf(HealSprayItem.class, healSpray);
		// The effect registered as corruption must report category field_18272.
		assertEquals(class_4081.field_18272, class_7923.field_41174.method_10223(new class_2960(BondCraft.MOD_ID, "corruption")).method_18792());

		// The reply must be one line with a whole-number coin count and a trailing newline.
		assertTrue(Game.runCommand("/bondcraft coin").matches("(?s)Player has \\d+ coins\\.\n"));
	}
}
