/*
 * Ownership contract: implementers store a tamed flag and an owner UUID, and the default methods
 * write them to a tag, read them back and compare owners between two tameables.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_2487;

public interface BondTameable {
	String BONDCRAFT_TAMED_TAG = "BondcraftTamed";
	String BONDCRAFT_OWNER_TAG = "BondcraftOwner";

	boolean bondcraft$isTamed();

	UUID bondcraft$getOwnerUuid();

	void bondcraft$setTamed(boolean tamed);

	void bondcraft$setOwnerUuid(UUID ownerUuid);

	/**
	 * The owner key is written only when an owner exists, so loading treats its absence as no
	 * owner.
	 */
	default void bondcraft$saveTameData(class_2487 tag) {
		tag.method_10556(BONDCRAFT_TAMED_TAG, this.bondcraft$isTamed());

		UUID ownerUuid = this.bondcraft$getOwnerUuid();
		if (ownerUuid != null) {
			tag.method_25927(BONDCRAFT_OWNER_TAG, ownerUuid);
		}
	}

	/**
	 * The early-return branch sets the same values as the general path would, so a tamed entity
	 * with no owner loads as tamed with a null owner.
	 */
	default void bondcraft$loadTameData(class_2487 tag) {
		boolean tamed = tag.method_10577(BONDCRAFT_TAMED_TAG);
		UUID ownerUuid = tag.method_25928(BONDCRAFT_OWNER_TAG) ? tag.method_25926(BONDCRAFT_OWNER_TAG) : null;

		if (tamed && ownerUuid == null) {
			this.bondcraft$setTamed(true);
			this.bondcraft$setOwnerUuid(null);
			return;
		}

		this.bondcraft$setTamed(tamed);
		this.bondcraft$setOwnerUuid(ownerUuid);
	}

	/**
	 * Both must be tamed and this owner must be non-null, so two tamed entities with null owners
	 * never match.
	 */
	default boolean bondcraft$hasSameOwner(BondTameable other) {
		return this.bondcraft$isTamed()
				&& other.bondcraft$isTamed()
				&& this.bondcraft$getOwnerUuid() != null
				&& this.bondcraft$getOwnerUuid().equals(other.bondcraft$getOwnerUuid());
	}
}
