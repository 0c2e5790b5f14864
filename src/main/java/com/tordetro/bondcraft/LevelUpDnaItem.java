/*
 * Creative-only item that, when used on a tamed bond entity with a known owner, raises its level
 * by one through BondLeveling, then messages the player and plays particles and a sound. Every
 * refusal reports its reason to the player.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class LevelUpDnaItem extends class_1792 {
    public LevelUpDnaItem(class_1792.class_1793 properties) {
        super(properties);
    }

    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        // Players without field_7477 get the creative_only message, sent only when the target's
        // level has field_9236 unset.
        if (!player.method_31549().field_7477) {
            if (!target.method_37908().field_9236) {
                player.method_43496(class_2561.method_43471("message.bondcraft.level_up_dna.creative_only"));
            }
            return class_1269.method_29236(target.method_37908().field_9236);
        }

        // The target must be both BondTameable and BondLevelEntity, tamed, and have a non-null
        // owner UUID. Anything else falls through to field_5811.
        if (target instanceof BondTameable tameable
            && target instanceof BondLevelEntity levelEntity
            && tameable.bondcraft$isTamed()
            && tameable.bondcraft$getOwnerUuid() != null) {
            // A target already at or above its maximum level gets the max_level message, and
            // levelUpOne is not called.
            if (levelEntity.bondcraft$getLevel() >= levelEntity.bondcraft$getMaxLevel()) {
                if (!target.method_37908().field_9236) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.level_up_dna.max_level"));
                }
                return class_1269.method_29236(target.method_37908().field_9236);
            }

            if (!target.method_37908().field_9236) {
                BondLeveling.LevelUpResult result = BondLeveling.levelUpOne(target, "level_up_dna");
                if (!result.leveledUp()) {
                    // If levelUpOne reports no level-up, the method returns field_5811 with no
                    // message or effects.
                    return class_1269.field_5811;
                }

                player.method_43496(class_2561.method_43469("message.bondcraft.level_up_dna.success",
                    BondMobNames.displayName(target),
                    result.oldLevel(),
                    result.newLevel()));
                if (target.method_37908() instanceof class_3218 serverLevel) {
                    // For example, a target 2.0 tall and 1.0 wide gets 12 particles at y + 1.2,
                    // spread 0.35 horizontally and 0.7 vertically.
                    serverLevel.method_14199(class_2398.field_11211, target.method_23317(), target.method_23318() + target.method_17682() * 0.6, target.method_23321(), 12, target.method_17681() * 0.35, target.method_17682() * 0.35, target.method_17681() * 0.35, 0.02);
                }
                target.method_37908().method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), class_3417.field_14709, class_3419.field_15248, 0.6f, 1.5f);
            }

            // Both sides reach this return, and method_29236 is given the field_9236 value so that
            // each side reports its own result.
            return class_1269.method_29236(target.method_37908().field_9236);
        }

        return class_1269.field_5811;
    }
}
