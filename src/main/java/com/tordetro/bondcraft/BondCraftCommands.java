package com.tordetro.bondcraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/**
 * Registers BondCraft-specific commands.
 */
public final class BondCraftCommands {
    private BondCraftCommands() {
    }

    public static void register() {
        // Runs each time a command dispatcher is built, so a fresh root is created on every call.
        CommandRegistrationCallback.EVENT.register((CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment) -> {
            // Operator level 2 is required on each sub-command appended below. The root carries no
            // check, because BondCoinManager's coin commands for every player merge into it.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("bondcraft");

            // Sub-commands must be appended before dispatcher.register builds the node tree.
            StartingVillageManager.appendCommands(root);
            PortalResidueCommands.appendCommands(root);

            dispatcher.register(root);

            BondCraft.LOGGER.info("BondCraft commands registered: /bondcraft place_residue, /bondcraft locate_residue, /bondcraft set_residue_chance, /bondcraft set_residue_debug");
        });
    }
}
