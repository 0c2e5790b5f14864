/*
 * Lets a tamed party entity be knocked down instead of dying and later brought back. Each
 * implementor holds a downed flag plus recover and down-immunity tick timers, saved to and loaded
 * from a tag. The static helpers form a cycle: shouldDownInsteadOfDie decides on a lethal hit, and
 * down applies the state and notifies the owner. recoverFromHealSpray revives with both timers
 * started, tickTimers counts them down, and adjustIncomingDamage raises damage while recovering.
 * recoverIfReady does nothing, so the timers never revive an entity on their own.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

public interface BondDownable {
    String BONDCRAFT_DOWNED_TAG = "BondcraftDowned";
    String BONDCRAFT_RECOVER_TIMER_TAG = "RecoverTimer";
    String BONDCRAFT_DOWN_IMMUNITY_TIMER_TAG = "DownImmunityTimer";

    float BONDCRAFT_DOWNED_HEALTH = 0.5F; // ダウン時に設定する体力

    float BONDCRAFT_RECOVER_HEALTH = 1.0F; // 復帰時の最低体力
    float BONDCRAFT_RECOVER_HEALTH_RATIO = 0.25F; // 復帰時の最大体力に対する割合
    float BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER = 0.7F;
    float BONDCRAFT_RECOVER_DAMAGE_TAKEN_MULTIPLIER = 1.3F; // 復帰中の被ダメージ倍率

    int BONDCRAFT_RECOVER_TIMER_TICKS = 200; // 再稼働時間 10秒
    int BONDCRAFT_DOWN_IMMUNITY_TIMER_TICKS = 100; // ダウン無敵 5秒

    boolean bondcraft$isDowned();

    void bondcraft$setDowned(boolean downed);

    int bondcraft$getRecoverTimer();

    void bondcraft$setRecoverTimer(int recoverTimer);

    /**
     * Recovering means revived with recover ticks left; by this default a downed entity is not
     * recovering even with a nonzero timer.
     */
    default boolean bondcraft$isRecovering() {
        return !this.bondcraft$isDowned() && this.bondcraft$getRecoverTimer() > 0;
    }

    int bondcraft$getDownImmunityTimer();

    void bondcraft$setDownImmunityTimer(int downImmunityTimer);

    default void bondcraft$saveDownedData(class_2487 tag) {
        tag.method_10556(BONDCRAFT_DOWNED_TAG, this.bondcraft$isDowned());
        tag.method_10569(BONDCRAFT_RECOVER_TIMER_TAG, this.bondcraft$getRecoverTimer());
        tag.method_10569(BONDCRAFT_DOWN_IMMUNITY_TIMER_TAG, this.bondcraft$getDownImmunityTimer());
    }

    /**
     * A missing downed key leaves the current flag unchanged, while missing timers reset to 0 and
     * stored negatives are clamped to 0.
     */
    default void bondcraft$loadDownedData(class_2487 tag) {
        if (tag.method_10545(BONDCRAFT_DOWNED_TAG)) {
            this.bondcraft$setDowned(tag.method_10577(BONDCRAFT_DOWNED_TAG));
        }

        this.bondcraft$setRecoverTimer(tag.method_10545(BONDCRAFT_RECOVER_TIMER_TAG)
                ? Math.max(0, tag.method_10550(BONDCRAFT_RECOVER_TIMER_TAG))
                : 0);
        this.bondcraft$setDownImmunityTimer(tag.method_10545(BONDCRAFT_DOWN_IMMUNITY_TIMER_TAG)
                ? Math.max(0, tag.method_10550(BONDCRAFT_DOWN_IMMUNITY_TIMER_TAG))
                : 0);
    }

    /**
     * Downs only on a lethal hit: e.g. method_6032() 3 and damage 5 gives −2 ≤ 0. Suppression, an
     * untamed or already downed entity, or a running immunity timer all give false.
     */
    static boolean shouldDownInsteadOfDie(class_1309 entity, float damageAmount) {
        if (!BondPartyManager.isActivePartyEntity(entity)) {
            return false;
        }

        BondDownable.logDownCheck(entity, damageAmount, "should_down");

        if (BondDownSuppression.isSuppressed(entity)) {
            BondDownable.logDownSuppressed(entity);
            return false;
        }

        return entity instanceof BondTameable tameable
                && entity instanceof BondDownable downable
                && tameable.bondcraft$isTamed()
                && !downable.bondcraft$isDowned()
                && downable.bondcraft$getDownImmunityTimer() <= 0
                && entity.method_6032() - damageAmount <= 0.0F;
    }

    /**
     * Mirrors shouldDownInsteadOfDie but requires the immunity timer to be running, so for the
     * same lethal hit at most one of the two returns true.
     */
    static boolean shouldPreventDownWithImmunity(class_1309 entity, float damageAmount) {
        if (!BondPartyManager.isActivePartyEntity(entity)) {
            return false;
        }

        BondDownable.logDownCheck(entity, damageAmount, "prevent_down_immunity");

        if (BondDownSuppression.isSuppressed(entity)) {
            BondDownable.logDownSuppressed(entity);
            return false;
        }

        return entity instanceof BondTameable tameable
                && entity instanceof BondDownable downable
                && tameable.bondcraft$isTamed()
                && !downable.bondcraft$isDowned()
                && downable.bondcraft$getDownImmunityTimer() > 0
                && entity.method_6032() - damageAmount <= 0.0F;
    }

    static void down(class_1309 entity) {
        if (entity instanceof BondDownable downable) {
            if (!BondPartyManager.isActivePartyEntity(entity)) {
                return;
            }

            if (BondDownSuppression.isSuppressed(entity)) {
                BondDownable.logDownSuppressed(entity);
                return;
            }

            // Both timers are zeroed so a down cancels any recovery or immunity still running.
            downable.bondcraft$setDowned(true);
            downable.bondcraft$setRecoverTimer(0);
            downable.bondcraft$setDownImmunityTimer(0);
            // Health is set before notifying because notifyDownIfValid sends nothing while health
            // is above BONDCRAFT_DOWNED_HEALTH.
            entity.method_6033(BONDCRAFT_DOWNED_HEALTH);
            BondDownable.stopActions(entity);
            BondDownable.notifyDownIfValid(entity, "combat_hp_zero");
        }
    }

    static void recoverIfReady(class_1309 entity) {
        // タイマーによる自動回復は行わない。
    }

    static void recoverFromHealSpray(class_1309 entity) {
        if (entity instanceof BondDownable downable) {
            UUID allyId = entity instanceof BondAllyIdentity allyIdentity
                    ? allyIdentity.bondcraft$getOrCreateAllyId()
                    : entity.method_5667();
            float oldHealth = entity.method_6032();
            // Health at or below zero counts as down even when the flag is clear.
            boolean wasDown = downable.bondcraft$isDowned() || oldHealth <= 0.0F;

            if (!wasDown) {
                return;
            }

            // Returns while health is still at or below BONDCRAFT_RECOVER_HEALTH, so a downed
            // entity left at BONDCRAFT_DOWNED_HEALTH stays down; health must already exceed 1.0
            // when this is called.
            if (oldHealth <= BONDCRAFT_RECOVER_HEALTH) {
                return;
            }

            // Revived health is at least 25% of method_6063(), never below 1.0 and never below the
            // current value; e.g. 20 gives 5, so health 2 becomes 5 while health 8 stays 8.
            float recoveryHealth = Math.max(BONDCRAFT_RECOVER_HEALTH,
                    entity.method_6063() * BONDCRAFT_RECOVER_HEALTH_RATIO);
            float newHealth = Math.max(oldHealth, recoveryHealth);

            downable.bondcraft$setDowned(false);
            downable.bondcraft$setRecoverTimer(BONDCRAFT_RECOVER_TIMER_TICKS);
            downable.bondcraft$setDownImmunityTimer(BONDCRAFT_DOWN_IMMUNITY_TIMER_TICKS);
            entity.method_6033(newHealth);
            BondDownable.stopActions(entity);
            BondPartyManager.syncAllyHealthAndNotifyOwner(entity, "recoverAlly");
            BondDownable.notifyOwner(entity, "message.bondcraft.recovered");
        }
    }

    /**
     * Meant to run once per tick: after a heal-spray revival the recovery phase lasts 200 calls
     * and immunity lasts 100.
     */
    static void tickTimers(class_1309 entity) {
        if (entity instanceof BondDownable downable) {
            BondDownedTargeting.tickCombatReenableCooldown(entity);

            if (downable.bondcraft$getRecoverTimer() > 0) {
                int oldRecoverTimer = downable.bondcraft$getRecoverTimer();
                int newRecoverTimer = oldRecoverTimer - 1;

                downable.bondcraft$setRecoverTimer(newRecoverTimer);

                // 復帰タイマー終了時に再発動CDを開始し、体力を同期する。
                if (oldRecoverTimer > 0 && newRecoverTimer <= 0 && !downable.bondcraft$isDowned()) {
                    // Fires only on the call that takes the timer to 0, and is skipped if the
                    // entity went down again in the meantime.
                    BondDownedTargeting.startCombatReenableCooldown(entity);
                    BondPartyManager.syncAllyHealthAndNotifyOwner(entity, "recovering_complete");
                }
            }

            if (downable.bondcraft$getDownImmunityTimer() > 0) {
                downable.bondcraft$setDownImmunityTimer(downable.bondcraft$getDownImmunityTimer() - 1);
            }
        }
    }

    static float adjustIncomingDamage(class_1309 entity, float amount) {
        return BondDownable.adjustIncomingDamage(entity, null, amount);
    }

    /**
     * The other modifiers run first and the recovery multiplier applies to their result; e.g. 10
     * after them becomes 13 while recovering.
     */
    static float adjustIncomingDamage(class_1309 entity, class_1282 source, float amount) {
        amount = BondTypeSynergyHelper.adjustDamage(source, entity, amount);
        amount = SeraphimSanctuary.adjustIncomingDamage(entity, amount);

        if (entity instanceof BondDownable downable && downable.bondcraft$isRecovering()) {
            return amount * BONDCRAFT_RECOVER_DAMAGE_TAKEN_MULTIPLIER;
        }

        return amount;
    }

    static void stopActions(class_1309 entity) {
        // Zeroes the first and third motion components and keeps the middle one from
        // method_18798().
        entity.method_18800(0.0D, entity.method_18798().field_1351, 0.0D);

        BondDownedTargeting.clearCombatState(entity);
    }

    /**
     * Sends nothing when field_9236 is set, the entity has no owner UUID, method_8503() is null,
     * or the owner lookup finds no player.
     */
    static void notifyOwner(class_1309 entity, String translationKey) {
        if (entity.method_37908().field_9236) {
            return;
        }

        if (!(entity instanceof BondTameable tameable)
                || tameable.bondcraft$getOwnerUuid() == null
                || entity.method_37908().method_8503() == null) {
            return;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        class_1657 owner = entity.method_37908().method_8503().method_3760().method_14602(ownerUuid);

        if (owner != null) {
            owner.method_43496(class_2561.method_43471(translationKey));
        }
    }

    static void notifyDownIfValid(class_1309 entity, String reason) {
        if (!BondPartyManager.isActivePartyEntity(entity)) {
            return;
        }

        UUID allyId = entity instanceof BondAllyIdentity allyIdentity
                ? allyIdentity.bondcraft$getAllyId()
                : null;

        long gameTime = entity.method_37908().method_8510();
        float health = entity.method_6032();

        // Only entities at or below BONDCRAFT_DOWNED_HEALTH get a message.
        if (health > BONDCRAFT_DOWNED_HEALTH) {
            return;
        }

        // Either the entity's own suppression or its ally-id entry at the current game time blocks
        // the message.
        boolean suppress = BondDownSuppression.isSuppressed(entity)
                || BondDownSuppression.isSuppressed(allyId, gameTime);

        if (suppress) {
            String suppressReason = BondDownSuppression.getReason(entity);

            if (suppressReason.isEmpty()) {
                suppressReason = BondDownSuppression.getReason(allyId, gameTime);
            }

            return;
        }

        BondDownable.notifyOwner(entity, "message.bondcraft.down");
    }

    private static void logDownCheck(class_1309 entity, float damageAmount, String reason) {
    }

    private static void logDownSuppressed(class_1309 entity) {
    }
}
