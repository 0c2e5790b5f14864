/*
 * Keeps a dead player's party allies from being lost and brings them back near the player after
 * respawn. On the player's death, each party slot's loaded ally is suppressed, saved as reserved
 * data, flagged as safe-respawn pending and discarded, while allies that exist only as reserved
 * data are just flagged. When that player respawns after death, the owner marked at death gets a
 * queue of its reserved allies. The end-of-tick handler then restores them one attempt at a time,
 * spacing attempts with one shared gap and moving failed entries to the back of their queue with a
 * retry delay. The three static fields are private and are read or written only from these
 * registered event handlers.
 */
package com.tordetro.bondcraft;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4970;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public final class BondSafeRespawnManager {
    /**
     * Minimum number of game ticks between any two placement attempts, across all owners; it is
     * set after both successes and failures.
     */
    private static final int PLACEMENT_GAP_TICKS = 15;
    /**
     * Delay added to an entry's next try after a failed placement; e.g. a failure at tick 1000
     * makes that ally eligible again at tick 1060.
     */
    private static final int WAIT_RETRY_TICKS = 60;
    /**
     * Blocks searched below and above the player's block for each horizontal candidate, giving
     * nine heights from -4 to +4.
     */
    private static final int MAX_VERTICAL_SEARCH = 4;

    /**
     * Per-owner FIFO of allies waiting to be placed; an owner's entry is removed once its queue
     * drains.
     */
    private static final Map<UUID, Queue<RespawnEntry>> QUEUES = new HashMap<>();
    /**
     * Owners who died with at least one ally saved or reserved; the next respawn event consumes
     * the mark, so only deaths that reserved something produce a queue.
     */
    private static final Set<UUID> DEATH_PENDING_OWNERS = new HashSet<>();
    /**
     * Game tick before which tick() makes no attempt at all, compared against the time tick()
     * reads from the server.
     */
    private static long nextPlacementTick = 0L;

    private BondSafeRespawnManager() {
    }

    /**
     * Adds the death, respawn and end-of-tick listeners; call once at startup, since each further
     * call adds another set and doubles the handling.
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                preparePartyForRespawn(player);
            }
        });
        // Only respawns with alive false queue allies, and even then only if the death handler
        // marked the owner.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            if (!alive) {
                queuePartyRespawn(newPlayer);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(BondSafeRespawnManager::tick);
    }

    /**
     * For each non-null party slot, a loaded ally owned by the player is suppressed, stored as
     * reserved data and flagged pending before it is discarded, so the snapshot is taken while the
     * entity still exists. If no loaded ally matches but reserved data already exists, only the
     * pending flag is set. Slots with neither stay untouched.
     */
    private static void preparePartyForRespawn(class_3222 player) {
        class_3218 level = player.method_51469();
        UUID ownerUuid = player.method_5667();
        BondPartySavedData data = BondPartySavedData.get(level);
        boolean queuedAny = false;

        for (UUID allyId : data.getPartySlots(ownerUuid)) {
            if (allyId == null) {
                continue;
            }

            boolean pending = false;
            class_1309 liveAlly = findOwnedAlly(level, ownerUuid, allyId);
            if (liveAlly != null) {
                BondDownSuppression.suppress(liveAlly, "safe_respawn");
                data.saveReservedAlly(ownerUuid, liveAlly);
                data.setSafeRespawnPending(ownerUuid, allyId, true);
                // Discarding last keeps the ally from existing twice once the reserved copy is
                // restored.
                discardForRespawn(liveAlly);
                pending = true;
            } else if (data.getReservedAlly(level, ownerUuid, allyId) != null) {
                data.setSafeRespawnPending(ownerUuid, allyId, true);
                pending = true;
            }

            queuedAny |= pending;
        }

        // Only owners with something to restore are marked, so respawn handling for anyone else
        // returns early.
        if (queuedAny) {
            DEATH_PENDING_OWNERS.add(ownerUuid);
        }
    }

    /**
     * Consumes the death mark with remove, so a second respawn without a new death does nothing.
     * The queue is rebuilt from reserved data in slot order and replaces any queue the owner still
     * had, while an empty result leaves an existing queue in place.
     */
    private static void queuePartyRespawn(class_3222 player) {
        UUID ownerUuid = player.method_5667();
        if (!DEATH_PENDING_OWNERS.remove(ownerUuid)) {
            return;
        }

        BondPartySavedData data = BondPartySavedData.get(player.method_51469());
        Queue<RespawnEntry> queue = new ArrayDeque<>();
        for (UUID allyId : data.getPartySlots(ownerUuid)) {
            if (allyId != null && data.getReservedAlly(player.method_51469(), ownerUuid, allyId) != null) {
                // nextTryTick 0 makes the entry eligible on the first tick that clears the global
                // gap.
                queue.add(new RespawnEntry(ownerUuid, allyId, 0L));
                data.setSafeRespawnPending(ownerUuid, allyId, true);
            }
        }

        if (!queue.isEmpty()) {
            QUEUES.put(ownerUuid, queue);
        }
    }

    /**
     * Runs every server tick but makes at most one placement attempt per call, for the first
     * eligible head entry found in HashMap iteration order, so owners are not served in a fixed
     * order. Queues of offline players are kept untouched, and empty queues are pruned as they are
     * met.
     */
    private static void tick(MinecraftServer server) {
        if (QUEUES.isEmpty()) {
            return;
        }

        long now = server.method_30002().method_8510();
        if (now < nextPlacementTick) {
            return;
        }

        // Iterates a copy so entries can be removed from QUEUES inside the loop without a
        // ConcurrentModificationException.
        for (Map.Entry<UUID, Queue<RespawnEntry>> queueEntry : new HashMap<>(QUEUES).entrySet()) {
            class_3222 player = server.method_3760().method_14602(queueEntry.getKey());
            Queue<RespawnEntry> queue = queueEntry.getValue();
            if (player == null || queue.isEmpty()) {
                if (queue.isEmpty()) {
                    QUEUES.remove(queueEntry.getKey());
                }
                continue;
            }

            RespawnEntry entry = queue.peek();
            // Only the head is checked: a head still waiting holds back the rest of that owner's
            // queue until its retry tick, and the loop moves on to the next owner.
            if (entry.nextTryTick() > now) {
                continue;
            }

            PlacementResult result = tryPlace(player, entry.allyId());
            if (result.ok()) {
                queue.poll();
                BondPartySavedData.get(player.method_51469()).setSafeRespawnPending(player.method_5667(), entry.allyId(), false);
                nextPlacementTick = now + PLACEMENT_GAP_TICKS;
                if (queue.isEmpty()) {
                    QUEUES.remove(queueEntry.getKey());
                }
            } else {
                // A failed entry moves to the tail with nextTryTick now + 60, so the owner's other
                // allies are tried first; e.g. allies A, B with A failing at tick 500 become B,
                // A(560). Retries have no limit, so the ally stays queued until it is placed or
                // the queue is replaced.
                queue.poll();
                queue.add(new RespawnEntry(entry.ownerUuid(), entry.allyId(), now + WAIT_RETRY_TICKS));
                nextPlacementTick = now + PLACEMENT_GAP_TICKS;
            }
            // Returning after one attempt, together with the gap set above, allows one attempt per
            // 15 ticks across all owners.
            return;
        }
    }

    /**
     * An owned ally already loaded in any world counts as placed, so nothing is duplicated.
     * Otherwise the EntityNbt compound from the reserved data is stripped by
     * sanitizeEntityNbtForRestore and loaded into a new entity, which must be both living and
     * BondTameable. Owner, ally id and saved stats are applied and dimensions reset before the
     * position search, because SpawnSize reads the entity's current size. Failure reasons are not
     * read by tick().
     */
    private static PlacementResult tryPlace(class_3222 player, UUID allyId) {
        class_3218 level = player.method_51469();
        if (findOwnedAlly(level, player.method_5667(), allyId) != null) {
            return PlacementResult.successResult();
        }

        class_2487 savedEntity = BondPartySavedData.get(level).getReservedAlly(level, player.method_5667(), allyId);
        if (savedEntity == null || !savedEntity.method_10545("EntityNbt")) {
            return PlacementResult.fail("missing_ally_data");
        }

        class_1297 spawned = class_1299.method_17842(sanitizeEntityNbtForRestore(savedEntity.method_10562("EntityNbt").method_10553()), level, loadedEntity -> loadedEntity);
        if (!(spawned instanceof class_1309 ally) || !(spawned instanceof BondTameable tameableAlly)) {
            return PlacementResult.fail("invalid_entity");
        }

        tameableAlly.bondcraft$setOwnerUuid(player.method_5667());
        if (spawned instanceof BondAllyIdentity identity) {
            identity.bondcraft$setAllyId(allyId);
        }
        applySavedAllyState(player, ally, savedEntity);
        BondEntityDimensions.reset(ally, "safe_respawn_before_place");

        SpawnSize size = SpawnSize.of(ally);
        Optional<class_2338> safePos = findSafeSpawnPos(level, player, ally, size);
        if (safePos.isEmpty()) {
            return PlacementResult.fail("no_safe_space");
        }

        class_2338 pos = safePos.get();
        // Centers the ally on the chosen block at x + 0.5 and z + 0.5 with its feet at the block's
        // y, the same spot isSafeSpawnPos tested.
        ally.method_5859(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
        ally.method_18800(0.0D, 0.0D, 0.0D);
        ally.field_5960 = false;
        clearCombatState(ally);

        // If the level refuses the entity, the reserved data and pending flag stay, so tick()
        // retries it later.
        if (!level.method_8649(ally)) {
            return PlacementResult.fail("add_failed");
        }

        // Suppression is cleared and dimensions reset again only after the entity is in the level,
        // then health is synced under the reason safe_respawn.
        BondDownSuppression.clear(ally);
        BondEntityDimensions.reset(ally, "safe_respawn_after_add");
        BondPartyManager.syncAllyHealth(ally, "safe_respawn");
        return PlacementResult.successResult();
    }

    /**
     * Walks square rings around the player's block from the size's minimum to its maximum radius,
     * and for each ring cell tries heights -4 to +4 from the lowest up, returning the first safe
     * candidate. The first pass also requires open sky or tall clearance; the second drops that,
     * so covered spots are used only when no open spot exists anywhere in range.
     */
    private static Optional<class_2338> findSafeSpawnPos(class_3218 level, class_3222 player, class_1309 entity, SpawnSize size) {
        class_2338 center = player.method_24515();
        for (int pass = 0; pass < 2; pass++) {
            boolean requireOpenAir = pass == 0;
            for (int radius = size.minRadius(); radius <= size.maxRadius(); radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Keeps only cells on the ring's edge; for radius 3 that is 24 of the 49
                        // cells in the 7x7 square.
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }
                        // Keeps candidates out of the 3x3 column area around the player.
                        if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                            continue;
                        }

                        for (int dy = -MAX_VERTICAL_SEARCH; dy <= MAX_VERTICAL_SEARCH; dy++) {
                            class_2338 candidate = center.method_10069(dx, dy, dz);
                            if (requireOpenAir && !hasOutdoorOrHighClearance(level, candidate, entity)) {
                                continue;
                            }
                            if (isSafeSpawnPos(level, candidate, entity)) {
                                return Optional.of(candidate);
                            }
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * A position qualifies when the block below passes the surface check, the position and the
     * block above hold no fluid, neither fluid-tag check matches, and the entity placed there
     * passes the level's space check with every block state in its box passing method_26215.
     */
    private static boolean isSafeSpawnPos(class_3218 level, class_2338 pos, class_1309 entity) {
        class_2338 below = pos.method_10074();
        class_2680 belowState = level.method_8320(below);
        if (!belowState.method_26206(level, below, class_2350.field_11036)) {
            return false;
        }
        if (!level.method_8316(pos).method_15769() || !level.method_8316(pos.method_10084()).method_15769()) {
            return false;
        }
        if (level.method_8316(below).method_15767(class_3486.field_15518)
                || level.method_8316(pos).method_15767(class_3486.field_15517)) {
            return false;
        }

        // Moves the entity as a side effect; tryPlace sets the final position again once a spot is
        // chosen.
        entity.method_5814(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
        return level.method_17892(entity) && level.method_29546(entity.method_5829()).allMatch(class_4970.class_4971::method_26215);
    }

    /**
     * True when the block above pos passes the level's method_8311 check; otherwise every block
     * from pos up to requiredClearance above must pass method_26215.
     */
    private static boolean hasOutdoorOrHighClearance(class_3218 level, class_2338 pos, class_1309 entity) {
        if (level.method_8311(pos.method_10084())) {
            return true;
        }

        // E.g. a 1.95-tall entity needs max(3, 2 + 2) = 4, so dy 0..4 (five blocks) are checked;
        // anything up to 1.0 tall gets the minimum of 3.
        int requiredClearance = Math.max(3, (int) Math.ceil(entity.method_17682()) + 2);
        for (int dy = 0; dy <= requiredClearance; dy++) {
            if (!level.method_8320(pos.method_10086(dy)).method_26215()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans every entity in every world the server returns and gives back the first living, tamed
     * entity owned by ownerUuid whose ally id equals allyId, or null. Its cost grows with the
     * entity count, and it runs per party slot on death and on each placement attempt.
     */
    private static class_1309 findOwnedAlly(class_3218 level, UUID ownerUuid, UUID allyId) {
        for (class_3218 loadedWorld : level.method_8503().method_3738()) {
            for (class_1297 entity : loadedWorld.method_27909()) {
                if (!(entity instanceof class_1309 livingEntity)
                        || !(entity instanceof BondTameable tameable)
                        || !tameable.bondcraft$isTamed()
                        || !ownerUuid.equals(tameable.bondcraft$getOwnerUuid())
                        || !(entity instanceof BondAllyIdentity identity)
                        || !allyId.equals(identity.bondcraft$getOrCreateAllyId())) {
                    continue;
                }
                return livingEntity;
            }
        }
        return null;
    }

    private static void discardForRespawn(class_1309 entity) {
        clearCombatState(entity);
        entity.method_31472();
    }

    /**
     * Velocity is zeroed for every living entity; the target and navigation steps run only for
     * class_1308 instances.
     */
    private static void clearCombatState(class_1309 entity) {
        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
        entity.method_18800(0.0D, 0.0D, 0.0D);
    }

    /**
     * Removes seven keys from the given compound and returns that same compound, so those values
     * come from the newly loaded entity; Attributes are then rebuilt by BondStatGrowth.apply in
     * applySavedAllyState.
     */
    private static class_2487 sanitizeEntityNbtForRestore(class_2487 entityNbt) {
        entityNbt.method_10551("Attributes");
        entityNbt.method_10551("Pose");
        entityNbt.method_10551("Scale");
        entityNbt.method_10551("NoGravity");
        entityNbt.method_10551("IsBaby");
        entityNbt.method_10551("Leash");
        entityNbt.method_10551("Passengers");
        return entityNbt;
    }

    /**
     * Reads the reserved data's top-level keys, not EntityNbt. Missing Level defaults to 1, Exp to
     * 0 and RequiredExp to the value for the restored level. Level is set before stat growth
     * recomputes attributes, the saved max health is raised after growth, and health is written
     * last so the growth clamp cannot lower it.
     */
    private static void applySavedAllyState(class_3222 player, class_1309 ally, class_2487 savedEntity) {
        if (ally instanceof BondAllyIdentity identity && savedEntity.method_25928("AllyId")) {
            identity.bondcraft$setAllyId(savedEntity.method_25926("AllyId"));
        }
        if (ally instanceof BondLevelEntity levelEntity) {
            levelEntity.bondcraft$setLevel(savedEntity.method_10545("Level") ? savedEntity.method_10550("Level") : 1);
            levelEntity.bondcraft$setExp(savedEntity.method_10545("Exp") ? savedEntity.method_10550("Exp") : 0);
            levelEntity.bondcraft$setRequiredExp(savedEntity.method_10545("RequiredExp")
                    ? savedEntity.method_10550("RequiredExp")
                    : BondLeveling.getRequiredExpForLevel(levelEntity.bondcraft$getLevel()));
        }
        if (ally instanceof BondTameable tameable) {
            tameable.bondcraft$setOwnerUuid(player.method_5667());
            tameable.bondcraft$setTamed(true);
        }
        if (ally instanceof BondStayMode stayTarget && savedEntity.method_10545("Stay")) {
            stayTarget.bondcraft$setStayMode(savedEntity.method_10577("Stay"));
        }
        // An ally comes back downed only if it was saved downed with no positive saved health;
        // e.g. Down true with Health 6 comes back standing. A standing ally keeps the larger of
        // the saved and current recover timer, and a downed one gets 0.
        if (ally instanceof BondDownable downTarget) {
            boolean savedDowned = savedEntity.method_10577("Down");
            boolean hasPositiveHealth = savedEntity.method_10545("Health") && savedEntity.method_10583("Health") > 0.0F;
            boolean shouldBeDowned = savedDowned && !hasPositiveHealth;
            downTarget.bondcraft$setDowned(shouldBeDowned);
            downTarget.bondcraft$setRecoverTimer(shouldBeDowned
                    ? 0
                    : Math.max(savedEntity.method_10550("RecoverTimer"), downTarget.bondcraft$getRecoverTimer()));
        }
        BondStatGrowth.apply(ally, false, "safe_respawn_restore");
        applySavedMaxHealth(ally, savedEntity);
        if (savedEntity.method_10545("Health")) {
            float savedHealth = savedEntity.method_10583("Health");
            boolean downed = ally instanceof BondDownable downTarget && downTarget.bondcraft$isDowned();
            // A downed ally with zero or negative saved health is given 0.5 instead; e.g. Health 0
            // while downed becomes 0.5.
            ally.method_6033(downed && savedHealth <= 0.0F ? 0.5F : savedHealth);
        }
    }

    /**
     * Only raises the max-health base: the saved value must be positive and exceed the current
     * maximum by more than 0.01. E.g. saved 40 over a current 34 sets 40, while saved 34.005 over
     * 34 changes nothing.
     */
    private static void applySavedMaxHealth(class_1309 ally, class_2487 savedEntity) {
        if (!savedEntity.method_10545("MaxHealth")) {
            return;
        }

        float savedMaxHealth = savedEntity.method_10583("MaxHealth");
        if (savedMaxHealth <= 0.0F || savedMaxHealth <= ally.method_6063() + 0.01F) {
            return;
        }

        class_1324 maxHealth = ally.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(savedMaxHealth);
        }
    }

    /**
     * One ally waiting for placement; nextTryTick is the earliest game tick for its next attempt.
     */
    private record RespawnEntry(UUID ownerUuid, UUID allyId, long nextTryTick) {
    }

    /**
     * reason is empty on success and a short code on failure.
     */
    private record PlacementResult(boolean ok, String reason) {
        private static PlacementResult successResult() {
            return new PlacementResult(true, "");
        }

        private static PlacementResult fail(String reason) {
            return new PlacementResult(false, reason);
        }
    }

    /**
     * Ring radii for findSafeSpawnPos; bigger classes search from a larger minimum ring out to a
     * larger maximum.
     */
    private enum SpawnSize {
        SMALL(3, 5),
        MEDIUM(5, 8),
        LARGE(8, 12),
        HUGE(12, 18);

        private final int minRadius;
        private final int maxRadius;

        SpawnSize(int minRadius, int maxRadius) {
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
        }

        private int minRadius() {
            return this.minRadius;
        }

        private int maxRadius() {
            return this.maxRadius;
        }

        /**
         * Takes the larger of the default and current width and height, then picks the first class
         * whose width and height limits both hold; e.g. width 0.9 and height 1.4 fail SMALL on
         * width and land in MEDIUM, radii 5 to 8.
         */
        private static SpawnSize of(class_1309 entity) {
            class_4048 defaultDimensions = entity.method_18377(class_4050.field_18076);
            float baseWidth = defaultDimensions.field_18067;
            float baseHeight = defaultDimensions.field_18068;
            double width = Math.max(baseWidth, entity.method_17681());
            double height = Math.max(baseHeight, entity.method_17682());

            if (width <= 0.6D && height <= 1.2D) {
                return SMALL;
            }
            if (width <= 1.0D && height <= 2.5D) {
                return MEDIUM;
            }
            if (width <= 2.5D && height <= 4.0D) {
                return LARGE;
            }
            return HUGE;
        }
    }
}
