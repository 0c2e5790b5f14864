/*
 * Stores an entity's reserve flag as a boolean under one NBT key. Loading treats a missing key as
 * false, so data saved without it loads out of reserve mode.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2487;

public interface BondReserveMode {
    String BONDCRAFT_RESERVE_TAG = "BondcraftReserve";

    boolean bondcraft$isReserveMode();

    void bondcraft$setReserveMode(boolean reserveMode);

    default void bondcraft$saveReserveModeData(class_2487 tag) {
        tag.method_10556(BONDCRAFT_RESERVE_TAG, this.bondcraft$isReserveMode());
    }

    default void bondcraft$loadReserveModeData(class_2487 tag) {
        this.bondcraft$setReserveMode(tag.method_10545(BONDCRAFT_RESERVE_TAG) && tag.method_10577(BONDCRAFT_RESERVE_TAG));
    }
}
