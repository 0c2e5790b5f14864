/*
 * Recomputes an entity's managed attributes from its level, base stats and mob class, replacing
 * their base values and removing all modifiers on them. Health grows with each level past the
 * first, attack and armor grow in steps, and movement speed and knockback resistance stay at their
 * bases. Afterward health is either filled to the new maximum or clamped down to it.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_5134;

public final class BondStatGrowth {
    private BondStatGrowth() {
    }

    public static void apply(class_1309 entity, boolean healToFull) {
        apply(entity, healToFull, "stat_growth");
    }

    /**
     * Does nothing unless the entity is both BondLevelEntity and BondMobInfo. For a MEDIUM class
     * at level 5: max health is base + 3 * 4, attack is base + (5 / 2) * 1 = base + 2, and armor
     * is base + (5 / 3) * 1 = base + 1.
     */
    public static void apply(class_1309 entity, boolean healToFull, String reason) {
        if (!(entity instanceof BondLevelEntity levelEntity) || !(entity instanceof BondMobInfo mobInfo)) {
            return;
        }

        GrowthRule rule = GrowthRule.forClass(mobInfo.bondcraft$getMobClass());
        int level = levelEntity.bondcraft$getLevel();
        // Level 1 or below gives no health growth.
        int growthSteps = Math.max(0, level - 1);
        double maxHealth = levelEntity.bondcraft$getBaseMaxHealth() + rule.hpPerLevel * growthSteps;
        double attackDamage = levelEntity.bondcraft$getBaseAttackDamage()
                + getStepGrowth(level, rule.attackAmount, rule.attackEveryLevels);
        double armor = levelEntity.bondcraft$getBaseArmor()
                + getStepGrowth(level, rule.armorAmount, rule.armorEveryLevels);
        double movementSpeed = levelEntity.bondcraft$getBaseMovementSpeed();
        double knockbackResistance = levelEntity.bondcraft$getBaseKnockbackResistance();

        setManagedAttribute(entity, class_5134.field_23716, maxHealth, reason);
        setManagedAttribute(entity, class_5134.field_23721, attackDamage, reason);
        setManagedAttribute(entity, class_5134.field_23724, armor, reason);
        setManagedAttribute(entity, class_5134.field_23719, movementSpeed, reason);
        setManagedAttribute(entity, class_5134.field_23718, knockbackResistance, reason);

        if (healToFull) {
            logHealthChange(entity, "stat_growth_heal_to_full", entity.method_6032(), (float) maxHealth, (float) maxHealth);
            entity.method_6033((float) maxHealth);
        } else if (entity.method_6032() > maxHealth) {
            logHealthChange(entity, "stat_growth_clamp", entity.method_6032(), (float) maxHealth, (float) maxHealth);
            entity.method_6033((float) maxHealth);
        }
        logStatApply(entity, reason);
    }

    private static void logHealthChange(class_1309 entity, String reason, float oldHp, float newHp, float maxHp) {
        if (entity instanceof BondAllyIdentity identity) {
            BondPartySavedData.logHpWrite(reason, identity.bondcraft$getOrCreateAllyId(), entity.method_5864().toString(), oldHp, newHp, maxHp);
        }
    }

    /**
     * Integer division means growth starts at the first multiple of growthEveryLevels, not after
     * level 1; e.g. level 7, amount 1, every 3 gives 2. A non-positive amount or interval yields
     * 0, which also avoids division by zero.
     */
    private static int getStepGrowth(int level, int growthAmount, int growthEveryLevels) {
        if (growthAmount <= 0 || growthEveryLevels <= 0) {
            return 0;
        }
        return (level / growthEveryLevels) * growthAmount;
    }

    /**
     * Attributes the entity lacks are skipped. Modifiers are removed before the base is set, so
     * only the computed value remains, and modifiers added by other code are dropped on each
     * apply.
     */
    private static void setManagedAttribute(class_1309 entity, class_1320 attribute, double value, String reason) {
        class_1324 instance = entity.method_5996(attribute);
        if (instance != null) {
            removeExistingModifiers(entity, instance, attribute, reason);
            logStatFix(entity, attribute.method_26830(), instance.method_6201(), value, reason);
            instance.method_6192(value);
        }
    }

    private static void removeExistingModifiers(class_1309 entity, class_1324 instance, class_1320 attribute, String reason) {
        // Works on an ArrayList copy so removing by id does not change the collection being
        // iterated.
        Collection<class_1322> modifiers = new ArrayList<>(instance.method_6195());
        for (class_1322 modifier : modifiers) {
            UUID modifierId = modifier.method_6189();
            instance.method_6200(modifierId);
            logStatFix(entity, attribute.method_26830() + ".modifier." + modifier.method_6185(), modifier.method_6186(), 0.0D, reason);
        }
    }

    private static void logStatFix(class_1309 entity, String field, double before, double after, String reason) {
    }

    private static void logStatApply(class_1309 entity, String reason) {
    }

    /**
     * Formats the attribute's value with four decimals in Locale.ROOT, or returns "-" when the
     * entity lacks that attribute.
     */
    private static String formatAttribute(class_1309 entity, class_1320 attribute) {
        class_1324 instance = entity.method_5996(attribute);
        return instance == null ? "-" : String.format(Locale.ROOT, "%.4f", instance.method_6201());
    }

    /**
     * Health per level and step sizes per class; e.g. RAID adds 40 health per level and 2 attack
     * every 2 levels. The switch expression must cover every BondMobClass constant, so a new
     * constant there fails to compile until it gets a rule here.
     */
    private record GrowthRule(int hpPerLevel, int attackAmount, int attackEveryLevels, int armorAmount, int armorEveryLevels) {
        private static GrowthRule forClass(BondMobClass mobClass) {
            return switch (mobClass) {
                case LOWER -> new GrowthRule(3, 1, 2, 1, 3);
                case MEDIUM -> new GrowthRule(3, 1, 2, 1, 3);
                case UPPER -> new GrowthRule(4, 1, 2, 1, 2);
                case MEDIUM_BOSS -> new GrowthRule(8, 1, 2, 1, 2);
                case LARGE_BOSS -> new GrowthRule(15, 1, 2, 2, 3);
                case AWAKENED -> new GrowthRule(25, 1, 2, 2, 3);
                case RAID -> new GrowthRule(40, 2, 2, 3, 3);
            };
        }
    }
}
