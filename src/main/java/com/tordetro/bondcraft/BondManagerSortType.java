/*
 * Lists the manager's sort orders with their translation keys; next steps through them in
 * declaration order and wraps around.
 */
package com.tordetro.bondcraft;

public enum BondManagerSortType {
    REGISTRATION("ui.bondcraft.manager.sort.registration"),
    HP_RATIO("ui.bondcraft.manager.sort.hp_ratio"),
    MAX_HP("ui.bondcraft.manager.sort.max_hp"),
    CURRENT_HP("ui.bondcraft.manager.sort.current_hp"),
    NAME("ui.bondcraft.manager.sort.name"),
    FAVORITE_FIRST("ui.bondcraft.manager.sort.favorite_first");

    private final String translationKey;

    private BondManagerSortType(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public BondManagerSortType next() {
        BondManagerSortType[] values = BondManagerSortType.values();
        // The modulo wraps the last constant: FAVORITE_FIRST has ordinal 5, and (5 + 1) % 6 gives
        // 0, REGISTRATION.
        return values[(this.ordinal() + 1) % values.length];
    }
}
