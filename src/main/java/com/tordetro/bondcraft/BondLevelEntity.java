/*
 * Level and experience contract for bond mobs, with base stat getters and the level constants that
 * BondLeveling uses.
 */
package com.tordetro.bondcraft;

public interface BondLevelEntity {
    int BONDCRAFT_MIN_LEVEL = 1;
    int BONDCRAFT_MAX_LEVEL = 10;
    int BONDCRAFT_INITIAL_EXP = 0;
    /**
     * BondLeveling adds the increment for each level above 1 to this base: level 1 needs 15, level
     * 3 needs 25, and level 10 needs 60.
     */
    int BONDCRAFT_INITIAL_REQUIRED_EXP = 15;
    int BONDCRAFT_REQUIRED_EXP_INCREMENT = 5;

    int bondcraft$getLevel();

    int bondcraft$getExp();

    int bondcraft$getRequiredExp();

    void bondcraft$addExp(int amount);

    void bondcraft$setLevel(int level);

    void bondcraft$setExp(int exp);

    void bondcraft$setRequiredExp(int requiredExp);

    double bondcraft$getBaseMaxHealth();

    double bondcraft$getBaseAttackDamage();

    double bondcraft$getBaseArmor();

    double bondcraft$getBaseMovementSpeed();

    double bondcraft$getBaseKnockbackResistance();

    /**
     * The default cap is the constant 10. An implementation may override it, and levelUpOne
     * respects that value rather than the constant.
     */
    default int bondcraft$getMaxLevel() {
        return BONDCRAFT_MAX_LEVEL;
    }
}
