/*
 * Lists mob types, each giving a lower-case translation key such as "type.bondcraft.humanoid" for
 * HUMANOID.
 */
package com.tordetro.bondcraft;

import java.util.Locale;

public enum BondMobType {
    MACHINE,
    DRAGON,
    SPIRIT,
    CURSED,
    HOLY,
    INSECT,
    DEVIL,
    UNDEAD,
    GOLEM,
    PLANT,
    COSMIC,
    HUMANOID,
    BEAST,
    SLIME,
    ANCIENT;

    public String getTranslationKey() {
        return "type.bondcraft." + this.name().toLowerCase(Locale.ROOT);
    }
}
