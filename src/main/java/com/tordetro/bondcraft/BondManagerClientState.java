/*
 * Holds client-side manager state in static fields: the latest BondManagerData passed to
 * setManagerData, the chosen sort order and the set of type filters. Readers get copies or
 * normalized arrays, so only the setter, cycle and toggle methods change what is stored.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class BondManagerClientState {
    /**
     * Before any data arrives there are three empty slots, no allies and combatState false.
     */
    private static BondManagerData managerData = new BondManagerData(new UUID[3], List.of(), false);
    private static BondManagerSortType sortType = BondManagerSortType.REGISTRATION;
    private static final Set<BondMobType> selectedTypes = EnumSet.noneOf(BondMobType.class);

    private BondManagerClientState() {
    }

    public static BondManagerData getManagerData() {
        return managerData;
    }

    public static void setManagerData(BondManagerData data) {
        managerData = data;
    }

    public static UUID[] getPartySlots() {
        UUID[] slots = managerData.partySlots();
        // Always a new 3-element array: a 2-slot payload gives [a, b, null] and a 5-slot payload
        // keeps only the first three.
        UUID[] normalized = new UUID[3];
        System.arraycopy(slots, 0, normalized, 0, Math.min(slots.length, normalized.length));
        return normalized;
    }

    public static boolean isInParty(UUID allyId) {
        if (allyId == null) {
            return false;
        }
        for (UUID slot : getPartySlots()) {
            // Empty slots are null and never equal a non-null id.
            if (allyId.equals(slot)) {
                return true;
            }
        }
        return false;
    }

    public static BondManagerSortType getSortType() {
        return sortType;
    }

    public static void cycleSortType() {
        sortType = sortType.next();
    }

    public static Set<BondMobType> getSelectedTypes() {
        if (selectedTypes.isEmpty()) {
            return java.util.EnumSet.noneOf(BondMobType.class);
        }
        // A copy is returned so callers cannot alter the filter.
        return java.util.EnumSet.copyOf(selectedTypes);
    }

    public static boolean isTypeSelected(BondMobType mobType) {
        return selectedTypes.contains(mobType);
    }

    public static void toggleType(BondMobType mobType) {
        // remove reports whether the type was present; if it wasn't, it is added, so each call
        // flips membership.
        if (!selectedTypes.remove(mobType)) {
            selectedTypes.add(mobType);
        }
    }
}
