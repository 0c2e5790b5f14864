/*
 * Defines a passive, undamageable shopkeeper mob that is tied to an optional home block.
 * Interacting on the server sends a random dialogue line and queues the player's UUID with a
 * 15-tick countdown. Each server tick then opens the shop for that player if they are still alive
 * and within 8 blocks. A set home enables three custom goals (return, shelter and small wander)
 * and a teleport back when the mob strays beyond 32 blocks. The tick also syncs a motion flag for
 * animation.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class NyanEntity extends class_1314 implements GeoEntity, BondMobInfo {

	/**
	 * The hitbox is package-visible and returned by method_18377 for every pose.
	 */
	static final float HITBOX_WIDTH = 0.5F;
	static final float HITBOX_HEIGHT = 1.55F;
	private static final float EYE_HEIGHT = 1.1F;
	private static final double MAX_HEALTH = 12.0;
	private static final double MOVEMENT_SPEED = 0.22;
	private static final double WANDER_SPEED = 0.55;
	private static final double RETURN_SPEED = 0.7;
	/**
	 * Compared squared: the return goal starts beyond 25 squared blocks, that is, more than 5
	 * blocks horizontally from the home block's centre.
	 */
	private static final int RETURN_RADIUS = 5;
	/**
	 * Squared, this is 1024. The distance check uses the mob's own Y, so only horizontal distance
	 * counts.
	 */
	private static final int TELEPORT_BACK_RADIUS = 32;
	private static final int SHOP_OPEN_DELAY_TICKS = 15;
	/**
	 * This is 8 blocks squared, checked when the countdown ends rather than at interaction time.
	 */
	private static final double SHOP_OPEN_MAX_DISTANCE_SQR = 64.0;
	private static final String[] SHOP_DIALOGUE_KEYS = {
		"dialogue.bondcraft.nyan.shop.1",
		"dialogue.bondcraft.nyan.shop.2",
		"dialogue.bondcraft.nyan.shop.3",
		"dialogue.bondcraft.nyan.shop.4",
		"dialogue.bondcraft.nyan.shop.5",
		"dialogue.bondcraft.nyan.shop.6",
		"dialogue.bondcraft.nyan.shop.7",
		"dialogue.bondcraft.nyan.shop.8",
		"dialogue.bondcraft.nyan.shop.9",
		"dialogue.bondcraft.nyan.shop.10",
		"dialogue.bondcraft.nyan.shop.11",
		"dialogue.bondcraft.nyan.shop.12"
	};
	/**
	 * Offsets added to the home position. One is picked at random for each wander move, then
	 * adjusted by findSurfaceNear.
	 */
	private static final class_2338[] SHOPKEEPER_STEPS = {
		class_2338.field_10980,
		new class_2338(1, 0, 0),
		new class_2338(0, 0, -1),
		new class_2338(1, 0, -1),
		new class_2338(0, 0, -2)
	};
	private static final class_2561 DISPLAY_NAME =
		class_2561.method_43471("entity.bondcraft.nyan");
	/**
	 * Written only on the server in the tick and read through isMovingForAnimation.
	 */
	private static final class_2940<Boolean> MOVING_FOR_ANIMATION =
		class_2945.method_12791(NyanEntity.class, class_2943.field_13323);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * A null value means no shop home. Every custom goal, the teleport and the shelter logic need
	 * it to be non-null.
	 */
	private class_2338 homePos;
	/**
	 * Maps each player UUID to its remaining ticks. A repeat interaction overwrites the entry, so
	 * the countdown restarts at 15.
	 */
	private final Map<UUID, Integer> pendingShopOpenTicks = new HashMap<>();

	public NyanEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
		super(entityType, level);
		// Drops no experience.
		this.field_6194 = 0;
		this.method_5971();
		this.method_5684(true);
		this.method_5665(DISPLAY_NAME);
		this.method_5880(false);
	}

	@Override
	protected void method_5693() {
		super.method_5693();
		// The flag must be registered with a default here before the tick can set it.
		this.field_6011.method_12784(MOVING_FOR_ANIMATION, false);
	}

	/**
	 * Lower numbers run first, so returning home (1) outranks sheltering (2), which outranks
	 * wandering (5). The look goals fill in when those are idle.
	 */
	protected void method_5959() {
		this.field_6201.method_6277(0, new class_1347(this));
		this.field_6201.method_6277(1, new NyanReturnHomeGoal(this));
		this.field_6201.method_6277(2, new NyanShelterGoal(this));
		this.field_6201.method_6277(5, new NyanSmallWanderGoal(this));
		this.field_6201.method_6277(7, new class_1361(this, class_1657.class, 7.0F));
		this.field_6201.method_6277(8, new class_1361(this, EilEntity.class, 6.0F));
		this.field_6201.method_6277(8, new class_1361(this, NagiEntity.class, 6.0F));
		this.field_6201.method_6277(8, new class_1361(this, RoanEntity.class, 6.0F));
		this.field_6201.method_6277(9, new class_1376(this));
	}

	/**
	 * MAX_HEALTH and MOVEMENT_SPEED fill two entries. The other four attributes get fixed values.
	 */
	public static class_5132.class_5133 createAttributes() {
		return class_1308.method_26828()
			.method_26868(class_5134.field_23716, MAX_HEALTH)
			.method_26868(class_5134.field_23721, 0.0)
			.method_26868(class_5134.field_23719, MOVEMENT_SPEED)
			.method_26868(class_5134.field_23724, 0.0)
			.method_26868(class_5134.field_23718, 1.0)
			.method_26868(class_5134.field_23717, 14.0);
	}

	@Override
	public class_1310 method_6046() {
		return class_1310.field_6290;
	}

	@Override
	public boolean method_5974(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public class_4048 method_18377(class_4050 pose) {
		return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
	}

	@Override
	protected float method_18394(class_4050 pose, class_4048 dimensions) {
		return EYE_HEIGHT;
	}

	/**
	 * Passing null clears the home, so isVillageShopNyan becomes false. The target is cleared and
	 * navigation reset, so a path toward the old home is dropped.
	 */
	public void setVillageShopHome(class_2338 homePos) {
		this.homePos = homePos == null ? null : homePos.method_10062();
		this.method_5971();
		this.method_5684(true);
		this.method_5980(null);
		this.method_5942().method_6340();
	}

	public boolean isVillageShopNyan() {
		return homePos != null;
	}

	@Override
	public boolean method_18395(class_1309 target) {
		return false;
	}

	/**
	 * Every call is forwarded with null, so this mob never keeps a target.
	 */
	@Override
	public void method_5980(class_1309 target) {
		// Nyan is not a combat entity.
		super.method_5980(null);
	}

	@Override
	public boolean method_6121(class_1297 target) {
		return false;
	}

	/**
	 * All effects happen only on the server: the mob turns to face the player, a random dialogue
	 * line is sent, and a server player is queued for the delayed shop open. The returned result
	 * depends only on the side.
	 */
	@Override
	public class_1269 method_5992(class_1657 player, class_1268 hand) {
		if (!method_37908().field_9236) {
			this.method_5988().method_6226(player, 22.0F, 20.0F);
			player.method_43496(class_2561.method_43471(getRandomShopDialogueKey()));
			if (player instanceof class_3222 serverPlayer) {
				this.pendingShopOpenTicks.put(serverPlayer.method_5667(), SHOP_OPEN_DELAY_TICKS);
			}
		}
		return class_1269.method_29236(this.method_37908().field_9236);
	}

	/**
	 * Health is restored to its maximum and false is returned, so the hit counts as not applied.
	 * Target and navigation are reset as well.
	 */
	@Override
	public boolean method_5643(class_1282 damageSource, float amount) {
		// Nyan is invulnerable.
		method_6033(method_6063());
		method_5980(null);
		method_5942().method_6340();
		return false;
	}

	@Override
	public void method_6078(class_1282 damageSource) {
		method_6033(method_6063());
	}

	@Override
	public boolean method_5747(float fallDistance, float multiplier, class_1282 damageSource) {
		return false;
	}

	@Override
	protected void method_5623(
		double y,
		boolean onGround,
		class_2680 state,
		class_2338 pos
	) {
		// Don't process fall damage — Nyan is invulnerable.
	}

	@Override
	public void method_5773() {
		// After the inherited tick, the name, target and health are re-asserted every tick, so
		// nothing else can keep them changed.
		super.method_5773();
		this.method_5684(true);
		this.method_5665(DISPLAY_NAME);
		this.method_5880(false);
		this.method_5980(null);
		this.method_6015(null);
		this.method_6114(null);
		if (method_6032() < method_6063()) {
			method_6033(method_6063());
		}
		if (!method_37908().field_9236) {
			tickPendingShopOpens();
		}
		if (!method_37908().field_9236) {
			// The motion flag compares position with the previous tick's stored coordinates. A
			// move of 0.004 blocks in X gives 0.000016, which is above 0.00001 and so counts as
			// moving.
			double dx = method_23317() - field_6014;
			double dz = method_23321() - field_5969;
			this.field_6011.method_12778(MOVING_FOR_ANIMATION, dx * dx + dz * dz > 0.00001);
		}
		// At 33 blocks from home horizontally, 1089 is greater than 1024, so the mob is placed
		// 0.05 above the chosen block's base and navigation is reset.
		if (!method_37908().field_9236 && homePos != null &&
			method_5649(homePos.method_10263() + 0.5, method_23318(), homePos.method_10260() + 0.5) > TELEPORT_BACK_RADIUS * TELEPORT_BACK_RADIUS) {
			class_2338 home = findSurfaceNear(homePos);
			method_5808(home.method_10263() + 0.5, home.method_10264() + 0.05, home.method_10260() + 0.5, method_36454(), method_36455());
			method_5942().method_6340();
		}
	}

	public boolean isMovingForAnimation() {
		return this.field_6011.method_12789(MOVING_FOR_ANIMATION);
	}

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		// Home keys are written only when a home exists, so a mob without a home saves none.
		if (homePos != null) {
			tag.method_10569("BondcraftNyanHomeX", homePos.method_10263());
			tag.method_10569("BondcraftNyanHomeY", homePos.method_10264());
			tag.method_10569("BondcraftNyanHomeZ", homePos.method_10260());
		}
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		// All three keys must be present. Loading goes through setVillageShopHome, so navigation
		// and target are reset just as on a fresh assignment.
		if (tag.method_10545("BondcraftNyanHomeX") && tag.method_10545("BondcraftNyanHomeY") && tag.method_10545("BondcraftNyanHomeZ")) {
			setVillageShopHome(new class_2338(
				tag.method_10550("BondcraftNyanHomeX"),
				tag.method_10550("BondcraftNyanHomeY"),
				tag.method_10550("BondcraftNyanHomeZ")
			));
		}
	}

	// ── BondMobInfo ────────────────────────────────────────────────────────────

	@Override
	public BondMobClass bondcraft$getMobClass() {
		return BondMobClass.LOWER;
	}

	@Override
	public Set<BondMobType> bondcraft$getMobTypes() {
		return Set.of(BondMobType.COSMIC);
	}

	// ── Sound overrides ────────────────────────────────────────────────────────

	@Override
	protected class_3414 method_5994() {
		return null;
	}

	@Override
	protected class_3414 method_6011(class_1282 damageSource) {
		return class_3417.field_26982;
	}

	@Override
	protected class_3414 method_6002() {
		return null;
	}

	protected void method_5712(class_2338 pos, class_2680 state) {
		// Nyan makes no footstep sounds.
	}

	// ── GeckoLib ───────────────────────────────────────────────────────────────

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The controller plays the same looping idle animation regardless of the motion flag, with
		// a 0-tick transition.
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			state.setAndContinue(RawAnimation.begin().thenLoop("Nyan_Idle"));
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * Tries candidates in order: the given column at the home's Y level, then the heightmap top of
	 * that column. If neither passes canUseQuietTarget, it returns the home itself, or the surface
	 * when there is no home.
	 */
	private class_2338 findSurfaceNear(class_2338 pos) {
		if (homePos != null) {
			class_2338 shopFloorPos = new class_2338(pos.method_10263(), homePos.method_10264(), pos.method_10260());
			if (canUseQuietTarget(shopFloorPos)) {
				return shopFloorPos;
			}
		}
		int y = method_37908().method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
		class_2338 surface = new class_2338(pos.method_10263(), y, pos.method_10260());
		if (canUseQuietTarget(surface)) {
			return surface;
		}
		return homePos != null ? homePos : surface;
	}

	/**
	 * A position is accepted only if the block below is one of isNyanFloor's six blocks and both
	 * the position and the block above it pass method_26215.
	 */
	private boolean canUseQuietTarget(class_2338 pos) {
		class_2680 floor = method_37908().method_8320(pos.method_10074());
		return isNyanFloor(floor) &&
			method_37908().method_8320(pos).method_26215() &&
			method_37908().method_8320(pos.method_10084()).method_26215();
	}

	private static boolean isNyanFloor(class_2680 floor) {
		return floor.method_27852(class_2246.field_10194) ||
			floor.method_27852(class_2246.field_10253) ||
			floor.method_27852(class_2246.field_10219) ||
			floor.method_27852(class_2246.field_10566) ||
			floor.method_27852(class_2246.field_28685) ||
			floor.method_27852(class_2246.field_10520);
	}

	/**
	 * Needs homePos to be non-null. Its only caller, the wander goal, starts only when a home
	 * exists.
	 */
	private class_2338 getRandomShopkeeperTarget() {
		class_2338 step = SHOPKEEPER_STEPS[method_6051().method_43048(SHOPKEEPER_STEPS.length)];
		return findSurfaceNear(homePos.method_10081(step));
	}

	private String getRandomShopDialogueKey() {
		return SHOP_DIALOGUE_KEYS[method_6051().method_43048(SHOP_DIALOGUE_KEYS.length)];
	}

	private void tickPendingShopOpens() {
		// Returns early when nothing is queued or the level has no server instance.
		if (pendingShopOpenTicks.isEmpty() || method_37908().method_8503() == null) {
			return;
		}
		Iterator<Map.Entry<UUID, Integer>> iterator = this.pendingShopOpenTicks.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			// Starting from 15, the value reaches 0 on the fifteenth call, which is when the open
			// is attempted.
			int ticks = entry.getValue() - 1;
			if (ticks > 0) {
				entry.setValue(ticks);
				continue;
			}
			class_3222 player = method_37908().method_8503().method_3760().method_14602(entry.getKey());
			// An offline, dead or distant player (more than 8 blocks away) is dropped without the
			// shop opening. Either way the entry is removed.
			if (player != null && player.method_5805() && method_5858(player) <= SHOP_OPEN_MAX_DISTANCE_SQR) {
				NyanShopNetworking.open(player);
			}
			// Removing through the iterator avoids a concurrent-modification failure while the map
			// is being iterated.
			iterator.remove();
		}
	}

	/**
	 * Paths toward the home surface whenever the mob is more than 5 blocks horizontally from home.
	 * It re-issues the path on every tick.
	 */
	private static class NyanReturnHomeGoal extends class_1352 {
		private final NyanEntity nyan;

		private NyanReturnHomeGoal(NyanEntity nyan) {
			this.nyan = nyan;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
		}

		@Override
		public boolean method_6264() {
			return nyan.homePos != null &&
				nyan.method_5649(nyan.homePos.method_10263() + 0.5, nyan.method_23318(), nyan.homePos.method_10260() + 0.5) > RETURN_RADIUS * RETURN_RADIUS;
		}

		@Override
		public void method_6268() {
			class_2338 target = nyan.findSurfaceNear(nyan.homePos);
			nyan.method_5942().method_6337(
				target.method_10263() + 0.5,
				target.method_10264(),
				target.method_10260() + 0.5,
				RETURN_SPEED
			);
		}
	}

	/**
	 * Sends the mob home while either of the two world checks holds. Starting needs more than 2.0
	 * squared distance (about 1.41 blocks), while continuing holds down to 1 block, so the goal
	 * does not flicker at the edge. It claims two control flags, unlike the other goals.
	 */
	private static class NyanShelterGoal extends class_1352 {
		private final NyanEntity nyan;

		private NyanShelterGoal(NyanEntity nyan) {
			this.nyan = nyan;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			return nyan.homePos != null &&
				(nyan.method_37908().method_23886() || nyan.method_37908().method_8419()) &&
				nyan.method_5649(nyan.homePos.method_10263() + 0.5, nyan.method_23318(), nyan.homePos.method_10260() + 0.5) > 2.0;
		}

		@Override
		public boolean method_6266() {
			return nyan.homePos != null &&
				(nyan.method_37908().method_23886() || nyan.method_37908().method_8419()) &&
				nyan.method_5649(nyan.homePos.method_10263() + 0.5, nyan.method_23318(), nyan.homePos.method_10260() + 0.5) > 1.0 * 1.0;
		}

		@Override
		public void method_6268() {
			class_2338 target = nyan.findSurfaceNear(nyan.homePos);
			nyan.method_5942().method_6337(
				target.method_10263() + 0.5,
				target.method_10264(),
				target.method_10260() + 0.5,
				RETURN_SPEED
			);
		}
	}

	/**
	 * Runs only while both world checks that drive sheltering are false.
	 */
	private static class NyanSmallWanderGoal extends class_1352 {
		private final NyanEntity nyan;
		private int nextMoveTicks;
		private int pauseTicks;

		private NyanSmallWanderGoal(NyanEntity nyan) {
			this.nyan = nyan;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
		}

		@Override
		public boolean method_6264() {
			return nyan.homePos != null && !nyan.method_37908().method_23886() && !nyan.method_37908().method_8419();
		}

		@Override
		public void method_6268() {
			// While method_6357 is false, nextMoveTicks counts down and forces a new target at 0.
			// Once it is true, the goal waits out pauseTicks. Both timers start at 0, so the first
			// tick picks a target at once.
			if (!nyan.method_5942().method_6357()) {
				nextMoveTicks--;
				if (nextMoveTicks > 0) {
					return;
				}
			} else if (pauseTicks > 0) {
				pauseTicks--;
				return;
			}

			// Resets the timers: a path may run for 80 to 179 ticks, and the next pause lasts 60
			// to 179 ticks.
			nextMoveTicks = 80 + nyan.method_6051().method_43048(100);
			pauseTicks = 60 + nyan.method_6051().method_43048(120);
			class_2338 target = nyan.getRandomShopkeeperTarget();
			// A rejected target resets navigation and leaves the mob still until the new pause
			// runs out.
			if (!nyan.canUseQuietTarget(target)) {
				nyan.method_5942().method_6340();
				return;
			}
			nyan.method_5942().method_6337(
				target.method_10263() + 0.5,
				target.method_10264(),
				target.method_10260() + 0.5,
				WANDER_SPEED
			);
		}
	}
}
