/*
 * Attaches four subcommands to a root builder supplied by the caller, each requiring permission
 * level 2. place_residue forces a residue near the player in the overworld. locate_residue reports
 * the saved centre nearest the caller. The last two change PortalResidueManager's chunk chance and
 * debug logging. Handlers return 1 when they acted and 0 otherwise, and that value becomes the
 * command result.
 */
package com.tordetro.bondcraft;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PortalResidueCommands {
    private PortalResidueCommands() {
    }

    public static LiteralArgumentBuilder<class_2168> appendCommands(LiteralArgumentBuilder<class_2168> root) {
        // place_residue takes the player from the source, so it fails for a console source. The
        // chance argument type limits values to 1 through 4096 before the handler runs.
        return root
                .then(class_2170.method_9247("place_residue")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> placeResidue(context.getSource().method_9207())))
                .then(class_2170.method_9247("locate_residue")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> locateResidue(context.getSource())))
                .then(class_2170.method_9247("set_residue_chance")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("chance", IntegerArgumentType.integer(1, 4096))
                                .executes(context -> setResidueChance(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "chance")
                                ))))
                .then(class_2170.method_9247("set_residue_debug")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                .executes(context -> setResidueDebug(
                                        context.getSource(),
                                        BoolArgumentType.getBool(context, "enabled")
                                ))));
    }

    /**
     * Placement is refused outside the overworld with a red message. The player's block position
     * is the origin handed to forcePlaceNear.
     */
    private static int placeResidue(class_3222 player) {
        class_3218 level = player.method_51469();
        if (level.method_27983() != class_1937.field_25179) {
            player.method_43496(class_2561.method_43471("message.bondcraft.portal_residue.overworld_only")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        PortalResiduePlacer.PlacementResult result = PortalResidueManager.forcePlaceNear(level, player.method_24515());

        // A failed placement reports the result's reject reason in red and returns 0.
        if (!result.placed()) {
            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.portal_residue.place_failed",
                    result.rejectReason()
            ).method_27692(class_124.field_1061));
            return 0;
        }

        player.method_43496(class_2561.method_43469(
                "message.bondcraft.portal_residue.placed",
                formatPos(result.center())
        ).method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Reads the centres saved for whatever world the source is in. Without an entity, such as from
     * the console, the world spawn is the origin. The nearest centre wins by squared distance, and
     * ties keep the earlier one. For example, from origin 0 64 0, centres at 10 64 0 and 0 64 -5
     * give 100 and 25, so the second is reported.
     */
    private static int locateResidue(class_2168 source) {
        class_3218 level = source.method_9225();
        List<class_2338> centers = PortalResidueSavedData.get(level).getCenters();
        if (centers.isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("message.bondcraft.portal_residue.not_placed")
                    .method_27692(class_124.field_1054), false);
            return 0;
        }

        class_2338 origin = source.method_9228() == null ? level.method_43126() : source.method_9228().method_24515();
        class_2338 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (class_2338 center : centers) {
            double distance = center.method_10262(origin);
            if (distance < nearestDistance) {
                nearest = center;
                nearestDistance = distance;
            }
        }

        // The lambda needs an effectively final variable, and nearest is reassigned in the loop,
        // hence this copy.
        class_2338 result = nearest;
        source.method_9226(() -> class_2561.method_43469("message.bondcraft.portal_residue.located", formatPos(result))
                .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * The feedback shows the value read back from the manager, not the argument, so it reflects
     * what is actually stored. Passing true also broadcasts the change to other operators.
     */
    private static int setResidueChance(class_2168 source, int chance) {
        PortalResidueManager.setChunkChanceForTesting(chance);
        source.method_9226(() -> class_2561.method_43469("message.bondcraft.portal_residue.chance", PortalResidueManager.getChunkChance())
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    private static int setResidueDebug(class_2168 source, boolean enabled) {
        // Like the chance command, this echoes the manager's current flag and broadcasts it to
        // operators.
        PortalResidueManager.setDebugLogsForTesting(enabled);
        source.method_9226(() -> class_2561.method_43469("message.bondcraft.portal_residue.debug", PortalResidueManager.isDebugLogsEnabled())
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Formats coordinates as space-separated "x y z", e.g. "120 64 -35", ready to paste into
     * another command.
     */
    private static String formatPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
