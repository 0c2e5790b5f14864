/*
 * Gives entities a behaviour mode layered over a boolean stay flag. Implementers store only the
 * flag, while the full mode sits in a shared static map keyed by entity UUID. Setting STANDBY or
 * FOLLOW also clears combat state through BondDownedTargeting, and tickBehaviorMode repeats that
 * clearing on each call. Save and load write both the flag and the mode id to a tag.
 * tryToggleStayMode lets the owning player switch STANDBY on and off.
 */
package com.tordetro.bondcraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;

public interface BondStayMode {
	String BONDCRAFT_STAY_MODE_TAG = "BondcraftStayMode";
	String BONDCRAFT_BEHAVIOR_MODE_TAG = "BondcraftBehaviorMode";
	/**
	 * Static and shared by every implementer, keyed by the UUID from method_5667;
	 * ConcurrentHashMap allows access from several threads.
	 */
	Map<UUID, BondBehaviorMode> BONDCRAFT_BEHAVIOR_MODES = new ConcurrentHashMap<>();

	boolean bondcraft$isStayMode();

	void bondcraft$setStayMode(boolean stayMode);

	/**
	 * Non-entity implementers, and entities with no map entry, take their mode from the flag: true
	 * gives STANDBY, false gives NORMAL.
	 */
	default BondBehaviorMode bondcraft$getBehaviorMode() {
		if (this instanceof class_1309 entity) {
			BondBehaviorMode mode = BONDCRAFT_BEHAVIOR_MODES.get(entity.method_5667());
			if (mode != null) {
				return mode;
			}
			return bondcraft$isStayMode() ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
		}

		return bondcraft$isStayMode() ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL;
	}

	/**
	 * Null means NORMAL. The flag is set first so bondcraft$isStayMode agrees with the stored
	 * mode; FOLLOW leaves the flag false.
	 */
	default void bondcraft$setBehaviorMode(BondBehaviorMode mode) {
		BondBehaviorMode resolved = mode == null ? BondBehaviorMode.NORMAL : mode;
		bondcraft$setStayMode(resolved == BondBehaviorMode.STANDBY);

		if (this instanceof class_1309 entity) {
			BONDCRAFT_BEHAVIOR_MODES.put(entity.method_5667(), resolved);
			if (resolved == BondBehaviorMode.STANDBY || resolved == BondBehaviorMode.FOLLOW) {
				BondDownedTargeting.clearCombatState(entity);
			}
		}
	}

	default boolean bondcraft$isTargetingBlockedByBehavior() {
		BondBehaviorMode mode = bondcraft$getBehaviorMode();
		return mode == BondBehaviorMode.STANDBY || mode == BondBehaviorMode.FOLLOW;
	}

	default void bondcraft$saveStayModeData(class_2487 tag) {
		tag.method_10556(BONDCRAFT_STAY_MODE_TAG, bondcraft$isStayMode());
		BondBehaviorMode mode = bondcraft$getBehaviorMode();
		tag.method_10582(BONDCRAFT_BEHAVIOR_MODE_TAG, mode.id());
	}

	/**
	 * A stored mode id wins. Failing that, a true stay flag from older data means STANDBY;
	 * otherwise the mode is NORMAL.
	 */
	default void bondcraft$loadStayModeData(class_2487 tag) {
		BondBehaviorMode mode = BondBehaviorMode.NORMAL;
		if (tag.method_10545(BONDCRAFT_BEHAVIOR_MODE_TAG)) {
			mode = BondBehaviorMode.byId(tag.method_10558(BONDCRAFT_BEHAVIOR_MODE_TAG));
		} else if (tag.method_10545(BONDCRAFT_STAY_MODE_TAG) && tag.method_10577(BONDCRAFT_STAY_MODE_TAG)) {
			mode = BondBehaviorMode.STANDBY;
		}

		bondcraft$setBehaviorMode(mode);
		if (tag.method_10545(BONDCRAFT_STAY_MODE_TAG)) {
			bondcraft$setStayMode(mode == BondBehaviorMode.STANDBY || tag.method_10577(BONDCRAFT_STAY_MODE_TAG) && mode == BondBehaviorMode.STANDBY);
		}
	}

	static BondBehaviorMode getBehaviorMode(class_1309 entity) {
		return entity instanceof BondStayMode stayMode ? stayMode.bondcraft$getBehaviorMode() : BondBehaviorMode.NORMAL;
	}

	static boolean blocksTargeting(class_1309 entity) {
		return entity instanceof BondStayMode stayMode && stayMode.bondcraft$isTargetingBlockedByBehavior();
	}

	/**
	 * STANDBY clears the full combat state, while FOLLOW clears only the targeting state; NORMAL
	 * and other modes are left alone.
	 */
	static void tickBehaviorMode(class_1309 entity) {
		if (!(entity instanceof BondStayMode stayMode)) {
			return;
		}

		BondBehaviorMode mode = stayMode.bondcraft$getBehaviorMode();
		if (mode == BondBehaviorMode.STANDBY) {
			BondDownedTargeting.clearCombatState(entity);
		} else if (mode == BondBehaviorMode.FOLLOW) {
			BondDownedTargeting.clearTargetingState(entity);
		}
	}

	/**
	 * Returns class_1269.field_5811 unchanged unless the hand and player checks pass, the target
	 * implements both interfaces, and it is tamed with an owner UUID equal to the player's.
	 */
	static class_1269 tryToggleStayMode(class_1309 target, class_1657 player, class_1268 hand) {
		if (hand != class_1268.field_5808 || !player.method_5715() || !player.method_6047().method_7960()) {
			return class_1269.field_5811;
		}

		if (!(target instanceof BondStayMode stayMode) || !(target instanceof BondTameable tameable)) {
			return class_1269.field_5811;
		}

		if (!tameable.bondcraft$isTamed() || tameable.bondcraft$getOwnerUuid() == null || !tameable.bondcraft$getOwnerUuid().equals(player.method_5667())) {
			return class_1269.field_5811;
		}

		// The mode changes only where field_9236 is false. Both sides return method_29236 of that
		// same flag.
		if (!target.method_37908().field_9236) {
			// enabled means switching into STANDBY. From NORMAL or FOLLOW the mode goes to
			// STANDBY; from STANDBY it goes to NORMAL, not back to any earlier FOLLOW.
			boolean enabled = stayMode.bondcraft$getBehaviorMode() != BondBehaviorMode.STANDBY;
			stayMode.bondcraft$setBehaviorMode(enabled ? BondBehaviorMode.STANDBY : BondBehaviorMode.NORMAL);
			if (enabled) {
				// On entering STANDBY, x and z velocity are zeroed and y is kept. For class_1308
				// mobs, null is passed to method_5980 and method_6340 is called on method_5942.
				target.method_18800(0.0, target.method_18798().field_1351, 0.0);
				if (target instanceof class_1308 mob) {
					mob.method_5980(null);
					mob.method_5942().method_6340();
				}
			}

			player.method_43496(class_2561.method_43471(enabled ? "message.bondcraft.stay_mode_enabled" : "message.bondcraft.stay_mode_disabled"));
		}

		return class_1269.method_29236(target.method_37908().field_9236);
	}
}
