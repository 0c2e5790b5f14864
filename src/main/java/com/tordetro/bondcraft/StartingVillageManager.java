/*
 * Places the BondCraft starting village once per server run and keeps village-related behaviour
 * running afterwards. register clears the static flags and counters at server start. Each
 * end-of-tick then runs placement, initial-player teleport and night effects, in that order. The
 * static fields are shared by those tick handlers and by the admin commands added in
 * appendCommands, so a reset or manual placement changes what the next tick does. Placement waits
 * until the start spawn is processed, then reuses saved data, then tries to recover a village
 * already in the world, and only then builds a new one.
 */
package com.tordetro.bondcraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * BondCraft の開始村とセーブデータ処理を担う。
 *
 * <p>{@link #register()} が呼ばれるとサーバーライフサイクルと TICK イベントに接続し、
 * サーバー起動直後の遅延生成と夜間の演出処理を実行する。
 * {@link #appendCommands(LiteralArgumentBuilder)} は開始村関連のコマンドを
 * Brigadier のコマンドツリーへ追加する。</p>
 */
public final class StartingVillageManager {
    /**
     * Tick intervals: 40 ticks is two seconds, and 20 * 60 = 1200 ticks is one minute at 20 ticks
     * per second.
     */
    private static final int NIGHT_AMBIENCE_INTERVAL_TICKS = 40;
    private static final int NIGHT_DISTANT_SPAWN_INTERVAL_TICKS = 20 * 60;
    private static final float NIGHT_DISTANT_SPAWN_CHANCE = 0.16F;
    /**
     * The portal remnant effect is drawn 24 blocks toward negative Z from the village center.
     */
    private static final int PORTAL_REMNANT_OFFSET_Z = -24;
    /**
     * Wisp distances: a ring radius of 46 to 64 inclusive, a keep-out compared as squared distance
     * (38 * 38 = 1444), and a box of half-width 80 around the center for counting wisps already
     * present.
     */
    private static final int DISTANT_SPAWN_MIN_RADIUS = 46;
    private static final int DISTANT_SPAWN_MAX_RADIUS = 64;
    private static final int DISTANT_SPAWN_KEEP_OUT_RADIUS = 38;
    private static final double DISTANT_WISP_LIMIT_RADIUS = 80.0D;
    private static final int DISTANT_WISP_MAX_NEARBY = 1;
    /**
     * Search distance used when looking for an existing village around the start spawn.
     */
    private static final int EXISTING_BONDCRAFT_VILLAGE_SEARCH_RADIUS = 768;

    /**
     * Becomes true once startup placement has finished deciding for this server run, which stops
     * tryPlaceOnce from running again until the next SERVER_STARTING.
     */
    private static boolean checkedThisServer;
    /**
     * Gate for initial-player teleports; it is set from saved data or a successful placement and
     * cleared by the reset command.
     */
    private static boolean villageGenerated;
    /**
     * These counters only advance on ticks where night effects run, so they carry over from one
     * night to the next instead of restarting each evening.
     */
    private static int nightAmbienceTickCounter;
    private static int nightDistantSpawnTickCounter;

    private StartingVillageManager() {}

    public static void register() {
        // Static state outlives a server stop in the same process, so it is cleared before each
        // start.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            checkedThisServer = false;
            villageGenerated = false;
            nightAmbienceTickCounter = 0;
            nightDistantSpawnTickCounter = 0;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Order matters here: placement may set villageGenerated during this same tick, which
            // lets the teleport step act at once.
            tryPlaceOnce(server);
            tryTeleportInitialPlayersAfterVillage(server);
            tickNightAmbience(server);
        });
    }

    /**
     * Every subcommand requires permission level 2. Three of them delegate to
     * StartingSpawnManager, and two take the player from the command source via method_9207.
     */
    public static LiteralArgumentBuilder<class_2168> appendCommands(LiteralArgumentBuilder<class_2168> root) {
        return root
                .then(class_2170.method_9247("place_starting_village")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> placeStartingVillage(context.getSource().method_9207())))
                .then(class_2170.method_9247("locate_starting_village")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> locateStartingVillage(context.getSource())))
                .then(class_2170.method_9247("reset_starting_village")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> resetStartingVillage(context.getSource())))
                .then(class_2170.method_9247("locate_start_spawn")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> StartingSpawnManager.locateStartSpawn(context.getSource())))
                .then(class_2170.method_9247("reset_start_spawn")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> StartingSpawnManager.resetStartSpawn(context.getSource())))
                .then(class_2170.method_9247("set_start_spawn_here")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> StartingSpawnManager.setStartSpawnHere(context.getSource().method_9207())));
    }

    private static void tryPlaceOnce(MinecraftServer server) {
        if (checkedThisServer) {
            return;
        }

        class_3218 level = server.method_3847(class_1937.field_25179);
        if (level == null) {
            checkedThisServer = true;
            return;
        }

        StartingSpawnManager.StartSpawnEnsureResult spawnResult = StartingSpawnManager.ensureInitialSpawn(level);
        // Any result other than PROCESSED returns without setting checkedThisServer, so the whole
        // attempt is repeated on the next tick.
        if (spawnResult != StartingSpawnManager.StartSpawnEnsureResult.PROCESSED) {
            return;
        }

        // From here on, the method finishes at most once per server run, whatever the outcome
        // below.
        checkedThisServer = true;

        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        if (data.isPlaced()) {
            // Saved data can be marked placed without a center; in that case the teleport gate
            // stays closed.
            villageGenerated = data.getCenterPos() != null;
            if (villageGenerated) {
                StartingSpawnManager.ensureStartingVillageWorldSpawn(level, data.getCenterPos());
            }
            StartingVillageNpcSpawner.spawnEilIfMissing(level, data.getCenterPos());
            StartingVillageMonsterProtection.removeUnsafeMobsInsideVillage(level);
            return;
        }

        class_2338 startSpawn = StartingSpawnManager.getStartSpawn(level);
        // Checking world entities for an existing village before placing keeps a lost or reset
        // save from producing a second village.
        if (startSpawn != null) {
            Optional<class_2338> existingCenter =
                    StartingVillageNpcSpawner.findExistingVillageCenter(level, startSpawn, EXISTING_BONDCRAFT_VILLAGE_SEARCH_RADIUS);
            if (existingCenter.isPresent()) {
                data.markPlaced(existingCenter.get());
                // 判定できた時点で即時保存する
                persistStartingVillageData(level);
                villageGenerated = true;
                StartingSpawnManager.ensureStartingVillageWorldSpawn(level, existingCenter.get());
                StartingVillageNpcSpawner.spawnEilIfMissing(level, existingCenter.get());
                StartingVillageMonsterProtection.removeUnsafeMobsInsideVillage(level);
                BondCraft.LOGGER.warn(
                        "Recovered existing starting village at {} from world entities; skipped new placement.",
                        formatPos(existingCenter.get())
                );
                return;
            }
        }

        // If the result is not to be saved, checkedThisServer still stays true, so no retry
        // happens until the server restarts.
        StartingVillagePlacer.PlacementResult result = StartingVillagePlacer.placeNearBondCraftStart(level, false);
        if (result.shouldSavePlacement()) {
            data.markPlaced(result.center());
            persistStartingVillageData(level);
            villageGenerated = true;
            StartingSpawnManager.ensureStartingVillageWorldSpawn(level, result.center());
            StartingVillageMonsterProtection.removeUnsafeMobsInsideVillage(level);
            BondCraft.LOGGER.info("Placed starting village at {}", formatPos(result.center()));
        } else {
            villageGenerated = false;
            BondCraft.LOGGER.info("Skipped starting village placement: {}", result.status());
        }
    }

    private static void tryTeleportInitialPlayersAfterVillage(MinecraftServer server) {
        class_3218 level = server.method_3847(class_1937.field_25179);
        if (level == null) {
            return;
        }

        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        // This runs every tick; StartingSpawnManager decides for each player whether a teleport is
        // still due.
        if (!villageGenerated || !data.isPlaced() || data.getCenterPos() == null) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            StartingSpawnManager.tryTeleportInitialPlayerAfterVillage(player, level, data.getCenterPos());
        }
    }

    private static int placeStartingVillage(class_3222 player) {
        class_3218 level = player.method_51469();
        // Places around the command player's block position and passes true where the startup path
        // passes false. The result is then saved and applied the same way as at startup.
        StartingVillagePlacer.PlacementResult result = StartingVillagePlacer.placeNear(level, player.method_24515(), true);
        if (result.shouldSavePlacement()) {
            StartingVillageSavedData.get(level).markPlaced(result.center());
            persistStartingVillageData(level);
            villageGenerated = true;
            StartingSpawnManager.ensureStartingVillageWorldSpawn(level, result.center());
            StartingVillageMonsterProtection.removeUnsafeMobsInsideVillage(level);
            player.method_43496(
                    class_2561.method_43469(
                            "message.bondcraft.starting_village.placed",
                            formatPos(result.center())
                    ).method_27692(class_124.field_1060)
            );
            // Brigadier result: 1 on success, 0 on failure.
            return 1;
        }

        // MISSING_STRUCTURE gets a different formatting from the other failure statuses.
        player.method_43496(
                class_2561.method_43469("message.bondcraft.starting_village.place_failed", result.status())
                        .method_27692(result.status() == StartingVillagePlacer.Status.MISSING_STRUCTURE ? class_124.field_1054 : class_124.field_1061)
        );
        return 0;
    }

    private static int locateStartingVillage(class_2168 source) {
        class_3218 level = source.method_9225();
        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        // Reports not placed both when the flag is off and when the flag is set but no center is
        // stored.
        if (!data.isPlaced() || data.getCenterPos() == null) {
            source.method_9226(
                    () -> class_2561.method_43471("message.bondcraft.starting_village.not_placed").method_27692(class_124.field_1054),
                    false
            );
            return 0;
        }

        class_2338 center = data.getCenterPos();
        source.method_9226(
                () -> class_2561.method_43469("message.bondcraft.starting_village.located", formatPos(center)).method_27692(class_124.field_1060),
                false
        );
        return 1;
    }

    private static int resetStartingVillage(class_2168 source) {
        class_3218 level = source.method_9225();
        // Clears the saved data and the teleport gate but leaves checkedThisServer set, so
        // automatic placement does not run again until the next server start. The cleared data is
        // not written to disk here.
        StartingVillageSavedData.get(level).reset();
        villageGenerated = false;
        source.method_9226(
                () -> class_2561.method_43471("message.bondcraft.starting_village.reset").method_27692(class_124.field_1054),
                false
        );
        return 1;
    }

    private static void tickNightAmbience(MinecraftServer server) {
        class_3218 level = server.method_3847(class_1937.field_25179);
        // Only ticks on which the level reports night (method_23886) count toward either interval.
        if (level == null || !level.method_23886()) {
            return;
        }

        StartingVillageSavedData data = StartingVillageSavedData.get(level);
        if (!data.isPlaced() || data.getCenterPos() == null) {
            return;
        }

        // Example: a counter at 39 reaches 40 on this tick, which emits one particle and restarts
        // the counter from 0.
        nightAmbienceTickCounter++;
        if (nightAmbienceTickCounter >= NIGHT_AMBIENCE_INTERVAL_TICKS) {
            nightAmbienceTickCounter = 0;
            spawnPortalRemnantParticles(level, data.getCenterPos());
        }

        nightDistantSpawnTickCounter++;
        if (nightDistantSpawnTickCounter >= NIGHT_DISTANT_SPAWN_INTERVAL_TICKS) {
            nightDistantSpawnTickCounter = 0;
            trySpawnDistantNightWisp(level, data.getCenterPos());
        }
    }

    private static void spawnPortalRemnantParticles(class_3218 level, class_2338 villageCenter) {
        class_5819 random = level.field_9229;
        class_2338 portalPos = villageCenter.method_10069(0, 0, PORTAL_REMNANT_OFFSET_Z);
        // A jitter of (r - 0.5) * 1.6 keeps x and z within 0.8 of the block center, and y lands
        // between 0.3 and 0.58 above the block.
        double x = portalPos.method_10263() + 0.5D + (random.method_43058() - 0.5D) * 1.6D;
        double y = portalPos.method_10264() + 0.3D + random.method_43058() * 0.28D;
        double z = portalPos.method_10260() + 0.5D + (random.method_43058() - 0.5D) * 1.6D;

        // Emits a single particle with a small spread and zero speed.
        level.method_14199(
                class_2398.field_23190,
                x,
                y,
                z,
                1,
                0.03D,
                0.02D,
                0.03D,
                0.0D
        );
    }

    private static void trySpawnDistantNightWisp(class_3218 level, class_2338 villageCenter) {
        class_5819 random = level.field_9229;
        // Continues only when nextFloat is below 0.16. With one check per night minute, that
        // averages one try every 6.25 minutes of night.
        if (random.method_43057() >= NIGHT_DISTANT_SPAWN_CHANCE) {
            return;
        }

        // Counts living wisps in the box around the center; with a maximum of 1, any living wisp
        // there blocks a new spawn.
        int nearbyWisps = level.method_8390(
                RiftWispEntity.class,
                new class_238(villageCenter).method_1014(DISTANT_WISP_LIMIT_RADIUS),
                class_1309::method_5805
        ).size();
        if (nearbyWisps >= DISTANT_WISP_MAX_NEARBY) {
            return;
        }

        // Up to eight random points are tried, and the method stops after the first successful
        // spawn.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.method_43058() * Math.PI * 2.0D;
            // nextInt(64 - 46 + 1) yields 0 to 18, so the radius ranges from 46 to 64.
            int radius = DISTANT_SPAWN_MIN_RADIUS + random.method_43048(DISTANT_SPAWN_MAX_RADIUS - DISTANT_SPAWN_MIN_RADIUS + 1);
            int x = (int) Math.floor(villageCenter.method_10263() + Math.cos(angle) * radius);
            int z = (int) Math.floor(villageCenter.method_10260() + Math.sin(angle) * radius);

            // The Y value comes from the heightmap for that column, so the distance check and the
            // spawn both use the surface position.
            class_2338 spawnPos = level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
            if (spawnPos.method_10262(villageCenter) < DISTANT_SPAWN_KEEP_OUT_RADIUS * DISTANT_SPAWN_KEEP_OUT_RADIUS) {
                continue;
            }
            if (!isValidDistantNightSpawnPosition(level, spawnPos)) {
                continue;
            }

            RiftWispEntity wisp = ModEntities.RIFT_WISP.method_5883(level);
            // A null entity from the type ends all remaining attempts instead of moving to the
            // next one.
            if (wisp == null) {
                return;
            }

            wisp.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D,
                    random.method_43057() * 360.0F, 0.0F);
            // The wisp is added only if its space at the chosen spot is free; otherwise the next
            // attempt is tried.
            if (level.method_17892(wisp)) {
                level.method_8649(wisp);
                return;
            }
        }
    }

    private static boolean isValidDistantNightSpawnPosition(class_3218 level, class_2338 spawnPos) {
        // Both the entity's own spawn rule and the block under its feet must pass, and that block
        // must be one of the four listed.
        class_2680 belowState = level.method_8320(spawnPos.method_10074());
        return RiftWispEntity.canSpawn(ModEntities.RIFT_WISP, level, class_3730.field_16459, spawnPos, level.field_9229)
                && (belowState.method_27852(class_2246.field_10219)
                || belowState.method_27852(class_2246.field_10566)
                || belowState.method_27852(class_2246.field_10253)
                || belowState.method_27852(class_2246.field_10520));
    }

    private static String formatPos(class_2338 pos) {
        // Example: (12, 64, -30) becomes "12 64 -30".
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    private static void persistStartingVillageData(class_3218 level) {
        // Writes the saved-data storage of the server's overworld to disk now, so the placement is
        // recorded without waiting for a regular save.
        level.method_8503().method_30002().method_17983().method_125();
    }
}
