/*
 * Raises a bond mob's level by one step at a time. levelUpOne sets the new level, resets
 * experience and the next requirement, and then reapplies stats. After that it syncs ally health
 * to the party, saves and resends the owner's manager data, and notifies the owner, in that order.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class BondLeveling {
    private BondLeveling() {
    }

    public static int clampLevel(int level) {
        // Clamps into 1..10 using the interface constants, not any per-entity getMaxLevel
        // override.
        return Math.max(BondLevelEntity.BONDCRAFT_MIN_LEVEL, Math.min(BondLevelEntity.BONDCRAFT_MAX_LEVEL, level));
    }

    public static int getRequiredExpForLevel(int level) {
        // Levels below 1 count as level 1, so level 0 and level 1 both need 15.
        return BondLevelEntity.BONDCRAFT_INITIAL_REQUIRED_EXP
                + Math.max(0, level - 1) * BondLevelEntity.BONDCRAFT_REQUIRED_EXP_INCREMENT;
    }

    public static LevelUpResult levelUpOne(class_1309 entity, String source) {
        if (!(entity instanceof BondLevelEntity levelEntity)) {
            return LevelUpResult.failed();
        }

        int oldLevel = levelEntity.bondcraft$getLevel();
        // At or above the cap nothing changes, and failed() reports 0 for both levels.
        if (oldLevel >= levelEntity.bondcraft$getMaxLevel()) {
            return LevelUpResult.failed();
        }

        int newLevel = Math.min(levelEntity.bondcraft$getMaxLevel(), oldLevel + 1);
        levelEntity.bondcraft$setLevel(newLevel);
        levelEntity.bondcraft$setExp(BondLevelEntity.BONDCRAFT_INITIAL_EXP);
        levelEntity.bondcraft$setRequiredExp(getRequiredExpForLevel(newLevel));

        // Runs before the health sync and the save, so both of those steps see the entity after
        // stat growth.
        BondStatGrowth.apply(entity, true, source);
        BondPartyManager.syncAllyHealth(entity, source);
        syncSavedAllyData(entity);
        BondLevelUpNotifier.notifyOwner(entity, oldLevel, newLevel);
        return new LevelUpResult(true, oldLevel, newLevel);
    }

    private static void syncSavedAllyData(class_1309 entity) {
        // Saves only on a class_3218 level for a tamed entity with an owner. Manager data is
        // resent only when method_14602 finds the owner.
        if (!(entity.method_37908() instanceof class_3218 serverLevel)
                || !(entity instanceof BondTameable tameable)) {
            return;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        if (!tameable.bondcraft$isTamed() || ownerUuid == null) {
            return;
        }

        BondPartySavedData.get(serverLevel).saveReservedAlly(ownerUuid, entity);
        class_3222 owner = serverLevel.method_8503().method_3760().method_14602(ownerUuid);
        if (owner != null) {
            BondManagerNetworking.sendManagerData(owner, false);
        }
    }

    /**
     * When leveledUp is false, both level fields are 0 and do not reflect the entity's level.
     */
    public record LevelUpResult(boolean leveledUp, int oldLevel, int newLevel) {
        private static LevelUpResult failed() {
            return new LevelUpResult(false, 0, 0);
        }
    }
}
