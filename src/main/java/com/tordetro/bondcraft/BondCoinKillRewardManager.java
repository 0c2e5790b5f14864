/*
 * Pays coins once per mob death. The payee is the killer if a player, else a tamed killer's owner,
 * else whoever a recent BondCraft hit recorded. recordBondcraftDamage stores attacker, owner and
 * tick on the victim through BondCoinRewardState, and awardIfEligible reads them back after death.
 * The amount comes from BondCoinRewardTable by the mob's class, and a flag on the victim stops a
 * second payout.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BondCoinKillRewardManager {
    /**
     * A death 100 ticks after the recorded hit still pays, but 101 does not, because the check is
     * a strict greater-than.
     */
    private static final long RECENT_BONDCRAFT_DAMAGE_WINDOW_TICKS = 100L;

    private BondCoinKillRewardManager() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(BondCoinKillRewardManager::awardIfEligible);
    }

    private static void awardIfEligible(class_1309 killedEntity, class_1282 damageSource) {
        if (killedEntity.method_37908().field_9236 || !(killedEntity instanceof BondCoinRewardState rewardState)) {
            return;
        }

        if (rewardState.bondcraft$isCoinRewardGiven() || !(killedEntity instanceof BondMobInfo mobInfo)) {
            return;
        }

        if (!isRewardTarget(killedEntity)) {
            return;
        }

        class_3222 rewardPlayer = getRewardPlayer(killedEntity, damageSource, rewardState);
        if (rewardPlayer == null) {
            return;
        }

        long reward = BondCoinRewardTable.getReward(mobInfo.bondcraft$getMobClass());
        if (reward <= 0L) {
            return;
        }

        // The flag is set only once a payee and a positive reward exist, so a death with no payee
        // leaves it unset.
        rewardState.bondcraft$setCoinRewardGiven(true);
        BondCoinManager.addBalance(rewardPlayer, reward);
        rewardPlayer.method_7353(class_2561.method_43469("message.bondcraft.coin_gain_short", reward), true);
    }

    public static void recordBondcraftDamage(class_1309 target, class_1282 damageSource) {
        if (target.method_37908().field_9236 || !(target instanceof BondCoinRewardState rewardState)) {
            return;
        }

        class_1297 attacker = getBondcraftDamageAttacker(damageSource);
        if (attacker == null) {
            return;
        }

        UUID ownerUuid = null;
        if (attacker instanceof BondTameable tameable && tameable.bondcraft$isTamed()) {
            ownerUuid = tameable.bondcraft$getOwnerUuid();
        }

        // Each recorded hit overwrites the previous one, so only the latest counts. The owner is
        // null unless the attacker is tamed.
        rewardState.bondcraft$setLastBondcraftAttackerUuid(attacker.method_5667());
        rewardState.bondcraft$setLastBondcraftOwnerUuid(ownerUuid);
        rewardState.bondcraft$setLastBondcraftDamageTick(target.method_37908().method_8510());
    }

    private static boolean isRewardTarget(class_1309 entity) {
        if (entity instanceof NyanEntity || entity instanceof RiftWispEntity) {
            return false;
        }

        // An owner UUID alone excludes the mob even when it is not flagged as tamed.
        if (entity instanceof BondTameable tameable && (tameable.bondcraft$isTamed() || tameable.bondcraft$getOwnerUuid() != null)) {
            return false;
        }

        if (entity instanceof BondReserveMode reserveMode && reserveMode.bondcraft$isReserveMode()) {
            return false;
        }

        return !(entity instanceof BondDownable downable)
                || !downable.bondcraft$isDowned() && !downable.bondcraft$isRecovering();
    }

    /**
     * For a tamed killer with an owner, the owner lookup is returned as is, and the recent-hit
     * record is not consulted.
     */
    private static class_3222 getRewardPlayer(class_1309 killedEntity, class_1282 damageSource, BondCoinRewardState rewardState) {
        class_1297 attacker = damageSource.method_5529();
        if (attacker instanceof class_3222 player) {
            return player;
        }

        if (attacker instanceof BondTameable tameable && tameable.bondcraft$isTamed()) {
            UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
            if (ownerUuid != null && killedEntity.method_37908().method_8503() != null) {
                return killedEntity.method_37908().method_8503().method_3760().method_14602(ownerUuid);
            }
        }

        return getRecentBondcraftDamagePlayer(killedEntity, rewardState);
    }

    private static class_3222 getRecentBondcraftDamagePlayer(class_1309 killedEntity, BondCoinRewardState rewardState) {
        if (killedEntity.method_37908().method_8503() == null) {
            return null;
        }

        long lastDamageTick = rewardState.bondcraft$getLastBondcraftDamageTick();
        // Long.MIN_VALUE means no hit was recorded. For a hit at tick 1000, a death at 1100 gives
        // 100 and pays, while a death at 1101 gives 101 and returns null.
        if (lastDamageTick == Long.MIN_VALUE || killedEntity.method_37908().method_8510() - lastDamageTick > RECENT_BONDCRAFT_DAMAGE_WINDOW_TICKS) {
            return null;
        }

        // The recorded owner wins over the attacker UUID, so a tamed mob's hit credits its owner.
        UUID ownerUuid = rewardState.bondcraft$getLastBondcraftOwnerUuid();
        if (ownerUuid != null) {
            return killedEntity.method_37908().method_8503().method_3760().method_14602(ownerUuid);
        }

        UUID attackerUuid = rewardState.bondcraft$getLastBondcraftAttackerUuid();
        if (attackerUuid == null) {
            return null;
        }

        return killedEntity.method_37908().method_8503().method_3760().method_14602(attackerUuid);
    }

    /**
     * A causing entity that implements BondMobInfo counts directly. Otherwise only
     * BondCraft-package projectiles count, credited to a player or tameable causer, else to a
     * qualifying projectile owner.
     */
    private static class_1297 getBondcraftDamageAttacker(class_1282 damageSource) {
        class_1297 attacker = damageSource.method_5529();
        if (attacker instanceof BondMobInfo) {
            return attacker;
        }

        class_1297 directEntity = damageSource.method_5526();
        if (isBondcraftProjectile(directEntity)) {
            if (attacker instanceof class_3222 || attacker instanceof BondTameable) {
                return attacker;
            }

            if (directEntity instanceof class_1676 projectile) {
                class_1297 owner = projectile.method_24921();
                if (owner instanceof class_3222 || owner instanceof BondMobInfo || owner instanceof BondTameable) {
                    return owner;
                }
            }
        }

        return null;
    }

    private static boolean isBondcraftProjectile(class_1297 entity) {
        // Matches by the class's package name, so any class_1676 subclass under
        // com.tordetro.bondcraft qualifies.
        return entity instanceof class_1676 && entity.getClass().getPackageName().startsWith("com.tordetro.bondcraft");
    }
}
