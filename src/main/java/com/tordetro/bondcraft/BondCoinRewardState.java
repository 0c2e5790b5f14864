/*
 * Declares per-entity coin reward state: whether a reward was already given, plus the attacker
 * UUID, owner UUID and game tick of the last recorded damage.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

public interface BondCoinRewardState {
    boolean bondcraft$isCoinRewardGiven();

    void bondcraft$setCoinRewardGiven(boolean coinRewardGiven);

    UUID bondcraft$getLastBondcraftAttackerUuid();

    void bondcraft$setLastBondcraftAttackerUuid(UUID attackerUuid);

    UUID bondcraft$getLastBondcraftOwnerUuid();

    void bondcraft$setLastBondcraftOwnerUuid(UUID ownerUuid);

    long bondcraft$getLastBondcraftDamageTick();

    void bondcraft$setLastBondcraftDamageTick(long damageTick);
}
