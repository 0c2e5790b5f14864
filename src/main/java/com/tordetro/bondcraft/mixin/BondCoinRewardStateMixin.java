/*
 * Adds the BondCoinRewardState data to every class_1309: a flag for whether the coin reward was
 * given, plus the UUIDs of the last recorded attacker and owner and the game tick of that damage.
 * The getters and setters only read and write these fields. At the end of method_5652 the data is
 * written into the entity's tag, and at the end of method_5749 it is read back from that tag under
 * the same keys.
 */
package com.tordetro.bondcraft.mixin;

import com.tordetro.bondcraft.BondCoinRewardState;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class BondCoinRewardStateMixin implements BondCoinRewardState {

	@Unique
	private static final String BONDCRAFT_REWARD_GIVEN_TAG = "bondcraftRewardGiven";

	@Unique
	private static final String LAST_BONDCRAFT_ATTACKER_TAG = "lastBondcraftAttacker";

	@Unique
	private static final String LAST_BONDCRAFT_OWNER_TAG = "lastBondcraftOwner";

	@Unique
	private static final String LAST_BONDCRAFT_DAMAGE_TICK_TAG = "lastBondcraftDamageTick";

	@Unique
	private boolean bondcraft$coinRewardGiven;

	@Unique
	private UUID bondcraft$lastBondcraftAttackerUuid;

	@Unique
	private UUID bondcraft$lastBondcraftOwnerUuid;

	/**
	 * Long.MIN_VALUE means no damage tick has been recorded; saving skips this value and loading
	 * restores it when the key is absent.
	 */
	@Unique
	private long bondcraft$lastBondcraftDamageTick = Long.MIN_VALUE;

	@Override
	public boolean bondcraft$isCoinRewardGiven() {
		return bondcraft$coinRewardGiven;
	}

	@Override
	public void bondcraft$setCoinRewardGiven(boolean rewardGiven) {
		bondcraft$coinRewardGiven = rewardGiven;
	}

	@Override
	public UUID bondcraft$getLastBondcraftAttackerUuid() {
		return bondcraft$lastBondcraftAttackerUuid;
	}

	@Override
	public void bondcraft$setLastBondcraftAttackerUuid(UUID attackerUuid) {
		bondcraft$lastBondcraftAttackerUuid = attackerUuid;
	}

	@Override
	public UUID bondcraft$getLastBondcraftOwnerUuid() {
		return bondcraft$lastBondcraftOwnerUuid;
	}

	@Override
	public void bondcraft$setLastBondcraftOwnerUuid(UUID ownerUuid) {
		bondcraft$lastBondcraftOwnerUuid = ownerUuid;
	}

	@Override
	public long bondcraft$getLastBondcraftDamageTick() {
		return bondcraft$lastBondcraftDamageTick;
	}

	@Override
	public void bondcraft$setLastBondcraftDamageTick(long gameTime) {
		bondcraft$lastBondcraftDamageTick = gameTime;
	}

	/**
	 * Only non-default values are written: a false flag, null UUIDs and the sentinel tick add no
	 * entries to the tag.
	 */
	@Inject(method = "method_5652", at = @At("TAIL"))
	private void bondcraft$saveCoinRewardState(class_2487 tag, CallbackInfo ci) {
		if (bondcraft$coinRewardGiven) {
			tag.method_10556(BONDCRAFT_REWARD_GIVEN_TAG, true);
		}
		if (bondcraft$lastBondcraftAttackerUuid != null) {
			tag.method_25927(LAST_BONDCRAFT_ATTACKER_TAG, bondcraft$lastBondcraftAttackerUuid);
		}
		if (bondcraft$lastBondcraftOwnerUuid != null) {
			tag.method_25927(LAST_BONDCRAFT_OWNER_TAG, bondcraft$lastBondcraftOwnerUuid);
		}
		if (bondcraft$lastBondcraftDamageTick != Long.MIN_VALUE) {
			tag.method_10544(LAST_BONDCRAFT_DAMAGE_TICK_TAG, bondcraft$lastBondcraftDamageTick);
		}
	}

	@Inject(method = "method_5749", at = @At("TAIL"))
	private void bondcraft$loadCoinRewardState(class_2487 tag, CallbackInfo ci) {
		// Saving writes this key only when the flag is true, so loading reads it without a
		// presence check.
		bondcraft$coinRewardGiven = tag.method_10577(BONDCRAFT_REWARD_GIVEN_TAG);
		// When their keys are absent, the UUID and tick fields are reset to null or
		// Long.MIN_VALUE, so loading also overwrites any earlier values in memory.
		bondcraft$lastBondcraftAttackerUuid = tag.method_25928(LAST_BONDCRAFT_ATTACKER_TAG)
				? tag.method_25926(LAST_BONDCRAFT_ATTACKER_TAG)
				: null;
		bondcraft$lastBondcraftOwnerUuid = tag.method_25928(LAST_BONDCRAFT_OWNER_TAG)
				? tag.method_25926(LAST_BONDCRAFT_OWNER_TAG)
				: null;
		bondcraft$lastBondcraftDamageTick = tag.method_10545(LAST_BONDCRAFT_DAMAGE_TICK_TAG)
				? tag.method_10537(LAST_BONDCRAFT_DAMAGE_TICK_TAG)
				: Long.MIN_VALUE;
	}
}
