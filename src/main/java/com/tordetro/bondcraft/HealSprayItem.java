package com.tordetro.bondcraft;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Bond Care feature: Heal Spray
 *
 * Use on your own tamed ally to restore ¼ of its max HP. Each use costs one
 * point of durability (outside creative) and puts the Spray on a 100-tick
 * cooldown.
 */
public class HealSprayItem extends class_1792 {

    /** Fraction of the ally's max HP this Spray restores when applied. */
    private static final float HEAL_RATIO = 0.25F;

    /** Cooldown applied to the Spray itself after a successful use (5 s). */
    private static final int COOLDOWN_TICKS = 100;

    public HealSprayItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 player,
                                  class_1309 target, class_1268 hand) {
        // A Spray still on cooldown ends the use here, before any other check.
        if (player.method_7357().method_7904(this)) {
            // Item is on cooldown.
            return class_1269.field_5811;
        }

        if (!(target instanceof BondTameable tameable)) {
            // Not aimed at a BondTameable mob.
            return class_1269.field_5811;
        }

        // The null check must come before equals, because an ally without an owner would otherwise
        // throw.
        if (!tameable.bondcraft$isTamed()
                || tameable.bondcraft$getOwnerUuid() == null
                || !tameable.bondcraft$getOwnerUuid().equals(player.method_5667())) {
            // Someone else's ally (or an untamed BondTameable). No heal and
            // no consumption.
            return class_1269.field_5811;
        }

        // Every early return so far leaves the stack, the durability and the cooldown untouched.
        if (target.method_6032() >= target.method_6063()) {
            // Already at full HP.
            return class_1269.field_5811;
        }

        // The heal is applied on the server only; the client reports SUCCESS,
        // the server CONSUME.
        if (!target.method_37908().field_9236) {
            // The heal is a quarter of max HP. For example, a max of 40 heals 10.
            float healAmount = target.method_6063() * HEAL_RATIO;
            target.method_6025(healAmount);

            // Revive and sync
            BondDownable.recoverFromHealSpray(target);
            BondPartyManager.syncAllyHealthAndNotifyOwner(target, "heal_spray");

            // Heart particles for visual feedback
            if (target.method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(class_2398.field_11201,
                    target.method_23317(),
                    target.method_23318() + target.method_17682() * 0.6,
                    target.method_23321(),
                    6,
                    target.method_17681() * 0.35,
                    target.method_17682() * 0.25,
                    target.method_17681() * 0.35,
                    0.0);
            }

            target.method_37908().method_43128(null,
                    target.method_23317(),
                    target.method_23318(),
                    target.method_23321(),
                    class_3417.field_20613,
                    class_3419.field_15248,
                    0.7F,
                    1.35F);

            // Durability is kept only when field_7477 is set; otherwise each use costs one point.
            if (!player.method_31549().field_7477) {
                stack.method_7956(1, player,
                        p -> p.method_20236(hand));
            }

            // Cooldown for this Spray — fires for both survival and creative so
            // a Creative player still gets the spam-guard.
            player.method_7357().method_7906(this, COOLDOWN_TICKS);
        }

        return class_1269.method_29236(target.method_37908().field_9236);
    }
}
