/*
 * Handles the server side of the bond manager screen. Each client request id gets a receiver that
 * reads its payload on the network thread, then hands the work to the server thread; most requests
 * then answer with a fresh BondManagerData snapshot built by createManagerData. Every change goes
 * through BondPartySavedData, which holds each player's party slots, reserved ally tags, sort
 * order, favorites and names. Live allies are found by rescanning
 * BondPartyManager.collectOwnedBondMobs and matched by ally id. Before a decision reads a saved
 * tag, a live entity is usually written back with saveReservedAlly so the tag is current, and
 * entity discards are wrapped in BondDownSuppression suppress and clear. Slot changes are followed
 * by BondPartyManager.syncOwnedReserveStates once the new slots are written.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public final class BondManagerNetworking {
    /**
     * Every id below except MANAGER_DATA_PACKET_ID gets a client-to-server receiver in
     * registerServerReceivers. MANAGER_DATA_PACKET_ID is the one id this class sends back, from
     * sendManagerData.
     */
    public static final class_2960 REQUEST_MANAGER_PACKET_ID =
            new class_2960("bondcraft", "request_bond_manager");
    public static final class_2960 SET_PARTY_SLOT_PACKET_ID =
            new class_2960("bondcraft", "set_party_slot");
    public static final class_2960 SWAP_PARTY_SLOTS_PACKET_ID =
            new class_2960("bondcraft", "swap_party_slots");
    public static final class_2960 RELEASE_ALLY_PACKET_ID =
            new class_2960("bondcraft", "release_ally");
    public static final class_2960 TOGGLE_FAVORITE_PACKET_ID =
            new class_2960("bondcraft", "toggle_favorite");
    public static final class_2960 EVOLVE_ALLY_PACKET_ID =
            new class_2960("bondcraft", "evolve_ally");
    public static final class_2960 FUSION_EVOLVE_ALLY_PACKET_ID =
            new class_2960("bondcraft", "fusion_evolve_ally");
    public static final class_2960 RENAME_ALLY_PACKET_ID =
            new class_2960("bondcraft", "rename_ally");
    public static final class_2960 SET_BEHAVIOR_MODE_PACKET_ID =
            new class_2960("bondcraft", "set_behavior_mode");
    public static final class_2960 TOGGLE_PARTY_BEHAVIOR_PACKET_ID =
            new class_2960("bondcraft", "toggle_party_behavior");
    public static final class_2960 MANAGER_DATA_PACKET_ID =
            new class_2960("bondcraft", "bond_manager_data");

    private BondManagerNetworking() {
    }

    /**
     * Each receiver reads its whole payload before calling server.execute, because the buffer is
     * read in the handler itself while the game-state work runs later on the server thread. Slot,
     * swap, release, favorite and behavior requests answer with openScreen true. Evolve, fusion
     * and rename answer with false, so the client gets fresh data without a reopen request. The
     * data is resent even when the request was refused.
     */
    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(REQUEST_MANAGER_PACKET_ID, (server, player, handler, buf, responseSender) ->
                server.execute(() -> sendManagerData(player, true))
        );

        ServerPlayNetworking.registerGlobalReceiver(SET_PARTY_SLOT_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            int slot = buf.readInt();
            // A leading boolean says whether a UUID follows. When it is false the UUID is null,
            // and setPartySlot takes null as "empty this slot".
            UUID entityUuid = buf.readBoolean() ? buf.method_10790() : null;

            server.execute(() -> {
                setPartySlot(player, slot, entityUuid);
                sendManagerData(player, true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SWAP_PARTY_SLOTS_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            int firstSlot = buf.readInt();
            int secondSlot = buf.readInt();

            server.execute(() -> {
                // swapPartySlots returns false for any refusal: a slot out of range, two equal
                // slots, or the player being in combat. All of them get this one generic message.
                if (!swapPartySlots(player, firstSlot, secondSlot)) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.manager.swap_failed"));
                }
                sendManagerData(player, true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RELEASE_ALLY_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            server.execute(() -> {
                releaseAlly(player, allyId);
                sendManagerData(player, true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_FAVORITE_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            server.execute(() -> {
                toggleFavorite(player, allyId);
                sendManagerData(player, true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(EVOLVE_ALLY_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            server.execute(() -> {
                evolveAlly(player, allyId);
                sendManagerData(player, false);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(FUSION_EVOLVE_ALLY_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            server.execute(() -> {
                // The refreshed data is sent whether or not the fusion went through, so the client
                // always sees the outcome.
                FusionEvolutionManager.execute(player, allyId);
                sendManagerData(player, false);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RENAME_ALLY_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            // The name is read with a 96-character limit here. Further cleanup happens later in
            // renameAlly through BondAllyNames.sanitizeCustomName.
            String customName = buf.method_10800(96);
            server.execute(() -> {
                renameAlly(player, allyId, customName);
                sendManagerData(player, false);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SET_BEHAVIOR_MODE_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            UUID allyId = buf.method_10790();
            // The mode id is turned into a BondBehaviorMode on the network thread. Only the
            // resolved mode reaches setBehaviorMode.
            BondBehaviorMode mode = BondBehaviorMode.byId(buf.method_19772());
            server.execute(() -> {
                setBehaviorMode(player, allyId, mode);
                sendManagerData(player, true);
            });
        });

        // No resend here. togglePartyBehavior sends the data itself, and only when at least one
        // party ally was changed.
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_PARTY_BEHAVIOR_PACKET_ID, (server, player, handler, buf, responseSender) ->
                server.execute(() -> togglePartyBehavior(player))
        );

        // On join the player gets a snapshot with openScreen false, so the client has data before
        // the screen is ever requested.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> sendManagerData(handler.field_14140, false))
        );
    }

    /**
     * The layout is the openScreen flag first, then the BondManagerData body. The client has to
     * read them in that same order.
     */
    public static void sendManagerData(class_3222 player, boolean openScreen) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(openScreen);
        createManagerData(player).write(buf);
        ServerPlayNetworking.send(player, MANAGER_DATA_PACKET_ID, buf);
    }

    /**
     * Builds the snapshot in two passes. The first walks live owned mobs up to MAX_OWNED_ALLIES:
     * it ensures each has an order entry, refreshes the saved health of party members, and lists
     * the ally only if a reserved tag exists for it. The second pass lists reserved tags whose
     * AllyId the first pass did not record, which covers allies that are stored but not loaded as
     * entities. The result is sorted by saved order.
     */
    public static BondManagerData createManagerData(class_3222 player) {
        class_3218 level = player.method_51469();
        BondPartySavedData savedData = BondPartySavedData.get(level);

        UUID[] partySlots = savedData.getPartySlots(player.method_5667());
        List<BondManagerAllyData> allies = new ArrayList<>();
        Set<UUID> added = new HashSet<>();

        List<class_1309> ownedMobs = BondPartyManager.collectOwnedBondMobs(level, player.method_5667());
        // Live mobs past the cap are not dropped entirely. Their ids never reach added, so any
        // that have a reserved tag are still listed by the second loop.
        int limit = Math.min(ownedMobs.size(), BondPartyManager.MAX_OWNED_ALLIES);

        for (int i = 0; i < limit; i++) {
            class_1309 ally = ownedMobs.get(i);
            UUID allyId = getOrCreateAllyId(ally);
            added.add(allyId);

            // This gives every listed live ally an order entry before the sort below reads it.
            savedData.getOrCreateOrder(allyId);

            // Only party members get their live health written back before the tag is read. For
            // them the listed HP matches the entity; bench entries show whatever was last saved.
            if (savedData.isInParty(player.method_5667(), allyId)) {
                savedData.updateAllyHealth(player.method_5667(), ally, "syncEntityToAllyData");
            }

            // A live ally with no reserved tag is counted in added but not listed. The second loop
            // cannot add it either, since it has no tag to iterate.
            class_2487 allyTag = savedData.getReservedAlly(player.method_5667(), allyId);

            if (allyTag != null) {
                allies.add(createAllyData(allyTag));
            }
        }

        // Tags without an AllyId are skipped here, even though createAllyData could fall back to
        // AllyUuid for them.
        for (class_2487 allyTag : savedData.getReservedAllies(player.method_5667())) {
            if (!allyTag.method_25928("AllyId")) {
                continue;
            }

            UUID allyId = allyTag.method_25926("AllyId");
            if (!added.contains(allyId)) {
                allies.add(createAllyData(allyTag));
            }
        }

        // The sort reads order values, which is why the first loop calls getOrCreateOrder before
        // this point.
        allies.sort(Comparator.comparingLong(ally -> savedData.getOrder(ally.allyId())));

        // The combat flag travels with the snapshot, and the same
        // BondPartyCombatManager.isInCombat check gates slot edits and fusion on the server.
        return new BondManagerData(partySlots, allies, BondPartyCombatManager.isInCombat(player));
    }

    /**
     * Maps one reserved tag to the client record. The ally id comes from AllyId, or AllyUuid when
     * AllyId is absent. Missing keys fall back to defaults: Level 1, Exp 0, Health 0, MaxHealth 1,
     * RecoverTimer 0 (a negative timer is clamped to 0), and false for boolean flags. Evolution
     * fields come from BondEvolutionRegistry: with no entry the ally is not evolvable and its
     * required level is 0. The behavior mode uses the rule shared with four other methods: an
     * explicit BehaviorMode string wins, then a true Stay flag means STANDBY, otherwise NORMAL.
     */
    private static BondManagerAllyData createAllyData(class_2487 allyTag) {
        UUID allyId = allyTag.method_25928("AllyId") ? allyTag.method_25926("AllyId") : allyTag.method_25926("AllyUuid");
        BondEvolutionData evolutionData = BondEvolutionRegistry.get(BondMobNames.getEntityTypeId(allyTag));
        float health = allyTag.method_10545("Health") ? allyTag.method_10583("Health") : 0.0F;
        boolean downed = allyTag.method_10577("Down");

        return new BondManagerAllyData(
                allyId,
                allyTag.method_25926("AllyUuid"),
                BondMobNames.getEntityTypeId(allyTag),
                allyTag.method_10545("Level") ? allyTag.method_10550("Level") : 1,
                allyTag.method_10545("Exp") ? allyTag.method_10550("Exp") : 0,
                health,
                allyTag.method_10545("MaxHealth") ? allyTag.method_10583("MaxHealth") : 1.0F,
                downed,
                allyTag.method_10545("RecoverTimer") ? Math.max(0, allyTag.method_10550("RecoverTimer")) : 0,
                allyTag.method_10577("Favorite"),
                evolutionData != null,
                evolutionData != null && BondEvolutionRegistry.isTargetImplemented(evolutionData),
                evolutionData == null ? 0 : evolutionData.requiredLevel(),
                BondAllyNames.getCustomName(allyTag),
                getMobTypes(allyTag),
                allyTag.method_10545("BehaviorMode")
                        ? BondBehaviorMode.byId(allyTag.method_10558("BehaviorMode"))
                        : allyTag.method_10577("Stay") ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL
        );
    }

    /**
     * Reads MobTypes as a list of strings and keeps those that name a BondMobType constant.
     * Unknown names are dropped because valueOf throws for them. The EnumSet drops repeats, so a
     * list holding one unknown name and one valid name twice gives a one-element set. With no
     * MobTypes key the list is empty and so is the set.
     */
    private static Set<BondMobType> getMobTypes(class_2487 allyTag) {
        Set<BondMobType> mobTypes = EnumSet.noneOf(BondMobType.class);
        class_2499 tags = allyTag.method_10554("MobTypes", 8);

        for (int i = 0; i < tags.size(); i++) {
            try {
                mobTypes.add(BondMobType.valueOf(tags.method_10608(i)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return mobTypes;
    }

    /**
     * Puts an ally into a slot, or empties the slot when entityUuid is null. The order of steps is
     * as follows. First the previous occupant is written to the reserve and its down state is
     * settled. Then the incoming ally is located or restored and given its saved state. Next the
     * slot is written and reserve states are synced. Last, the previous occupant is deactivated,
     * and a newcomer coming from the bench is moved next to the owner.
     */
    private static void setPartySlot(class_3222 player, int slot, UUID entityUuid) {
        // An out-of-range slot is ignored without a message. The receiver still resends the
        // manager data.
        if (slot < 0 || slot >= BondPartyManager.MAX_PARTY_SLOTS) {
            return;
        }

        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        // Ownership means either a live owned entity with this ally id or a reserved tag under
        // this player. Null skips the check because clearing a slot needs no target.
        if (entityUuid != null && !isOwnedByPlayer(player, savedData, entityUuid)) {
            return;
        }

        UUID previousSlotUuid = savedData.getPartySlot(player.method_5667(), slot);
        class_1309 previousSlotEntity = previousSlotUuid == null ? null : findOwnedAlly(player, previousSlotUuid);
        // The only change allowed during combat is emptying a slot whose occupant is down. That is
        // checked on the live entity, or on the saved Down flag when the entity is not loaded.
        boolean allowedCombatDownRecall = isAllowedCombatDownRecall(player, savedData, previousSlotUuid, previousSlotEntity, entityUuid);

        if (BondPartyCombatManager.isInCombat(player) && !allowedCombatDownRecall) {
            player.method_43496(class_2561.method_43471("message.bondcraft.manager.combat_blocked"));
            return;
        }

        // When a live occupant is removed, or replaced by a different ally, its current state is
        // saved to the reserve before the slot is overwritten. Reassigning the same ally to its
        // own slot skips this save.
        if (previousSlotUuid != null && previousSlotEntity != null && (entityUuid == null || !previousSlotUuid.equals(entityUuid))) {
            // Suppression stays on through the save, slot write and reserve sync. The
            // BondDownSuppression.clear below lifts it whenever the previous occupant is live.
            BondDownSuppression.suppress(previousSlotEntity, entityUuid == null ? "party_remove" : "bench_store");
            savedData.saveReservedAlly(player.method_5667(), previousSlotEntity, entityUuid == null ? "bench_move" : "party_replace_store");
        }

        // Emptying a slot normally drops the occupant's saved down state. It is kept when the
        // occupant is actually down, whether live or through the down-recall path, so a downed
        // ally stays downed on the bench.
        if (previousSlotUuid != null && entityUuid == null && !allowedCombatDownRecall && !isActuallyDowned(previousSlotEntity)) {
            savedData.clearReservedAllyDownState(player.method_5667(), previousSlotUuid);
        }

        // A live owned entity is preferred. Only when none is found does restoreReservedAlly spawn
        // one from the saved entity NBT.
        class_1309 target = entityUuid == null ? null : findOwnedAlly(player, entityUuid);

        if (entityUuid != null && target == null) {
            target = restoreReservedAlly(player, savedData, entityUuid);
        }

        // The tag is fetched again after any restore. The state applied below therefore matches
        // the stored record even when the ally was already live in the world.
        class_2487 reservedAllyTag = entityUuid == null
                ? null
                : savedData.getReservedAlly(player.method_51469(), player.method_5667(), entityUuid);

        if (target != null && reservedAllyTag != null) {
            applySavedAllyState(player, target, reservedAllyTag, "party_add");
        }

        // This is computed before setPartySlot because afterwards isInParty would be true for the
        // incoming ally. Moving an ally between two party slots leaves it false, so no teleport
        // happens in that case.
        boolean returningFromReserve = entityUuid != null && target != null && !savedData.isInParty(player.method_5667(), entityUuid);

        savedData.setPartySlot(player.method_5667(), slot, entityUuid);
        BondPartyManager.syncOwnedReserveStates(player.method_51469(), player.method_5667());

        // Only a plain removal deactivates the old entity. When it is replaced by another ally, no
        // deactivation call is made here.
        if (previousSlotUuid != null && entityUuid == null && previousSlotEntity != null) {
            deactivateBenchEntity(previousSlotEntity);
        }

        if (previousSlotEntity != null) {
            BondDownSuppression.clear(previousSlotEntity);
        }

        // Only allies that came from the bench are brought next to the player. Their dimensions
        // are then reset with the party_add source.
        if (returningFromReserve) {
            moveNearOwner(player, target);
            BondEntityDimensions.reset(target, "party_add");
        }
    }

    /**
     * A null entity fails the instanceof test, so an unloaded ally counts as not downed here.
     */
    private static boolean isActuallyDowned(@Nullable class_1309 entity) {
        return entity instanceof BondDownable downable && downable.bondcraft$isDowned();
    }

    /**
     * Returns true only for emptying an occupied slot. It checks the live entity's downed flag
     * first, then the saved Down flag, so an occupant that is not loaded can still be recalled
     * when its tag says it is down.
     */
    private static boolean isAllowedCombatDownRecall(class_3222 player, BondPartySavedData savedData, @Nullable UUID previousSlotUuid, @Nullable class_1309 previousSlotEntity, @Nullable UUID entityUuid) {
        if (entityUuid != null || previousSlotUuid == null) {
            return false;
        }

        if (isActuallyDowned(previousSlotEntity)) {
            return true;
        }

        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), previousSlotUuid);
        return allyTag != null && allyTag.method_10577("Down");
    }

    /**
     * Benches a live entity without removing it. It switches the entity into reserve mode where
     * supported, clears a mob's target, stops its navigation, and zeroes horizontal velocity.
     * Vertical velocity is kept so an airborne entity still falls.
     */
    private static void deactivateBenchEntity(class_1309 entity) {
        if (entity instanceof BondReserveMode reserveMode) {
            reserveMode.bondcraft$setReserveMode(true);
        }

        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }

        entity.method_18800(0.0D, entity.method_18798().field_1351, 0.0D);
    }

    /**
     * All checks come before saved data is touched. For example, slots 0 and 0, or any slot at or
     * above MAX_PARTY_SLOTS, return false. A valid swap writes both slots in one saved-data call
     * and then syncs reserve states.
     */
    private static boolean swapPartySlots(class_3222 player, int firstSlot, int secondSlot) {
        if (firstSlot < 0 || firstSlot >= BondPartyManager.MAX_PARTY_SLOTS || secondSlot < 0 || secondSlot >= BondPartyManager.MAX_PARTY_SLOTS || firstSlot == secondSlot) {
            return false;
        }

        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        if (BondPartyCombatManager.isInCombat(player)) {
            return false;
        }

        savedData.swapPartySlots(player.method_5667(), firstSlot, secondSlot);
        BondPartyManager.syncOwnedReserveStates(player.method_51469(), player.method_5667());
        return true;
    }

    /**
     * The live scan runs first, and the reserved-tag lookup only when no live entity matches. An
     * ally stored only in the reserve still counts as owned.
     */
    private static boolean isOwnedByPlayer(class_3222 player, BondPartySavedData savedData, UUID entityUuid) {
        return findOwnedAlly(player, entityUuid) != null
                || savedData.getReservedAlly(player.method_51469(), player.method_5667(), entityUuid) != null;
    }

    /**
     * Party members and favorites cannot be released; each refusal gets its own message. A live
     * entity is discarded between suppress and clear, and the finally block lifts suppression even
     * if the discard throws. Only after that is the reserved tag removed. Both lookups are keyed
     * by this player's UUID.
     */
    private static void releaseAlly(class_3222 player, UUID allyId) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        if (savedData.isInParty(player.method_5667(), allyId)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.release_blocked"));
            return;
        }

        if (savedData.isFavorite(player.method_5667(), allyId)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.release_favorite_blocked"));
            return;
        }

        class_1309 entity = findOwnedAlly(player, allyId);

        if (entity != null) {
            BondDownSuppression.suppress(entity, "release");
            try {
                entity.method_31472();
            } finally {
                BondDownSuppression.clear(entity);
            }
        }

        savedData.removeReservedAlly(player.method_5667(), allyId);
        player.method_43496(class_2561.method_43471("message.bondcraft.released"));
    }

    /**
     * Party members are left unchanged, and so are ids with no reserved tag. The new value is the
     * opposite of the tag's current Favorite flag, where a missing flag reads as false.
     */
    private static void toggleFavorite(class_3222 player, UUID allyId) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        if (savedData.isInParty(player.method_5667(), allyId)) {
            return;
        }

        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);

        if (allyTag == null) {
            return;
        }

        savedData.setFavorite(player.method_5667(), allyId, !allyTag.method_10577("Favorite"));
    }

    /**
     * The sanitized name is stored first. The live entity is renamed only when setCustomName
     * reports success, so the entity never shows a name the saved data rejected.
     */
    private static void renameAlly(class_3222 player, UUID allyId, String customName) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        if (!isOwnedByPlayer(player, savedData, allyId)) {
            return;
        }

        String sanitized = BondAllyNames.sanitizeCustomName(customName);
        if (!savedData.setCustomName(player.method_5667(), allyId, sanitized)) {
            return;
        }

        class_1309 entity = findOwnedAlly(player, allyId);
        if (entity != null) {
            BondAllyNames.applyCustomName(entity, sanitized);
        }
    }

    /**
     * For a live entity that supports BondStayMode, the mode is set on the entity and then
     * captured into the reserve tag by saving the entity. Otherwise the tag alone is updated, and
     * the mode takes effect when the ally is next restored.
     */
    private static void setBehaviorMode(class_3222 player, UUID allyId, BondBehaviorMode mode) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());

        if (!isOwnedByPlayer(player, savedData, allyId)) {
            return;
        }

        class_1309 entity = findOwnedAlly(player, allyId);

        if (entity instanceof BondStayMode stayMode) {
            stayMode.bondcraft$setBehaviorMode(mode);
            savedData.saveReservedAlly(player.method_5667(), entity, "behavior_mode");
            return;
        }

        savedData.setReservedAllyBehaviorMode(player.method_5667(), allyId, mode);
    }

    /**
     * Party-wide toggle. If every owned party ally is already FOLLOW, all of them switch to
     * NORMAL; otherwise all switch to FOLLOW. For example, with two allies in FOLLOW and one in
     * STANDBY, one press sets all three to FOLLOW and the next press sets all to NORMAL. Empty
     * slots and unowned ids are skipped. When nothing is left, the method returns with no message
     * and no resend.
     */
    private static void togglePartyBehavior(class_3222 player) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());
        UUID[] partySlots = savedData.getPartySlots(player.method_5667());
        List<UUID> targets = new ArrayList<>();
        boolean allFollow = true;

        for (UUID allyId : partySlots) {
            if (allyId == null || !isOwnedByPlayer(player, savedData, allyId)) {
                continue;
            }

            targets.add(allyId);
            if (getPartyAllyBehaviorMode(player, savedData, allyId) != BondBehaviorMode.FOLLOW) {
                allFollow = false;
            }
        }

        if (targets.isEmpty()) {
            return;
        }

        BondBehaviorMode targetMode = allFollow ? BondBehaviorMode.NORMAL : BondBehaviorMode.FOLLOW;

        for (UUID allyId : targets) {
            class_1309 entity = findOwnedAlly(player, allyId);

            if (entity instanceof BondStayMode stayMode) {
                stayMode.bondcraft$setBehaviorMode(targetMode);
                // Switching into FOLLOW drops current combat targets so the allies break off and
                // trail the owner. Switching to NORMAL leaves targets alone.
                if (targetMode == BondBehaviorMode.FOLLOW) {
                    clearFollowModeCombatState(entity);
                }
                savedData.saveReservedAlly(player.method_5667(), entity, "party_behavior_toggle");
            } else {
                savedData.setReservedAllyBehaviorMode(player.method_5667(), allyId, targetMode);
            }
        }

        player.method_43496(class_2561.method_43471(
                targetMode == BondBehaviorMode.FOLLOW
                        ? "message.bondcraft.party_behavior.follow"
                        : "message.bondcraft.party_behavior.normal"
        ));
        sendManagerData(player, false);
    }

    /**
     * The live entity's mode is used when one is loaded, then the tag with the shared
     * BehaviorMode, Stay, NORMAL fallback. An ally with neither counts as NORMAL.
     */
    private static BondBehaviorMode getPartyAllyBehaviorMode(class_3222 player, BondPartySavedData savedData, UUID allyId) {
        class_1309 entity = findOwnedAlly(player, allyId);
        if (entity instanceof BondStayMode stayMode) {
            return stayMode.bondcraft$getBehaviorMode();
        }

        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
        if (allyTag != null) {
            return allyTag.method_10545("BehaviorMode")
                    ? BondBehaviorMode.byId(allyTag.method_10558("BehaviorMode"))
                    : allyTag.method_10577("Stay") ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
        }

        return BondBehaviorMode.NORMAL;
    }

    /**
     * Passes null to two LivingEntity setters. For class_1308 mobs it also clears the target and
     * stops navigation, the same way deactivateBenchEntity does.
     */
    private static void clearFollowModeCombatState(class_1309 entity) {
        entity.method_6114(null);
        entity.method_6015(null);

        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
    }

    /**
     * Single-ally evolution. A live entity is first saved so the tag's level and Down flag are
     * current. The checks run in order: a tag with AllyId, a registered evolution (a missing one
     * returns silently), the level, not downed, the item present, a registered target type, and a
     * created entity implementing all three Bond interfaces. The item is consumed only after every
     * check passes, so a missing target type costs nothing. The earlier presence check has no
     * creative bypass; only consumption does.
     */
    private static void evolveAlly(class_3222 player, UUID allyId) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());
        class_1309 currentEntity = findOwnedAlly(player, allyId);

        if (currentEntity != null) {
            savedData.saveReservedAlly(player.method_5667(), currentEntity);
        }

        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
        if (allyTag == null || !allyTag.method_25928("AllyId")) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.not_registered"));
            return;
        }

        BondEvolutionData evolutionData = BondEvolutionRegistry.get(BondMobNames.getEntityTypeId(allyTag));
        if (evolutionData == null) {
            return;
        }

        int level = allyTag.method_10545("Level") ? allyTag.method_10550("Level") : 1;
        // A missing Level counts as 1. If the evolution needs, for example, level 16, then an ally
        // at 1 gets the level_required message with 16 as its argument.
        if (level < evolutionData.requiredLevel()) {
            player.method_43496(class_2561.method_43469("message.bondcraft.evolution.level_required", evolutionData.requiredLevel()));
            return;
        }

        if (allyTag.method_10577("Down") || currentEntity instanceof BondDownable downable && downable.bondcraft$isDowned()) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.downed"));
            return;
        }

        if (!hasRequiredEvolutionItem(player, evolutionData)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.missing_item"));
            return;
        }

        Optional<class_1299<?>> targetType = class_7923.field_41177.method_17966(evolutionData.targetMobId());
        if (targetType.isEmpty()) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.target_missing"));
            return;
        }

        class_1297 created = targetType.get().method_5883(player.method_51469());
        if (!(created instanceof class_1309 evolvedEntity)
                || !(created instanceof BondTameable evolvedTameable)
                || !(created instanceof BondLevelEntity evolvedLevelEntity)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.target_missing"));
            return;
        }

        // Captured before the old entity is removed. It decides whether the evolved entity is
        // spawned and whether it starts in reserve mode.
        boolean inParty = savedData.isInParty(player.method_5667(), allyId);
        if (!consumeRequiredEvolutionItem(player, evolutionData)) {
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.missing_item"));
            return;
        }

        applyEvolutionIdentity(player, allyId, currentEntity, allyTag, evolvedEntity, evolvedTameable, evolvedLevelEntity);
        if (evolvedEntity instanceof BondReserveMode reserveMode) {
            reserveMode.bondcraft$setReserveMode(!inParty);
        }

        // The old entity is discarded only after the new one has its identity, so both are never
        // live in the world at once.
        if (currentEntity != null) {
            BondDownSuppression.suppress(currentEntity, "evolution");
            try {
                currentEntity.method_31472();
            } finally {
                BondDownSuppression.clear(currentEntity);
            }
        }

        // Party members get the evolved entity spawned into the world. Bench allies are only saved
        // as a tag with reserve mode on.
        if (inParty) {
            player.method_51469().method_8649(evolvedEntity);
        }

        savedData.saveReservedAlly(player.method_5667(), evolvedEntity);
        // The favorite flag is set again from the pre-evolution tag, so the evolved record keeps
        // the player's favorite marking.
        savedData.setFavorite(player.method_5667(), allyId, allyTag.method_10577("Favorite"));
        BondPartyManager.syncOwnedReserveStates(player.method_51469(), player.method_5667());

        if (inParty) {
            playEvolutionEffects(player.method_51469(), evolvedEntity);
        }

        player.method_43496(class_2561.method_43469(
                "message.bondcraft.evolution.success",
                BondMobNames.displayName(allyTag),
                class_2561.method_43471(evolutionData.targetNameKey())
        ));
    }

    /**
     * Fusion of a primary party ally with ingredient party allies into a single result that keeps
     * the primary's ally id. Every refusal returns before any slot, tag or entity is changed.
     * Prechecks do save live entities into their tags along the way. Once the result entity has
     * spawned, the method rewrites the slots, saves the result, and removes and discards the
     * ingredients. The primary's old entity is discarded last.
     */
    static void executeFusionEvolution(class_3222 player, UUID primaryAllyId) {
        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());
        if (BondPartyCombatManager.isInCombat(player)) {
            logFusion(player, primaryAllyId, "false", "combat");
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.combat"));
            return;
        }

        UUID[] partySlots = savedData.getPartySlots(player.method_5667());
        // findPartySlot returns -1 when the primary occupies no slot, and fusion then requires a
        // party.
        int primarySlot = findPartySlot(partySlots, primaryAllyId);
        if (primarySlot < 0) {
            logFusion(player, primaryAllyId, "false", "primary_not_in_party");
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.party_required"));
            return;
        }

        class_1309 primaryEntity = findOwnedAlly(player, primaryAllyId);
        if (primaryEntity != null) {
            savedData.saveReservedAlly(player.method_5667(), primaryEntity, "fusion_precheck_primary");
        }
        class_2487 primaryTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), primaryAllyId);
        if (primaryTag == null || !primaryTag.method_25928("AllyId")) {
            logFusion(player, primaryAllyId, "false", "primary_invalid_data");
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.invalid_data"));
            return;
        }

        FusionEvolutionRecipe recipe = FusionEvolutionRegistry.getForPrimary(BondMobNames.getEntityTypeId(primaryTag));
        // A primary type with no recipe returns silently, without a chat message.
        if (recipe == null) {
            logFusion(player, primaryAllyId, "false", "recipe_missing primaryType=" + BondMobNames.getEntityTypeId(primaryTag));
            return;
        }

        logFusion(player, primaryAllyId, "checking", "recipe="
                + recipe.primaryMobId() + "->" + recipe.resultMobId() + " primarySlot=" + primarySlot);
        List<FusionParticipant> participants = new ArrayList<>();
        // The primary is validated first so it is always at index 0 of participants. The result's
        // identity and favorite flag are taken from there.
        if (!validateParticipant(player, savedData, primaryAllyId, recipe.primaryMobId(), recipe.primaryRequiredLevel(), true, participants)) {
            return;
        }

        // used starts with the primary and grows with each chosen ingredient, so one ally never
        // fills two roles. A recipe needing two allies of the same type must find two different
        // party members.
        Set<UUID> used = new HashSet<>();
        used.add(primaryAllyId);
        List<Integer> ingredientSlots = new ArrayList<>();
        for (int i = 0; i < recipe.ingredientMobIds().size(); i++) {
            class_2960 ingredientType = recipe.ingredientMobIds().get(i);
            int requiredLevel = recipe.ingredientRequiredLevels().get(i);
            UUID ingredientAllyId = findPartyIngredient(player, savedData, partySlots, ingredientType, used);
            if (ingredientAllyId == null) {
                logFusion(player, primaryAllyId, "false", "ingredient_missing type=" + ingredientType);
                player.method_43496(class_2561.method_43471("message.bondcraft.fusion.party_required"));
                return;
            }
            // Only ingredients are refused for being favorites. The primary may be a favorite, and
            // its flag is carried over to the result.
            if (savedData.isFavorite(player.method_5667(), ingredientAllyId)) {
                logFusion(player, primaryAllyId, "false", "ingredient_favorite allyId="
                        + ingredientAllyId + " type=" + ingredientType);
                player.method_43496(class_2561.method_43471("message.bondcraft.fusion.material_favorite"));
                return;
            }
            if (!validateParticipant(player, savedData, ingredientAllyId, ingredientType, requiredLevel, false, participants)) {
                return;
            }

            used.add(ingredientAllyId);
            // Slots are recorded now and only cleared after the result has spawned.
            ingredientSlots.add(findPartySlot(partySlots, ingredientAllyId));
        }

        Optional<class_1299<?>> resultType = class_7923.field_41177.method_17966(recipe.resultMobId());
        if (resultType.isEmpty()) {
            logFusion(player, primaryAllyId, "false", "result_type_missing result=" + recipe.resultMobId());
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.target_missing"));
            return;
        }

        class_1297 created = resultType.get().method_5883(player.method_51469());
        if (!(created instanceof class_1309 resultEntity)
                || !(created instanceof BondTameable resultTameable)
                || !(created instanceof BondLevelEntity resultLevelEntity)) {
            logFusion(player, primaryAllyId, "false", "result_entity_invalid result=" + recipe.resultMobId());
            player.method_43496(class_2561.method_43471("message.bondcraft.evolution.target_missing"));
            return;
        }

        FusionParticipant primary = participants.get(0);
        applyFusionIdentity(player, primaryAllyId, primary.entity(), primary.tag(), resultEntity, resultTameable, resultLevelEntity);
        if (resultEntity instanceof BondReserveMode reserveMode) {
            reserveMode.bondcraft$setReserveMode(false);
        }

        // If spawning fails, nothing has been written yet. The party, the tags and the live
        // participants all stay as they were.
        if (!player.method_51469().method_8649(resultEntity)) {
            logFusion(player, primaryAllyId, "false", "result_spawn_failed result=" + recipe.resultMobId());
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.failed"));
            return;
        }

        // The primary's slot is rewritten with the same ally id, which the result now carries. The
        // slot >= 0 guard skips any -1 that findPartySlot could return.
        savedData.setPartySlot(player.method_5667(), primarySlot, primaryAllyId);
        for (int slot : ingredientSlots) {
            if (slot >= 0) {
                savedData.setPartySlot(player.method_5667(), slot, null);
            }
        }

        savedData.saveReservedAlly(player.method_5667(), resultEntity, "fusion_result");
        savedData.setFavorite(player.method_5667(), primaryAllyId, primary.tag().method_10577("Favorite"));

        // Index 0 is the primary, so the loop removes only ingredients: their entities are
        // discarded and their reserved tags deleted.
        for (int i = 1; i < participants.size(); i++) {
            FusionParticipant ingredient = participants.get(i);
            safelyDiscardForFusion(ingredient.entity(), "fusion_consumption");
            savedData.removeReservedAlly(player.method_5667(), ingredient.allyId());
        }

        // The primary's old entity goes last, after the result has been saved under the same ally
        // id. The record for that id is therefore never missing.
        safelyDiscardForFusion(primary.entity(), "fusion_replace");
        BondPartyManager.syncOwnedReserveStates(player.method_51469(), player.method_5667());
        playEvolutionEffects(player.method_51469(), resultEntity);
        player.method_43496(class_2561.method_43469(
                "message.bondcraft.fusion.success",
                BondMobNames.displayName(primary.tag()),
                class_2561.method_43471(recipe.resultNameKey())
        ));
        logFusion(player, primaryAllyId, "true", "success result=" + recipe.resultMobId());
    }

    /**
     * Checks, in order: in the party, a live entity, the saved type equals requiredType (compared
     * as strings after a fresh save), tamed and owned by this player, level at least requiredLevel
     * (missing counts as 1), and not disabled. Disabled means a Down flag, a positive
     * RecoverTimer, a live downed or recovering state, or an active combat re-enable cooldown.
     * Each failure sends its own message and returns false. On success the participant is
     * appended.
     */
    private static boolean validateParticipant(class_3222 player,
                                               BondPartySavedData savedData,
                                               UUID allyId,
                                               class_2960 requiredType,
                                               int requiredLevel,
                                               boolean primary,
                                               List<FusionParticipant> participants) {
        if (!savedData.isInParty(player.method_5667(), allyId)) {
            logFusion(player, allyId, "false", "participant_not_in_party type=" + requiredType);
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.party_required"));
            return false;
        }
        class_1309 entity = findOwnedAlly(player, allyId);
        if (entity == null) {
            logFusion(player, allyId, "false", "participant_entity_missing type=" + requiredType);
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.invalid_data"));
            return false;
        }
        savedData.saveReservedAlly(player.method_5667(), entity, primary
                ? "fusion_precheck_primary"
                : "fusion_precheck_ingredient");
        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
        if (allyTag == null || !requiredType.toString().equals(BondMobNames.getEntityTypeId(allyTag))) {
            logFusion(player, allyId, "false", "participant_type_mismatch required="
                    + requiredType + " actual="
                    + (allyTag == null ? "null" : BondMobNames.getEntityTypeId(allyTag)));
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.party_required"));
            return false;
        }
        if (!(entity instanceof BondTameable tameable)
                || !tameable.bondcraft$isTamed()
                || !player.method_5667().equals(tameable.bondcraft$getOwnerUuid())) {
            logFusion(player, allyId, "false", "owner_mismatch type=" + requiredType
                    + " owner=" + (entity instanceof BondTameable bt ? bt.bondcraft$getOwnerUuid() : null));
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.owner_required"));
            return false;
        }
        int level = allyTag.method_10545("Level") ? allyTag.method_10550("Level") : 1;
        if (level < requiredLevel) {
            logFusion(player, allyId, "false", "level_required type=" + requiredType
                    + " level=" + level + " required=" + requiredLevel);
            player.method_43496(class_2561.method_43469("message.bondcraft.fusion.level_required", requiredLevel));
            return false;
        }
        boolean disabled = allyTag.method_10577("Down")
                || allyTag.method_10545("RecoverTimer") && allyTag.method_10550("RecoverTimer") > 0
                || entity instanceof BondDownable downable && (downable.bondcraft$isDowned() || downable.bondcraft$isRecovering())
                || BondDownedTargeting.isCombatReenableCoolingDown(entity);
        if (disabled) {
            logFusion(player, allyId, "false", "state_blocked type=" + requiredType
                    + " down=" + allyTag.method_10577("Down")
                    + " recovery=" + (allyTag.method_10545("RecoverTimer") ? allyTag.method_10550("RecoverTimer") : 0)
                    + " recovering=" + (entity instanceof BondDownable downable && downable.bondcraft$isRecovering())
                    + " combatCooldown=" + BondDownedTargeting.isCombatReenableCoolingDown(entity));
            player.method_43496(class_2561.method_43471("message.bondcraft.fusion.state_blocked"));
            return false;
        }
        logFusion(player, allyId, "participant_ok", "type=" + requiredType
                + " level=" + level
                + " partySlot=" + findPartySlot(savedData.getPartySlots(player.method_5667()), allyId)
                + " owner=" + tameable.bondcraft$getOwnerUuid()
                + " favorite=" + allyTag.method_10577("Favorite")
                + " down=" + allyTag.method_10577("Down")
                + " recovery=" + (allyTag.method_10545("RecoverTimer") ? allyTag.method_10550("RecoverTimer") : 0)
                + " recovering=" + (entity instanceof BondDownable downable && downable.bondcraft$isRecovering())
                + " combatCooldown=" + BondDownedTargeting.isCombatReenableCoolingDown(entity));
        // The participant holds a copy of the tag as it stood after this precheck save. Later
        // saves for the result therefore leave the primary's favorite flag and name intact for
        // applyFusionIdentity.
        participants.add(new FusionParticipant(allyId, entity, allyTag.method_10553()));
        return true;
    }

    /**
     * Returns the first party member, in slot order, that is not in used and whose type matches.
     * The saved tag is tried first. Only when it does not match is a live entity saved and its tag
     * checked again. For example, with a party of [primary, X, X], the first X is returned, and
     * the second X on the next call. Favorites and levels are checked by the caller.
     */
    @Nullable
    private static UUID findPartyIngredient(class_3222 player,
                                            BondPartySavedData savedData,
                                            UUID[] partySlots,
                                            class_2960 ingredientType,
                                            Set<UUID> used) {
        for (UUID allyId : partySlots) {
            if (allyId == null || used.contains(allyId)) {
                continue;
            }
            class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
            if (allyTag != null && ingredientType.toString().equals(BondMobNames.getEntityTypeId(allyTag))) {
                return allyId;
            }
            class_1309 entity = findOwnedAlly(player, allyId);
            if (entity != null) {
                savedData.saveReservedAlly(player.method_5667(), entity, "fusion_find_ingredient");
                allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
                if (allyTag != null && ingredientType.toString().equals(BondMobNames.getEntityTypeId(allyTag))) {
                    return allyId;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null id or an id in no slot, otherwise the first matching index.
     */
    private static int findPartySlot(UUID[] partySlots, UUID allyId) {
        for (int i = 0; i < partySlots.length; i++) {
            if (allyId != null && allyId.equals(partySlots[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the fusion result the primary's place and identity. That means the primary's position
     * and rotation, tamed by this player, the primary's ally id, its behavior mode and its custom
     * name. Progress resets to level 1 with 0 exp. Stat growth runs before health is set to
     * maximum, so the result starts full at its grown maximum. primaryEntity is never null because
     * validateParticipant rejects allies that have no live entity.
     */
    private static void applyFusionIdentity(class_3222 player,
                                            UUID allyId,
                                            class_1309 primaryEntity,
                                            class_2487 primaryTag,
                                            class_1309 resultEntity,
                                            BondTameable resultTameable,
                                            BondLevelEntity resultLevelEntity) {
        resultEntity.method_5808(
                primaryEntity.method_23317(),
                primaryEntity.method_23318(),
                primaryEntity.method_23321(),
                primaryEntity.method_36454(),
                primaryEntity.method_36455()
        );
        resultTameable.bondcraft$setTamed(true);
        resultTameable.bondcraft$setOwnerUuid(player.method_5667());
        if (resultEntity instanceof BondAllyIdentity identity) {
            identity.bondcraft$setAllyId(allyId);
        }
        if (resultEntity instanceof BondStayMode stayMode) {
            BondBehaviorMode mode = primaryTag.method_10545("BehaviorMode")
                    ? BondBehaviorMode.byId(primaryTag.method_10558("BehaviorMode"))
                    : primaryTag.method_10577("Stay") ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
            stayMode.bondcraft$setBehaviorMode(mode);
        }
        resultLevelEntity.bondcraft$setLevel(1);
        resultLevelEntity.bondcraft$setExp(0);
        resultLevelEntity.bondcraft$setRequiredExp(BondLeveling.getRequiredExpForLevel(1));
        BondStatGrowth.apply(resultEntity, true, "fusion_evolution");
        resultEntity.method_6012();
        resultEntity.method_6033(resultEntity.method_6063());
        resultEntity.method_6114(null);
        resultEntity.method_6015(null);
        if (resultEntity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
        BondAllyNames.applyCustomName(resultEntity, BondAllyNames.getCustomName(primaryTag));
    }

    /**
     * Null is ignored. Otherwise this is the same suppress, discard and clear pattern as
     * releaseAlly, with the reason passed through to BondDownSuppression.
     */
    private static void safelyDiscardForFusion(@Nullable class_1309 entity, String reason) {
        if (entity == null) {
            return;
        }
        BondDownSuppression.suppress(entity, reason);
        try {
            entity.method_31472();
        } finally {
            BondDownSuppression.clear(entity);
        }
    }

    // Fusion diagnostics are currently a no-op.
    private static void logFusion(class_3222 player, UUID allyId, String result, String detail) {
    }

    /**
     * A null item id means no item is needed. Otherwise the main inventory and then the offhand
     * are scanned for any stack of the item; armor slots are not checked.
     */
    private static boolean hasRequiredEvolutionItem(class_3222 player, BondEvolutionData evolutionData) {
        if (evolutionData.requiredItemId() == null) {
            return true;
        }

        class_1792 requiredItem = class_7923.field_41178.method_10223(evolutionData.requiredItemId());

        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(requiredItem)) {
                return true;
            }
        }

        for (class_1799 stack : player.method_31548().field_7544) {
            if (stack.method_31574(requiredItem)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Creative players and item-free evolutions pass without losing anything. Otherwise one item
     * is taken from the first matching stack, searching the main inventory before the offhand.
     */
    private static boolean consumeRequiredEvolutionItem(class_3222 player, BondEvolutionData evolutionData) {
        if (evolutionData.requiredItemId() == null || player.method_31549().field_7477) {
            return true;
        }

        class_1792 requiredItem = class_7923.field_41178.method_10223(evolutionData.requiredItemId());

        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(requiredItem)) {
                stack.method_7934(1);
                return true;
            }
        }

        for (class_1799 stack : player.method_31548().field_7544) {
            if (stack.method_31574(requiredItem)) {
                stack.method_7934(1);
                return true;
            }
        }

        return false;
    }

    /**
     * Places the evolved entity where the old one stood, or at the player when no entity is
     * loaded. Then it copies ownership, ally id, behavior mode and custom name, and resets
     * progress to level 1 with full health after stat growth.
     */
    private static void applyEvolutionIdentity(class_3222 player, UUID allyId, @Nullable class_1309 currentEntity, class_2487 allyTag, class_1309 evolvedEntity, BondTameable evolvedTameable, BondLevelEntity evolvedLevelEntity) {
        double x = currentEntity == null ? player.method_23317() : currentEntity.method_23317();
        double y = currentEntity == null ? player.method_23318() : currentEntity.method_23318();
        double z = currentEntity == null ? player.method_23321() : currentEntity.method_23321();
        float yRot = currentEntity == null ? player.method_36454() : currentEntity.method_36454();
        // Pitch falls back to 0 rather than the player's pitch, while yaw still comes from the
        // player.
        float xRot = currentEntity == null ? 0.0F : currentEntity.method_36455();

        // For an unloaded ally the stored Pos list, when it holds at least three doubles, replaces
        // the player's coordinates. Rotation keeps the player-based values from above.
        if (currentEntity == null && allyTag.method_10545("EntityNbt")) {
            class_2487 entityNbt = allyTag.method_10562("EntityNbt");
            class_2499 pos = entityNbt.method_10554("Pos", 6);

            if (pos.size() >= 3) {
                x = pos.method_10611(0);
                y = pos.method_10611(1);
                z = pos.method_10611(2);
            }
        }

        evolvedEntity.method_5808(x, y, z, yRot, xRot);
        evolvedTameable.bondcraft$setTamed(true);
        evolvedTameable.bondcraft$setOwnerUuid(player.method_5667());

        if (evolvedEntity instanceof BondAllyIdentity identity) {
            identity.bondcraft$setAllyId(allyId);
        }

        if (evolvedEntity instanceof BondStayMode stayMode) {
            BondBehaviorMode mode = allyTag.method_10545("BehaviorMode")
                    ? BondBehaviorMode.byId(allyTag.method_10558("BehaviorMode"))
                    : allyTag.method_10577("Stay") ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
            stayMode.bondcraft$setBehaviorMode(mode);
        }

        evolvedLevelEntity.bondcraft$setLevel(1);
        evolvedLevelEntity.bondcraft$setExp(0);
        evolvedLevelEntity.bondcraft$setRequiredExp(BondLeveling.getRequiredExpForLevel(1));
        BondStatGrowth.apply(evolvedEntity, true, "evolution");
        evolvedEntity.method_6033(evolvedEntity.method_6063());
        BondAllyNames.applyCustomName(evolvedEntity, BondAllyNames.getCustomName(allyTag));
    }

    /**
     * The particle burst is centered at 60 percent of the entity's height and spread over 45
     * percent of its width and height, with 24 particles at speed 0.03. For an entity 2.0 tall,
     * the center is 1.2 above its feet and the vertical spread is 0.9. The sound plays at the feet
     * at volume 0.8 and pitch 1.0.
     */
    private static void playEvolutionEffects(class_3218 level, class_1309 entity) {
        level.method_14199(
                class_2398.field_11211,
                entity.method_23317(),
                entity.method_23318() + entity.method_17682() * 0.6D,
                entity.method_23321(),
                24,
                entity.method_17681() * 0.45D,
                entity.method_17682() * 0.45D,
                entity.method_17681() * 0.45D,
                0.03D
        );

        level.method_43128(
                null,
                entity.method_23317(),
                entity.method_23318(),
                entity.method_23321(),
                class_3417.field_14709,
                class_3419.field_15248,
                0.8F,
                1.0F
        );
    }

    /**
     * Scans every owned bond mob each time and matches on ally id, not on the entity UUID. Callers
     * such as togglePartyBehavior run this scan more than once per ally. getOrCreateAllyId may
     * assign ids to mobs during the scan.
     */
    private static class_1309 findOwnedAlly(class_3222 player, UUID entityUuid) {
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(player.method_51469(), player.method_5667())) {
            if (entityUuid.equals(getOrCreateAllyId(ally))) {
                return ally;
            }
        }

        return null;
    }

    /**
     * Spawns an ally from its reserved tag's EntityNbt. Returns null when there is no EntityNbt or
     * when the loaded entity is not a tameable class_1309. Ownership and the requested ally id are
     * forced onto the entity. Saved state is applied and the entity is moved near the owner before
     * it is added to the world, and its dimensions are reset both before and after the add.
     */
    @Nullable
    private static class_1309 restoreReservedAlly(class_3222 player, BondPartySavedData savedData, UUID entityUuid) {
        class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), entityUuid);

        if (allyTag == null || !allyTag.method_10545("EntityNbt")) {
            return null;
        }

        // The stored tag is copied before the sanitize step edits it, so the saved record keeps
        // every key.
        class_2487 entityNbt = sanitizeEntityNbtForRestore(allyTag.method_10562("EntityNbt").method_10553());
        class_1297 entity = class_1299.method_17842(entityNbt, player.method_51469(), loadedEntity -> loadedEntity);

        if (!(entity instanceof class_1309 livingEntity) || !(entity instanceof BondTameable tameable)) {
            return null;
        }

        tameable.bondcraft$setOwnerUuid(player.method_5667());

        if (!player.method_5667().equals(tameable.bondcraft$getOwnerUuid())) {
            return null;
        }

        if (entity instanceof BondAllyIdentity allyIdentity) {
            allyIdentity.bondcraft$setAllyId(entityUuid);
        }

        applySavedAllyState(player, livingEntity, allyTag, "spawn_restore");
        moveNearOwner(player, livingEntity);
        BondEntityDimensions.reset(livingEntity, "spawn_restore_before_add");
        player.method_51469().method_8649(entity);
        BondEntityDimensions.reset(livingEntity, "spawn_restore_after_add");

        return livingEntity;
    }

    /**
     * Removes the listed keys in place from the NBT it receives, so the loaded entity starts with
     * its own defaults for them. Max health and health are set afterwards by applySavedAllyState.
     */
    private static class_2487 sanitizeEntityNbtForRestore(class_2487 entityNbt) {
        entityNbt.method_10551("Attributes");
        entityNbt.method_10551("Pose");
        entityNbt.method_10551("Scale");
        entityNbt.method_10551("NoGravity");
        entityNbt.method_10551("IsBaby");
        return entityNbt;
    }

    /**
     * Applies a reserved tag to an entity in a set order. Identity comes first, then level and
     * exp; RequiredExp falls back to the value for the level just set. Then come ownership,
     * behavior mode, name and down state. Stat growth runs before the saved max health, and the
     * saved max health before the saved health, so the restored health is not capped by a lower
     * maximum.
     */
    private static void applySavedAllyState(class_3222 player, class_1309 entity, class_2487 allyTag, String source) {
        float savedHealth = allyTag.method_10545("Health") ? allyTag.method_10583("Health") : 0.0F;

        if (entity instanceof BondAllyIdentity allyIdentity && allyTag.method_25928("AllyId")) {
            allyIdentity.bondcraft$setAllyId(allyTag.method_25926("AllyId"));
        }

        if (entity instanceof BondLevelEntity levelEntity) {
            levelEntity.bondcraft$setLevel(allyTag.method_10545("Level") ? allyTag.method_10550("Level") : 1);
            levelEntity.bondcraft$setExp(allyTag.method_10545("Exp") ? allyTag.method_10550("Exp") : 0);
            levelEntity.bondcraft$setRequiredExp(allyTag.method_10545("RequiredExp")
                    ? allyTag.method_10550("RequiredExp")
                    : BondLeveling.getRequiredExpForLevel(levelEntity.bondcraft$getLevel()));
        }

        if (entity instanceof BondTameable tameable) {
            tameable.bondcraft$setOwnerUuid(player.method_5667());
            tameable.bondcraft$setTamed(true);
        }

        if (entity instanceof BondStayMode stayMode) {
            BondBehaviorMode mode = allyTag.method_10545("BehaviorMode")
                    ? BondBehaviorMode.byId(allyTag.method_10558("BehaviorMode"))
                    : allyTag.method_10577("Stay") ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
            stayMode.bondcraft$setBehaviorMode(mode);
        }

        BondAllyNames.applyCustomName(entity, BondAllyNames.getCustomName(allyTag));

        if (entity instanceof BondDownable downable) {
            // An ally restores as downed only when its saved health is at or below 0 and its Down
            // flag is set. A downed ally gets a recover timer of 0; otherwise the saved timer is
            // used, clamped to at least 0.
            boolean downed = savedHealth <= 0.0F && allyTag.method_10577("Down");
            downable.bondcraft$setDowned(downed);
            downable.bondcraft$setRecoverTimer(downed ? 0 : Math.max(0, allyTag.method_10550("RecoverTimer")));
        }

        BondStatGrowth.apply(entity, false, source);
        applySavedMaxHealth(entity, allyTag);
        applySavedHealth(entity, allyTag, source);
    }

    /**
     * Only raises max health. Values at or below 0, or within 0.01 of the current maximum, are
     * ignored. For example, with a current maximum of 20, a saved 20.005 changes nothing, while a
     * saved 24 sets the base value to 24.
     */
    private static void applySavedMaxHealth(class_1309 entity, class_2487 allyTag) {
        if (!allyTag.method_10545("MaxHealth")) {
            return;
        }

        float savedMaxHealth = allyTag.method_10583("MaxHealth");

        if (savedMaxHealth <= 0.0F || savedMaxHealth <= entity.method_6063() + 0.01F) {
            return;
        }

        class_1324 maxHealth = entity.method_5996(class_5134.field_23716);

        if (maxHealth != null) {
            maxHealth.method_6192(savedMaxHealth);
        }
    }

    /**
     * Positive saved health always clears the downed flag. A downed entity with saved health at or
     * below 0 gets BONDCRAFT_DOWNED_HEALTH instead of 0. The log call runs before the write, so it
     * records the entity's previous health next to the saved value.
     */
    private static void applySavedHealth(class_1309 entity, class_2487 allyTag, String source) {
        if (!allyTag.method_10545("Health")) {
            return;
        }

        float maxHealth = entity.method_6063();
        float savedHealth = allyTag.method_10583("Health");

        if (savedHealth > 0.0F && entity instanceof BondDownable downable) {
            downable.bondcraft$setDowned(false);
        }

        boolean downed = entity instanceof BondDownable downable && downable.bondcraft$isDowned();
        float entityHealth = downed && savedHealth <= 0.0F ? BondDownable.BONDCRAFT_DOWNED_HEALTH : savedHealth;
        BondPartySavedData.logHpWrite(source, getOrCreateAllyId(entity), entity.method_5864().toString(), entity.method_6032(), savedHealth, maxHealth, downed);
        entity.method_6033(entityHealth);
    }

    /**
     * Entities without BondAllyIdentity fall back to their own UUID, so their ally id is the
     * entity UUID.
     */
    private static UUID getOrCreateAllyId(class_1309 entity) {
        return entity instanceof BondAllyIdentity allyIdentity
                ? allyIdentity.bondcraft$getOrCreateAllyId()
                : entity.method_5667();
    }

    /**
     * Does nothing when the entity is in another level than the player. Otherwise it puts the
     * entity at the center of a block found by findSafeSpawnPos, zeroes its velocity, sets
     * field_5960 to false, and for class_1308 mobs clears the target and stops navigation.
     */
    private static void moveNearOwner(class_3222 player, class_1309 entity) {
        if (entity.method_37908() != player.method_51469()) {
            return;
        }

        class_3218 level = player.method_51469();
        class_2338 spawnPos = findSafeSpawnPos(level, player, entity);

        entity.method_5859(
                spawnPos.method_10263() + 0.5D,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5D
        );
        entity.method_18800(0.0D, 0.0D, 0.0D);
        entity.field_5960 = false;

        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
    }

    /**
     * Searches square rings around the owner, from minRadius out to maxRadius, checking heights -1
     * to +2 at each cell. minRadius is at least 2. For example, a stop distance of 1.5 floors to
     * 1, which is raised to 2, and a follow distance of 5.2 ceils to 6. The first safe cell wins.
     * When none is found, the block above the owner is returned without any check.
     */
    private static class_2338 findSafeSpawnPos(class_3218 level, class_3222 owner, class_1309 entity) {
        class_2338 ownerPos = owner.method_24515();
        int minRadius = Math.max(2, (int) Math.floor(BondFollowDistances.stopDistance(entity)));
        int maxRadius = Math.max(minRadius, (int) Math.ceil(BondFollowDistances.followDistance(entity)));

        for (int radius = minRadius; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only cells on the ring's edge, since interior cells belong to smaller
                    // rings. Ring 2, for example, has 16 edge cells, each tried at four heights.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    for (int dy = -1; dy <= 2; dy++) {
                        class_2338 pos = ownerPos.method_10069(dx, dy, dz);
                        if (isSafeSpawnPos(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }

        return ownerPos.method_10084();
    }

    /**
     * A cell is safe when it and the cell above are air with no fluid, and the block below has a
     * full solid top face. That gives a two-block-tall clear space over solid ground.
     */
    private static boolean isSafeSpawnPos(class_3218 level, class_2338 pos) {
        class_2338 below = pos.method_10074();

        return level.method_8320(pos).method_26215()
                && level.method_8320(pos.method_10084()).method_26215()
                && level.method_8316(pos).method_15769()
                && level.method_8316(pos.method_10084()).method_15769()
                && level.method_8320(below).method_26206(level, below, class_2350.field_11036);
    }

    /**
     * entity is never null here, since validateParticipant rejects allies without a live entity.
     * tag is the participant's own copy taken during validation.
     */
    private record FusionParticipant(UUID allyId, class_1309 entity, class_2487 tag) {
    }
}
