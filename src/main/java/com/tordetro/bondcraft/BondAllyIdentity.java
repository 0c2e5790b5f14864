/*
 * Gives an ally a UUID that is created on first request and stored under BONDCRAFT_ALLY_ID_TAG;
 * implementers supply only the getter and setter.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_2487;

public interface BondAllyIdentity {
    String BONDCRAFT_ALLY_ID_TAG = "BondcraftAllyId";

    UUID bondcraft$getAllyId();

    void bondcraft$setAllyId(UUID allyId);

    default UUID bondcraft$getOrCreateAllyId() {
        UUID allyId = bondcraft$getAllyId();
        if (allyId == null) {
            allyId = UUID.randomUUID();
            bondcraft$setAllyId(allyId);
        }
        return allyId;
    }

    default void bondcraft$saveAllyIdentityData(class_2487 tag) {
        // Saving goes through getOrCreate, so even an entity that never had an id writes one.
        tag.method_25927(BONDCRAFT_ALLY_ID_TAG, bondcraft$getOrCreateAllyId());
    }

    default void bondcraft$loadAllyIdentityData(class_2487 tag) {
        // When the tag lacks the key, a random id is made unless one is already set, so a loaded
        // entity still ends up with an id.
        if (tag.method_25928(BONDCRAFT_ALLY_ID_TAG)) {
            bondcraft$setAllyId(tag.method_25926(BONDCRAFT_ALLY_ID_TAG));
        } else {
            bondcraft$getOrCreateAllyId();
        }
    }
}
