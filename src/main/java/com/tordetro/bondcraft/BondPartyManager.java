/*
 * Keeps each owner's tamed bond mobs split between party and reserve, and hands out experience to
 * them. Party membership lives in BondPartySavedData, keyed by owner UUID and ally id. The ally id
 * comes from BondAllyIdentity when the mob has it and otherwise falls back to the entity UUID. The
 * membership tests here read that data, and syncReserveState copies the result onto each mob's own
 * reserve flag. Owned mobs are found by scanning every loaded entity in every server level, so
 * collectOwnedBondMobs and the count behind canAddOwnedBondMob each cost one full pass per call.
 * Changes that touch the owner's manager screen end with a BondManagerNetworking.sendManagerData
 * call to that owner.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class BondPartyManager {
    public static final int MAX_PARTY_SLOTS = 3;
    public static final int MAX_DEPLOYED_ALLIES = 3;
    /**
     * Cap checked by canAddOwnedBondMob against the combined count of saved and loaded ally ids.
     */
    public static final int MAX_OWNED_ALLIES = 30;
    public static final int MANAGER_PAGE_SIZE = 6;

    private BondPartyManager() {
    }

    /**
     * Answers whether owner may take on candidate without reaching MAX_OWNED_ALLIES, and always
     * answers true when the owner is not on a server level. Example: 29 distinct owned ids, not
     * counting the candidate, gives 29 < 30 and true, while 30 gives false.
     */
    public static boolean canAddOwnedBondMob(class_1657 owner, class_1309 candidate) {
        if (!(owner.method_37908() instanceof class_3218 serverLevel)) {
            return true;
        }
        return countOwnedBondMobs(serverLevel, owner.method_5667(), candidate) < MAX_OWNED_ALLIES;
    }

    /**
     * Puts entity in the owner's first free party slot. The ally id is created if missing, so the
     * saved order, snapshot and slot all use the same id. The snapshot and the slot assignment
     * happen while BondDownSuppression holds the "bench_store" tag. The tag is cleared before
     * every owned mob's reserve flag is resynced and the manager data is sent.
     */
    public static void addToFirstEmptyPartySlot(class_3222 owner, class_1309 entity) {
        BondPartySavedData savedData = BondPartySavedData.get(owner.method_51469());
        UUID allyId = entity instanceof BondAllyIdentity allyEntity
            ? allyEntity.bondcraft$getOrCreateAllyId()
            : entity.method_5667();
        savedData.getOrCreateOrder(allyId);
        BondDownSuppression.suppress(entity, "bench_store");
        savedData.saveReservedAlly(owner.method_5667(), entity, "addToParty");
        savedData.addToFirstEmptySlot(owner.method_5667(), allyId);
        BondDownSuppression.clear(entity);
        // Resyncs all of the owner's loaded mobs, not only entity.
        syncOwnedReserveStates(owner.method_51469(), owner.method_5667());
        BondManagerNetworking.sendManagerData(owner, false);
    }

    /**
     * Both public entry points pass true, so each of them also notifies the owner.
     */
    public static void syncAllyHealth(class_1309 entity, String source) {
        syncAllyHealth(entity, source, true);
    }

    public static void syncAllyHealthAndNotifyOwner(class_1309 entity, String source) {
        syncAllyHealth(entity, source, true);
    }

    /**
     * Stores entity's health in saved data only for a tamed, owned mob on a server level that
     * isInParty accepts. With notifyOwner true it then pushes manager data to the owner, but only
     * if that player is online on this server; with false it stops after the save.
     */
    private static void syncAllyHealth(class_1309 entity, String source, boolean notifyOwner) {
        if (!(entity.method_37908() instanceof class_3218 serverLevel) || !(entity instanceof BondTameable tameable)) {
            return;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        if (!tameable.bondcraft$isTamed() || ownerUuid == null || !isInParty(entity)) {
            return;
        }

        BondPartySavedData.get(serverLevel).updateAllyHealth(ownerUuid, entity, source);
        if (!notifyOwner) {
            return;
        }

        // The owner is looked up through the server's player list, so a null server or an offline
        // owner means no update is sent.
        if (serverLevel.method_8503() != null) {
            class_3222 owner = serverLevel.method_8503().method_3760().method_14602(ownerUuid);
            if (owner != null) {
                BondManagerNetworking.sendManagerData(owner, false);
            }
        }
    }

    public static void removeFromAllParties(class_3218 level, UUID entityUuid) {
        BondPartySavedData.get(level).removeEntity(entityUuid);
    }

    public static void syncOwnedReserveStates(class_3218 level, UUID ownerUuid) {
        for (class_1309 entity : collectOwnedBondMobs(level, ownerUuid)) {
            syncReserveState(entity);
        }
    }

    /**
     * A mob with its own reserve flag is answered from that flag alone, so the flag must be kept
     * current by syncReserveState. Other mobs count as reserve only when they are tamed, owned and
     * missing from the owner's saved party. Off the server, or without BondTameable, they are
     * never reserve.
     */
    public static boolean isReserve(class_1309 entity) {
        if (entity instanceof BondReserveMode reserveMode) {
            return reserveMode.bondcraft$isReserveMode();
        }
        if (!(entity.method_37908() instanceof class_3218 serverLevel) || !(entity instanceof BondTameable tameable)) {
            return false;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        UUID allyId = entity instanceof BondAllyIdentity allyEntity
            ? allyEntity.bondcraft$getOrCreateAllyId()
            : entity.method_5667();
        return tameable.bondcraft$isTamed()
            && ownerUuid != null
            && !BondPartySavedData.get(serverLevel).isInParty(ownerUuid, allyId);
    }

    /**
     * Defaults to true for anything that is not a tamed, owned mob on a server level. Wild mobs,
     * client copies and ownerless tamed mobs therefore pass party checks such as the one in
     * syncAllyHealth.
     */
    public static boolean isInParty(class_1309 entity) {
        if (!(entity.method_37908() instanceof class_3218 serverLevel) || !(entity instanceof BondTameable tameable)) {
            return true;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        UUID allyId = entity instanceof BondAllyIdentity allyEntity
            ? allyEntity.bondcraft$getOrCreateAllyId()
            : entity.method_5667();
        return !tameable.bondcraft$isTamed()
            || ownerUuid == null
            || BondPartySavedData.get(serverLevel).isInParty(ownerUuid, allyId);
    }

    /**
     * Stricter than isInParty: null or removed entities and mobs with the reserve flag set fail
     * first. A tamed mob with no owner also fails here, although isInParty accepts it. Untamed
     * mobs, non-tameable entities and client-side entities still count as active.
     */
    public static boolean isActivePartyEntity(class_1309 entity) {
        if (entity == null || entity.method_31481()) {
            return false;
        }
        if (entity instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode()) {
            return false;
        }
        if (!(entity.method_37908() instanceof class_3218 serverLevel) || !(entity instanceof BondTameable tameable)) {
            return true;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        UUID allyId = entity instanceof BondAllyIdentity allyEntity
            ? allyEntity.bondcraft$getOrCreateAllyId()
            : entity.method_5667();
        return !tameable.bondcraft$isTamed()
            || ownerUuid != null && BondPartySavedData.get(serverLevel).isInParty(ownerUuid, allyId);
    }

    /**
     * Writes saved-data membership onto the mob's reserve flag, so reserve is true exactly when
     * the ally id is absent from the owner's party. Mobs without the reserve interface, off the
     * server, untamed or ownerless keep their flag as it was.
     */
    public static void syncReserveState(class_1309 entity) {
        if (!(entity instanceof BondReserveMode reserveMode) || !(entity.method_37908() instanceof class_3218 serverLevel) || !(entity instanceof BondTameable tameable)) {
            return;
        }
        if (!tameable.bondcraft$isTamed() || tameable.bondcraft$getOwnerUuid() == null) {
            return;
        }

        UUID allyId = entity instanceof BondAllyIdentity allyEntity
            ? allyEntity.bondcraft$getOrCreateAllyId()
            : entity.method_5667();
        boolean reserve = !BondPartySavedData.get(serverLevel).isInParty(tameable.bondcraft$getOwnerUuid(), allyId);
        reserveMode.bondcraft$setReserveMode(reserve);
    }

    /**
     * Velocity is zeroed, so a reserve mob, which does not clip, stays where it was benched.
     * field_5960 follows the current reserve flag, so this resets it to false for a mob that is
     * not in reserve.
     */
    public static void stopReserveActions(class_1309 entity) {
        // Only class_1308 mobs have a target and navigation to reset, and the target is cleared
        // through the same setter that shareTarget uses.
        if (entity instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
        entity.method_18800(0.0, 0.0, 0.0);
        entity.field_5960 = entity instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode();
    }

    /**
     * Gathers every loaded living entity in every server level that is tamed and owned by
     * ownerUuid, including reserve and non-party mobs. ownerUuid must be non-null, and level must
     * have a server, because that server supplies the list of levels.
     */
    public static List<class_1309> collectOwnedBondMobs(class_3218 level, UUID ownerUuid) {
        List<class_1309> allies = new ArrayList<>();
        for (class_3218 serverLevel : level.method_8503().method_3738()) {
            for (class_1297 entity : serverLevel.method_27909()) {
                if (!(entity instanceof class_1309 livingEntity)) {
                    continue;
                }
                if (!(entity instanceof BondTameable tameable)) {
                    continue;
                }
                if (!tameable.bondcraft$isTamed() || !ownerUuid.equals(tameable.bondcraft$getOwnerUuid())) {
                    continue;
                }
                allies.add(livingEntity);
            }
        }

        // Sorting by method_5628 gives callers such as shareTarget and awardActivePartyExp the
        // same order for the same set of mobs.
        allies.sort(Comparator.comparingInt(class_1297::method_5628));
        return allies;
    }

    /**
     * Gives amount, after the humanoid adjustment, to each owned mob that BondTypeSynergyHelper
     * counts as an eligible party member and that can level, saving a fresh snapshot for each.
     * Zero or negative amounts do nothing. The owner gets one manager update, and only if at least
     * one mob gained exp.
     */
    public static void awardActivePartyExp(class_3222 owner, int amount, String source) {
        if (amount <= 0) {
            return;
        }

        boolean changed = false;
        for (class_1309 ally : collectOwnedBondMobs(owner.method_51469(), owner.method_5667())) {
            if (!BondTypeSynergyHelper.isEligiblePartyMember(ally) || !(ally instanceof BondLevelEntity levelEntity)) {
                continue;
            }
            int adjustedExp = adjustBondExp(ally, amount);
            logExpBeforeAdd(source, ally, levelEntity, amount, adjustedExp);
            levelEntity.bondcraft$addExp(adjustedExp);
            logExpAfterAdd(source, ally, levelEntity, adjustedExp);
            BondPartySavedData.get(owner.method_51469()).saveReservedAlly(owner.method_5667(), ally, source);
            changed = true;
        }

        if (changed) {
            BondManagerNetworking.sendManagerData(owner, false);
        }
    }

    /**
     * Single-mob form of awardActivePartyExp: it returns true only when exp was added, then saves
     * the snapshot and updates the owner if that player is online. It returns false with no change
     * for non-positive amounts, client-side mobs, ineligible or non-levelling mobs, and mobs
     * without an owner.
     */
    public static boolean awardActiveAllyExp(class_1309 ally, int amount, String source) {
        if (amount <= 0) {
            return false;
        }

        if (!(ally.method_37908() instanceof class_3218 serverLevel)
            || !BondTypeSynergyHelper.isEligiblePartyMember(ally)
            || !(ally instanceof BondLevelEntity levelEntity)
            || !(ally instanceof BondTameable tameable)
            || tameable.bondcraft$getOwnerUuid() == null) {
            return false;
        }

        int adjustedExp = adjustBondExp(ally, amount);
        logExpBeforeAdd(source, ally, levelEntity, amount, adjustedExp);
        levelEntity.bondcraft$addExp(adjustedExp);
        logExpAfterAdd(source, ally, levelEntity, adjustedExp);
        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        BondPartySavedData.get(serverLevel).saveReservedAlly(ownerUuid, ally, source);

        class_3222 owner = serverLevel.method_8503().method_3760().method_14602(ownerUuid);
        if (owner != null) {
            BondManagerNetworking.sendManagerData(owner, false);
        }
        return true;
    }

    /**
     * Only the humanoid rule of BondTypeSynergyHelper changes the amount, and the result is what
     * both award methods add and log as finalReward.
     */
    private static int adjustBondExp(class_1309 ally, int amount) {
        return BondTypeSynergyHelper.applyHumanoidExp(ally, amount);
    }

    /**
     * Logs the mob's registry id, name, types, humanoid flags and exp state before the add, and
     * does so only for traced sources.
     */
    private static void logExpBeforeAdd(String source, class_1309 ally, BondLevelEntity levelEntity, int reward, int adjustedExp) {
        if (!shouldTraceExp(source)) {
            return;
        }
        BondCraft.LOGGER.info(
            "[Bond EXP TRACE] {} before_add receiverMobId={} receiverDisplayName=\"{}\" receiverTypes={} hasHumanoid={} humanoidSynergyActive={} baseReward={} finalReward={} level={} currentExp={} requiredExp={}",
            source,
            class_7923.field_41177.method_10221(ally.method_5864()),
            BondMobNames.displayName(ally).getString(),
            receiverTypes(ally),
            BondTypeSynergyHelper.hasMobType(ally, BondMobType.HUMANOID),
            BondTypeSynergyHelper.hasSynergy(ally, BondTypeSynergy.HUMANOID),
            reward,
            adjustedExp,
            levelEntity.bondcraft$getLevel(),
            levelEntity.bondcraft$getExp(),
            levelEntity.bondcraft$getRequiredExp()
        );
    }

    private static void logExpAfterAdd(String source, class_1309 ally, BondLevelEntity levelEntity, int addedExp) {
        if (!shouldTraceExp(source)) {
            return;
        }
        BondCraft.LOGGER.info(
            "[Bond EXP TRACE] {} after_add receiverMobId={} receiverDisplayName=\"{}\" receiverTypes={} added={} level={} currentExp={} requiredExp={}",
            source,
            class_7923.field_41177.method_10221(ally.method_5864()),
            BondMobNames.displayName(ally).getString(),
            receiverTypes(ally),
            addedExp,
            levelEntity.bondcraft$getLevel(),
            levelEntity.bondcraft$getExp(),
            levelEntity.bondcraft$getRequiredExp()
        );
    }

    private static Set<BondMobType> receiverTypes(class_1309 ally) {
        // Mobs without BondMobInfo log an empty type set.
        return ally instanceof BondMobInfo mobInfo ? mobInfo.bondcraft$getMobTypes() : Set.of();
    }

    /**
     * Only the two rift sources produce trace logging; every other source stays silent.
     */
    private static boolean shouldTraceExp(String source) {
        return "rift_remnant".equals(source)
            || "rift_wisp".equals(source);
    }

    /**
     * Counts distinct ally ids for ownerUuid: the ids saved in party data plus those of every
     * loaded tamed mob the owner has, across all server levels. Loaded mobs are skipped when they
     * are the candidate itself or share the candidate's existing ally id, and ids found in both
     * places collapse in the set. Example: 28 saved ids, two loaded mobs whose ids are already
     * saved and one loaded mob with a new id give 29.
     */
    private static int countOwnedBondMobs(class_3218 level, UUID ownerUuid, class_1297 excludedEntity) {
        Set<UUID> ownedAllyIds = new HashSet<>(BondPartySavedData.get(level).getKnownAllyIds(ownerUuid));
        // The existing id is read without creating one. If it is null, no loaded id matches it,
        // and only the reference check excludes the candidate.
        UUID excludedAllyId = excludedEntity instanceof BondAllyIdentity allyEntity ? allyEntity.bondcraft$getAllyId() : null;
        for (class_3218 serverLevel : level.method_8503().method_3738()) {
            for (class_1297 entity : serverLevel.method_27909()) {
                if (entity == excludedEntity) {
                    continue;
                }
                if (!(entity instanceof BondTameable tameable)) {
                    continue;
                }
                if (!tameable.bondcraft$isTamed() || !ownerUuid.equals(tameable.bondcraft$getOwnerUuid())) {
                    continue;
                }
                UUID allyId = entity instanceof BondAllyIdentity allyEntity
                    ? allyEntity.bondcraft$getOrCreateAllyId()
                    : entity.method_5667();
                if (!allyId.equals(excludedAllyId)) {
                    ownedAllyIds.add(allyId);
                }
            }
        }
        return ownedAllyIds.size();
    }
}
