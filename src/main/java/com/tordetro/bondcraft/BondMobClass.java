/*
 * Lists mob classes, each giving a translation key such as "bondcraft.class.medium_boss" for
 * MEDIUM_BOSS.
 */
package com.tordetro.bondcraft;

import java.util.Locale;

public enum BondMobClass {
    LOWER,
    MEDIUM,
    UPPER,
    MEDIUM_BOSS,
    LARGE_BOSS,
    AWAKENED,
    RAID;

    public String getTranslationKey() {
        return "bondcraft.class." + this.name().toLowerCase(Locale.ROOT);
    }
}
