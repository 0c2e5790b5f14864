/*
 * Nine constants naming status categories, from POISON through HEAL.
 */
package com.tordetro.bondcraft;

public enum BondStatusCategory {
    POISON,
    BURN,
    SLOW,
    BLIND,
    WEAKNESS,
    DEBUFF,
    CURSE,
    BUFF,
    HEAL
}
