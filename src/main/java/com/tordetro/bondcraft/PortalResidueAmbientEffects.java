/*
 * Overworld-only ambient particles around portal residue centres. A listener runs tick at the end
 * of each overworld tick, and tick acts only when the game time is a multiple of the day or night
 * interval. It then walks the saved centres, skipping those in unloaded chunks or with no
 * non-spectator player nearby, and spawns a few dust and trace particles. Each pulse is capped
 * both by how many residues show effects and by the total particle count.
 */
package com.tordetro.bondcraft;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

import org.joml.Vector3f;

public final class PortalResidueAmbientEffects {
    /**
     * Purple dust colour given as RGB fractions, with particle scale 0.45.
     */
    private static final class_2390 FAINT_PURPLE_DUST = new class_2390(new Vector3f(0.45F, 0.12F, 0.85F), 0.45F);

    private static final int DAY_INTERVAL_TICKS = 160;
    private static final int NIGHT_INTERVAL_TICKS = 80;
    private static final int PLAYER_VISIBLE_RADIUS = 44;
    private static final int MAX_ACTIVE_RESIDUES_PER_PULSE = 3;
    private static final int MAX_PARTICLES_PER_PULSE = 6;

    private PortalResidueAmbientEffects() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            if (level.method_27983() == class_1937.field_25179) {
                tick(level);
            }
        });
        BondCraft.LOGGER.info("PortalResidue ambient particles registered");
    }

    private static void tick(class_3218 level) {
        // Night pulses every 80 ticks, day every 160. At game time 240 only 80 divides evenly, so
        // that tick pulses only at night.
        int interval = level.method_23886() ? NIGHT_INTERVAL_TICKS : DAY_INTERVAL_TICKS;
        if (level.method_8510() % interval != 0L) {
            return;
        }

        List<class_2338> centers = PortalResidueSavedData.get(level).getCenters();
        if (centers.isEmpty()) {
            return;
        }

        class_5819 random = level.field_9229;
        int activeResidues = 0;
        int particles = 0;
        for (class_2338 center : centers) {
            // The pulse stops once 3 residues have shown effects or 6 particles exist. Centres
            // earlier in the list take priority, and the rest get nothing this pulse.
            if (activeResidues >= MAX_ACTIVE_RESIDUES_PER_PULSE || particles >= MAX_PARTICLES_PER_PULSE) {
                return;
            }
            // Shifting block x and z right by 4 gives chunk coordinates, e.g. x -17 becomes chunk
            // -2. Unloaded chunks are skipped without loading them.
            if (!level.method_14178().method_12123(center.method_10263() >> 4, center.method_10260() >> 4)) {
                continue;
            }
            if (!hasNearbyPlayer(level, center)) {
                continue;
            }

            activeResidues++;
            // At night the count is 1, plus 0 or 1 from nextInt(2), plus 1 with 18% chance, giving
            // 1 to 3. By day it is 1, plus 1 with 22% chance.
            int count = level.method_23886()
                    ? 1 + random.method_43048(2) + (random.method_43057() < 0.18F ? 1 : 0)
                    : 1 + (random.method_43057() < 0.22F ? 1 : 0);
            // The loop also honours the global cap, so a residue can get fewer particles than
            // count.
            for (int i = 0; i < count && particles < MAX_PARTICLES_PER_PULSE; i++) {
                spawnFaintPurpleDust(level, center, random);
                particles++;
            }

            // Only at night, and only while the cap allows, there is a 16% chance of one extra
            // portal trace particle, which counts toward the cap.
            if (level.method_23886() && particles < MAX_PARTICLES_PER_PULSE && random.method_43057() < 0.16F) {
                spawnTinyPortalTrace(level, center, random);
                particles++;
            }
        }
    }

    /**
     * Checks horizontal distance only, so height is ignored. Squared values are compared, e.g.
     * radius 44 against 1936. Spectators never count.
     */
    private static boolean hasNearbyPlayer(class_3218 level, class_2338 center) {
        int radiusSqr = PLAYER_VISIBLE_RADIUS * PLAYER_VISIBLE_RADIUS;
        for (class_3222 player : level.method_18456()) {
            if (player.method_7325()) {
                continue;
            }

            double dx = player.method_23317() - (center.method_10263() + 0.5);
            double dz = player.method_23321() - (center.method_10260() + 0.5);
            if (dx * dx + dz * dz <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scatters up to 0.9 blocks either side of the block centre, and 0.12 to 0.54 above the
     * block's base. One particle is spawned with small spread and zero speed.
     */
    private static void spawnFaintPurpleDust(class_3218 level, class_2338 center, class_5819 random) {
        double x = center.method_10263() + 0.5 + (random.method_43058() - 0.5) * 1.8;
        double y = center.method_10264() + 0.12 + random.method_43058() * 0.42;
        double z = center.method_10260() + 0.5 + (random.method_43058() - 0.5) * 1.8;
        level.method_14199(FAINT_PURPLE_DUST, x, y, z, 1, 0.015, 0.018, 0.015, 0.0);
    }

    /**
     * Tighter spread than the dust: 0.6 either side horizontally and 0.18 to 0.48 in height.
     */
    private static void spawnTinyPortalTrace(class_3218 level, class_2338 center, class_5819 random) {
        double x = center.method_10263() + 0.5 + (random.method_43058() - 0.5) * 1.2;
        double y = center.method_10264() + 0.18 + random.method_43058() * 0.3;
        double z = center.method_10260() + 0.5 + (random.method_43058() - 0.5) * 1.2;
        level.method_14199(class_2398.field_23190, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
    }
}
