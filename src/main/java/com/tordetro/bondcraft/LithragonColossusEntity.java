/*
 * Defines a large tameable mob that stays wild until a player uses a bond certificate on it; after
 * that it follows that owner, fights the owner's targets and grows through a level and experience
 * system. Shared state lives in synced tracker keys (tamed, owner, stay, downed, reserve, timers,
 * ally id), which get defaults in method_5693 and are read through the bondcraft$ accessors. Level
 * data and the current attack are plain fields that are saved or reset locally. Each tick first
 * syncs reserve state, runs timers and checks downed recovery, then returns early for downed,
 * reserve or stay mode before any attack or follow logic. The inner melee goal only starts an
 * attack; the tick applies its damage later, when the animation counter reaches a hit frame.
 */
package com.tordetro.bondcraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1314;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements the Bond* interfaces whose bondcraft$ methods below back taming, leveling, stay,
 * downed and reserve modes, and passive and evolution info. GeckoLib drives animation through
 * registerControllers and the cache field.
 */
public class LithragonColossusEntity
        extends class_1314
        implements GeoEntity,
        BondTameable,
        BondHealthBarEntity,
        BondPassiveInfo,
        BondLevelEntity,
        BondMobInfo,
        BondStayMode,
        BondDownable,
        BondReserveMode,
        BondAllyIdentity,
        BondDimensionFixable,
        BondCombatProfile,
        BondHurtReactionEntity,
        BondEvolutionInfo {
    /**
     * Duration in ticks of the status effect that the stone guard passive applies to attackers. At
     * 20 ticks per second this is 2 seconds.
     */
    private static final int STONE_GUARD_DURATION_TICKS = 40;
    /**
     * Attack interval the melee goal uses instead of the bite cooldown when the current target is
     * a DizimpEntity.
     */
    private static final int DIZIMP_ATTACK_INTERVAL_TICKS = 80;
    /**
     * Max health while wild. createAttributes registers it, and updateMaxHealthForTamedState
     * restores it whenever the mob is not tamed.
     */
    private static final double WILD_MAX_HEALTH = 76.0;
    /**
     * Base max health reported to bonded stat code through bondcraft$getBaseMaxHealth. It is lower
     * than the wild value of 76.
     */
    private static final double BONDED_MAX_HEALTH = 42.0;
    private static final double BASE_ATTACK_DAMAGE = 6.0;
    private static final double BASE_ARMOR = 3.0;
    private static final double BASE_MOVEMENT_SPEED = 0.2;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.45;
    /**
     * Hitbox size in blocks, visible within the package. method_18377 returns it for every pose,
     * and bondcraft$fixDimensions uses it when it rebuilds the bounding box.
     */
    static final float HITBOX_WIDTH = 2.0F;
    static final float HITBOX_HEIGHT = 2.3F;
    private static final float EYE_HEIGHT = 1.8F;
    /**
     * Vertical offset returned for the health bar, whatever entity is passed in.
     */
    private static final float HEALTH_BAR_Y_OFFSET = 4.1F;
    /**
     * The only attack pattern this mob uses. Its hitFrames, totalAnimTicks and cooldownTicks drive
     * the delayed attack in method_5773 and the melee goal, and BondMeleeHitbox.startReachSqr
     * computes reach from it.
     */
    private static final AttackPattern LITHRAGON_COLOSSUS_BITE = new AttackPattern(
            "lithragon_colossus_bite",
            "swing",
            2.45D,
            6,
            26,
            32,
            List.of(new HitFrame(10, 1.2F, 0.6D, 0.08D, 0.0D))
    );
    private static final double FOLLOW_ATTACK_RANGE = 16.0;

    /**
     * Tracked data keys synced through field_6011. Each key must get a default in method_5693
     * before it can be read or written. Several share a serializer type but are separate keys.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(LithragonColossusEntity.class, class_2943.field_13313);

    /**
     * Copy of the last highlight value written by bondcraft$setHurtHighlightTicks.
     */
    private int lastHurtHighlightTicks = 0;

    /**
     * Bond progression is kept in plain fields, not tracked data, so it is stored only through
     * method_5652 and method_5749.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;

    /**
     * Pending attack state. startDelayedAttack sets these fields together, method_5773 advances
     * them and clearPendingAttack resets them together. lockedAttackTarget keeps the target chosen
     * at the start, even if the mob's target changes during the animation.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Remaining hurt stun ticks. While positive, the melee goal starts no attack and movement is
     * damped each tick.
     */
    private int hurtStunTicks = 0;

    /**
     * False until the first tick resets the entity dimensions, so the reset happens once per
     * instance on each side.
     */
    private boolean bondcraftDimensionsFixed = false;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LithragonColossusEntity(class_1299<? extends class_1314> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    public class_1310 method_6046() {
        return class_1310.field_6290;
    }

    /**
     * BondCraftSpawnRules alone decides natural despawning; the distance to the nearest player is
     * ignored.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer) {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Registers a default for every tracked key: wild, no owner, no highlight, not staying, not
     * downed, timers at zero, not in reserve and no ally id.
     */
    @Override
    protected void method_5693() {
        super.method_5693();

        field_6011.method_12784(TAMED, false);
        field_6011.method_12784(OWNER_UUID, Optional.empty());
        field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        field_6011.method_12784(STAY_MODE, false);
        field_6011.method_12784(DOWNED, false);
        field_6011.method_12784(RECOVER_TIMER, 0);
        field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        field_6011.method_12784(RESERVE_MODE, false);
        field_6011.method_12784(ALLY_ID, Optional.empty());
    }

    @Override
    protected void method_5959() {
        // Lower priority numbers win. The custom melee goal at 2 overrides the goals at 7 and 8,
        // and the goal at 0 stays above all of them. The separate target selector gets one goal at
        // priority 1.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(2, new LithragonColossusMeleeAttackGoal(this, 1.0D, false));
        field_6201.method_6277(7, new class_1394(this, 1.0D));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(8, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Attribute defaults use the wild values; BondStatGrowth applies bonded stats later. The last
     * attribute is set to zero.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    /**
     * Returns the same fixed size for every pose, so pose changes never resize the hitbox.
     */
    @Override
    public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return EYE_HEIGHT;
    }

    /**
     * Spawn predicate that takes a class_5425 level and forwards to canSpawn, which accepts the
     * broader class_1936 type. Both entry points therefore share
     * BondCraftSpawnRules.canNaturalSpawn.
     */
    public static boolean checkLithragonSpawnRules(
            class_1299<LithragonColossusEntity> entityType,
            class_5425 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(
            class_1299<LithragonColossusEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    ) {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * Writes the interface-managed data first (tame, ally identity, stay, downed, reserve). Then
     * it writes the three level fields under Bondcraft keys, which method_5749 reads back.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        bondcraft$saveTameData(tag);
        bondcraft$saveAllyIdentityData(tag);
        bondcraft$saveStayModeData(tag);
        bondcraft$saveDownedData(tag);
        bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", bondLevel);
        tag.method_10569("BondcraftExp", bondExp);
        tag.method_10569("BondcraftRequiredExp", bondRequiredExp);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        bondcraft$loadTameData(tag);
        bondcraft$loadAllyIdentityData(tag);
        bondcraft$loadStayModeData(tag);
        bondcraft$loadDownedData(tag);
        bondcraft$loadReserveModeData(tag);
        // Each level field has a fallback when its key is absent: level falls back to the minimum,
        // exp to the initial value, and required exp to the value for the loaded level. Present
        // values are clamped, so a saved required exp of 0 loads as 1 and a negative exp loads as
        // 0.
        bondLevel = tag.method_10545("BondcraftLevel") ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel")) : BONDCRAFT_MIN_LEVEL;
        bondExp = tag.method_10545("BondcraftExp") ? Math.max(0, tag.method_10550("BondcraftExp")) : BONDCRAFT_INITIAL_EXP;
        bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(bondLevel);
        // At max level exp is forced to 0, which matches bondcraft$addExp ignoring gains at max
        // level.
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
        // Runs after the tame data is loaded, so the tamed flag chooses between bonded stat growth
        // and the wild stat reset. Dimensions are then reset with the same source label.
        updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Stay toggle and status display are tried first. Any result other than field_5811 means
        // that helper took the interaction, and the rest is skipped.
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811) {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811) {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        // Only the Lithragon bond certificate goes on to the contract logic; any other item gets
        // the default interaction.
        if (!stack.method_31574(ModItems.LITHRAGON_BOND_CERTIFICATE)) {
            return super.method_5992(player, hand);
        }

        // The contract runs only when field_9236 is false; the tick's labels show that field_9236
        // is true on the client. Both sides still return field_5812, so the click counts as
        // handled.
        if (!method_37908().field_9236) {
            // A tamed mob cannot be contracted again. The message differs for the owner and for
            // anyone else, and the certificate is kept.
            if (bondcraft$isTamed()) {
                if (isOwner(player)) {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
                } else {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
                }
                return class_1269.field_5812;
            }

            // The party capacity check runs before any state changes, so a full party leaves the
            // mob wild and the item unspent.
            if (!BondPartyManager.canAddOwnedBondMob(player, this)) {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // Tamed is set before the stat update, so updateMaxHealthForTamedState sees the flag
            // and applies bonded stats instead of the wild reset.
            bondcraft$setTamed(true);
            bondcraft$setOwnerUuid(player.method_5667());
            bondcraft$getOrCreateAllyId();
            updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");

            // A party slot is assigned only for a server player; other player types are tamed but
            // not placed in a slot.
            if (player instanceof class_3222 serverPlayer) {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }

            // Spawns 6 particles one block above the mob's position, spread by 0.3, 0.5 and 0.3 on
            // the three axes, with speed 0.
            if (method_37908() instanceof class_3218 serverLevel) {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        method_23317(),
                        method_23318() + 1.0D,
                        method_23321(),
                        6,
                        0.3D,
                        0.5D,
                        0.3D,
                        0.0D
                );
            }

            // Drops any current target and halts navigation, so a mob that was fighting while wild
            // stops once it is bonded.
            method_5980(null);
            method_5942().method_6340();
            method_5980(null);
            method_5942().method_6340();

            // The certificate is consumed only when the player's field_7477 ability flag is false.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.contract.success",
                    BondMobNames.displayName(this)
            ));
        }

        return class_1269.field_5812;
    }

    /**
     * Damage handling runs in order. Sources in the class_8103.field_42250 tag and any hit while
     * downed are rejected. Otherwise BondDownable adjusts the amount, which then decides between
     * immunity, downing or normal damage.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount) {
        if (damageSource.method_48789(class_8103.field_42250)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }

        // The attacker is read before the adjustment, so the stone guard, targeting and hurt
        // reaction all see the entity that caused the hit.
        class_1297 attacker = damageSource.method_5529();
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);
        // When down immunity prevents downing, health is pinned at 1 instead of the damage being
        // applied. The hit still counts, syncs party health and sets the highlight to 20 ticks.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount)) {
            tryApplyStoneGuard(attacker);
            method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }
        // A hit that passes the down check downs the mob instead, and this branch skips the base
        // damage path entirely.
        if (BondDownable.shouldDownInsteadOfDie(this, amount)) {
            tryApplyStoneGuard(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Follow-up effects run only when the base handler accepts the damage. A rejected hit sets
        // no highlight, no stun and no stone guard.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt) {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            bondcraft$setHurtHighlightTicks(20);
            // The stone guard is tried after the hurt reaction, so an attacker is slowed on every
            // accepted hit, not only on downing hits.
            bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
            tryApplyStoneGuard(attacker);
        }
        return wasHurt;
    }

    /**
     * Stone guard reacts only while the mob is tamed and not downed, and only to a living attacker
     * that is neither its owner nor a bond mob with the same owner. BondTypeSynergyHelper may
     * adjust the 40-tick, amplifier 0 effect before it is applied.
     */
    private void tryApplyStoneGuard(class_1297 attacker) {
        if (!bondcraft$isTamed() || bondcraft$isDowned() || !(attacker instanceof class_1309 livingAttacker) || !canStoneGuardAffect(livingAttacker)) {
            return;
        }
        class_1293 slowness = new class_1293(class_1294.field_5909, STONE_GUARD_DURATION_TICKS, 0, false, true, true);
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
    }

    private boolean canStoneGuardAffect(class_1309 attacker) {
        if (attacker instanceof class_1657 player && isOwner(player)) {
            return false;
        }
        if (attacker instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }
        return true;
    }

    /**
     * Every heal is mirrored to the party health display after the base heal runs.
     */
    @Override
    public void method_6025(float amount) {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Downed targets are always refused, and so is any target while this mob is in reserve, downed
     * or staying. The wild rule can allow a target before the owner and same-owner checks run.
     * Anything left falls to the base check.
     */
    @Override
    public boolean method_18395(class_1309 target) {
        if (BondDownedTargeting.isDownedTarget(target)) {
            return false;
        }
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }
        if (bondcraft$isStayMode()) {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target)) {
            return true;
        }

        if (bondcraft$isTamed() && target instanceof class_1657 player && isOwner(player)) {
            return false;
        }

        if (bondcraft$isTamed() && target instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return false;
        }

        return super.method_18395(target);
    }

    /**
     * Treats the owner and same-owner bond mobs as allies only while tamed; a wild colossus uses
     * the base rule alone.
     */
    @Override
    public boolean method_5722(class_1297 entity) {
        if (bondcraft$isTamed() && entity instanceof class_1657 player && isOwner(player)) {
            return true;
        }
        if (bondcraft$isTamed() && entity instanceof BondTameable other && bondcraft$hasSameOwner(other)) {
            return true;
        }
        return super.method_5722(entity);
    }

    /**
     * On the server, reserve state is synced before the base tick, so the flag read just after it
     * reflects the party's current choice.
     */
    @Override
    public void method_5773() {
        if (!method_37908().field_9236) {
            BondPartyManager.syncReserveState(this);
        }
        super.method_5773();
        // Mirrors reserve mode into the inherited field_5960 every tick; bondcraft$setReserveMode
        // does the same.
        this.field_5960 = bondcraft$isReserveMode();

        // The first tick on each side resets dimensions once, labeled by side.
        if (!bondcraftDimensionsFixed) {
            BondEntityDimensions.reset(this, method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            bondcraftDimensionsFixed = true;
        }

        // The highlight counts down by one per tick, so a value of 20 set on a hit lasts 20 ticks.
        if (bondcraft$getHurtHighlightTicks() > 0) {
            bondcraft$setHurtHighlightTicks(bondcraft$getHurtHighlightTicks() - 1);
        }

        if (hurtStunTicks > 0) {
            hurtStunTicks--;
            BondHurtReaction.dampMovement(this);
        }

        // Timers tick and recovery is checked before the downed test. A mob whose recovery
        // completes this tick can therefore act in the same tick.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed, reserve and stay modes each end the tick early after cancelling any pending
        // attack. In these states no hit frames fire and no owner following runs.
        if (bondcraft$isDowned()) {
            clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (bondcraft$isReserveMode()) {
            clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (bondcraft$isStayMode()) {
            enforceStayMode();
            return;
        }

        // From here on the mob is active; stale and downed targets are cleared before attack
        // frames are processed.
        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // attackAnimTicks reaches 1 on the first tick after an attack starts. Hit frames are
        // matched by exact equality and only on the server, and they are checked before the end
        // test. A frame at exactly totalAnimTicks still fires; one past it never does.
        if (isAttacking && currentAttackPattern != null) {
            attackAnimTicks++;

            if (!method_37908().field_9236) {
                for (HitFrame hitFrame : currentAttackPattern.hitFrames()) {
                    if (hitFrame.tick() == attackAnimTicks) {
                        applyAttackHitFrame(hitFrame);
                    }
                }
            }

            // Once the counter reaches the pattern length, the attack state is cleared. The melee
            // goal can then start the next attack when its cooldown allows.
            if (attackAnimTicks >= currentAttackPattern.totalAnimTicks()) {
                clearPendingAttack();
            }
        }

        UUID ownerUuid = bondcraft$getOwnerUuid();

        // Owner assistance and following run only on the server, and only when the owner is found
        // in this level.
        if (!method_37908().field_9236 && bondcraft$isTamed() && ownerUuid != null) {
            class_1657 owner = method_37908().method_18470(ownerUuid);

            if (owner != null) {
                double distanceSqr = method_5858(owner);
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();

                // The owner's method_6065 target is tried before its method_6052 target. Each must
                // be alive and pass method_18395, so the owner and same-owner allies are never
                // adopted as targets.
                if (ownerRevengeTarget != null && ownerRevengeTarget.method_5805() && method_18395(ownerRevengeTarget)) {
                    method_5980(ownerRevengeTarget);
                } else if (ownerAttackTarget != null && ownerAttackTarget.method_5805() && method_18395(ownerAttackTarget)) {
                    method_5980(ownerAttackTarget);
                }

                // Following happens only when the mob has no live target. Example, if
                // followDistance returns 6: at 13 blocks the squared distance 169 exceeds 144, so
                // the mob is placed straight at the follow position. At 8 blocks, 64 exceeds 36,
                // so it paths there at speed 1.0. Any closer and navigation stops.
                if (method_5968() == null || !method_5968().method_5805()) {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);

                    if (distanceSqr > 144.0D) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                        method_5942().method_6340();
                    } else if (distanceSqr > followDistance * followDistance) {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
                    } else if (distanceSqr <= stopDistance * stopDistance) {
                        method_5942().method_6340();
                    } else {
                        method_5942().method_6340();
                    }
                }
            }
        }
    }

    /**
     * Checks ownership by UUID; a mob with no owner matches no player.
     */
    private boolean isOwner(class_1657 player) {
        UUID ownerUuid = bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Stay mode cancels the attack, clears the target on the server and stops pathing. It zeroes
     * horizontal velocity but keeps the vertical part, so the mob still falls.
     */
    private void enforceStayMode() {
        clearPendingAttack();
        if (!method_37908().field_9236) {
            method_5980(null);
        }
        method_5942().method_6340();
        method_18800(0.0D, method_18798().field_1351, 0.0D);
    }

    /**
     * Both of these flags report false in reserve mode, whatever the base result.
     */
    @Override
    public boolean method_5810() {
        return !bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863() {
        return !bondcraft$isReserveMode() && super.method_5863();
    }

    /**
     * Melee damage entry point, refused in reserve, downed or stay states; otherwise it goes
     * through recover scaling.
     */
    @Override
    public boolean method_6121(class_1297 entity) {
        if (BondPartyManager.isReserve(this)) {
            return false;
        }
        if (bondcraft$isDowned()) {
            return false;
        }
        if (bondcraft$isStayMode()) {
            return false;
        }
        return doRecoverScaledHurtTarget(entity);
    }

    /**
     * While the recover timer is positive, the attack damage base value is multiplied by
     * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER for this one attack. The finally block restores it
     * even if the base attack throws; for example, a base of 6.0 is set back to 6.0.
     */
    private boolean doRecoverScaledHurtTarget(class_1297 entity) {
        if (bondcraft$getRecoverTimer() <= 0) {
            return super.method_6121(entity);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return super.method_6121(entity);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try {
            return super.method_6121(entity);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    /**
     * Tamed mobs get their stats from BondStatGrowth. Wild mobs are reset to the wild constants,
     * and health above 76 is cut down, so a current health of 80 becomes 76.
     */
    private void updateMaxHealthForTamedState(String source) {
        if (bondcraft$isTamed()) {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (method_6032() > WILD_MAX_HEALTH) {
                method_6033((float) WILD_MAX_HEALTH);
            }
        }

        class_1324 movementSpeed = method_5996(class_5134.field_23719);
        if (movementSpeed != null) {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }

        class_1324 knockbackResistance = method_5996(class_5134.field_23718);
        if (knockbackResistance != null) {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
        }
    }

    /**
     * Tracked-data accessors read and write through field_6011, so both sides see the same values.
     */
    @Override
    public boolean bondcraft$isTamed() {
        return field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid() {
        return field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed) {
        field_6011.method_12778(TAMED, tamed);
    }

    /**
     * Null clears the owner and is stored as an empty Optional.
     */
    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid) {
        field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    @Override
    public boolean bondcraft$isStayMode() {
        return field_6011.method_12789(STAY_MODE);
    }

    @Override
    public void bondcraft$setStayMode(boolean stayMode) {
        field_6011.method_12778(STAY_MODE, stayMode);
    }

    @Override
    public boolean bondcraft$isDowned() {
        return field_6011.method_12789(DOWNED);
    }

    @Override
    public void bondcraft$setDowned(boolean downed) {
        field_6011.method_12778(DOWNED, downed);
    }

    @Override
    public int bondcraft$getRecoverTimer() {
        return field_6011.method_12789(RECOVER_TIMER);
    }

    /**
     * The timer setters clamp negatives to 0, so the recover and immunity timers never go below
     * zero.
     */
    @Override
    public void bondcraft$setRecoverTimer(int ticks) {
        field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    @Override
    public int bondcraft$getDownImmunityTimer() {
        return field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks) {
        field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    @Override
    public boolean bondcraft$isReserveMode() {
        return field_6011.method_12789(RESERVE_MODE);
    }

    /**
     * Also updates the inherited field_5960 right away, without waiting for the next tick.
     */
    @Override
    public void bondcraft$setReserveMode(boolean reserveMode) {
        field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
    }

    @Override
    public UUID bondcraft$getAllyId() {
        return field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(UUID allyId) {
        field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks() {
        return field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    /**
     * Updates both the local copy and the tracked value, so clients can read the highlight.
     */
    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks) {
        lastHurtHighlightTicks = ticks;
        field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Clears a flag through method_7217 and sets the field_18076 pose. After two refresh calls it
     * sets the bounding box from that pose's size at the current position, then logs the source
     * label.
     */
    @Override
    public void bondcraft$fixDimensions(String source) {
        method_7217(false);
        method_18380(class_4050.field_18076);
        method_18382();
        method_23311();
        method_5857(method_18377(class_4050.field_18076).method_30231(method_23317(), method_23318(), method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity) {
        return HEALTH_BAR_Y_OFFSET;
    }

    /**
     * 256 is 16 squared, the same 16 blocks as FOLLOW_ATTACK_RANGE.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr() {
        return 256.0;
    }

    /**
     * Keeps the longer stun. With 8 ticks left, a new 5-tick stun leaves 8, while a 12-tick stun
     * raises it to 12.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks) {
        hurtStunTicks = Math.max(hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned() {
        return hurtStunTicks > 0;
    }

    /**
     * Starts an attack without dealing damage: it stores the pattern, target and counter and plays
     * the hand swing. method_5773 deals the damage when the counter reaches a hit frame. The same
     * reserve, downed and stay checks used in the tick refuse the start.
     */
    private void startDelayedAttack(class_1309 target) {
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            return;
        }

        currentAttackPattern = LITHRAGON_COLOSSUS_BITE;
        attackAnimTicks = 0;
        lockedAttackTarget = target;
        isAttacking = true;
        method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress() {
        return isAttacking;
    }

    /**
     * The state checks repeat at hit time because the mob may have entered reserve, downed or stay
     * mode since the attack began. Such frames log a miss with a NaN distance.
     */
    private void applyAttackHitFrame(HitFrame hitFrame) {
        class_1309 target = lockedAttackTarget;
        if (BondPartyManager.isReserve(this) || bondcraft$isDowned() || bondcraft$isStayMode()) {
            logAttackDebug(currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }

        // The conditions are checked in order and stop at the first failure. Damage is dealt only
        // once the target is alive, not downed, inside the pattern's hitbox for this frame and
        // still a valid target.
        double distanceSqr = target == null ? Double.MAX_VALUE : method_5858(target);
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, currentAttackPattern, hitFrame)
                && method_18395(target)
                && doPatternHurtTarget(target, hitFrame.damageMultiplier());

        // Particles and knockback follow only a successful hit, using the frame's knockback and
        // vertical knockback.
        if (hit) {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }

        logAttackDebug(currentAttackPattern, hitFrame, target, distanceSqr, hit ? "hit" : "miss");
    }

    /**
     * Resets all four pending-attack fields together, so isAttackInProgress and the tick agree
     * that no attack is active.
     */
    private void clearPendingAttack() {
        currentAttackPattern = null;
        attackAnimTicks = 0;
        lockedAttackTarget = null;
        isAttacking = false;
    }

    /**
     * Scales attack damage for one hit frame and restores it in finally; a multiplier of exactly
     * 1.0 skips the change. method_6121 can also apply recover scaling, so the two stack: with a
     * base of 6.0 and a frame multiplier of 1.2, the hit uses 7.2 before any recover scaling.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier) {
        if (damageMultiplier == 1.0F) {
            return method_6121(target);
        }

        class_1324 attackDamage = method_5996(class_5134.field_23721);
        if (attackDamage == null) {
            return method_6121(target);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try {
            return method_6121(target);
        } finally {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(
            AttackPattern pattern,
            HitFrame hitFrame,
            class_1309 target,
            double distanceSqr,
            String result
    ) {
    }

    /**
     * Translation keys for the stone guard passive, shown through BondPassiveInfo.
     */
    @Override
    public String bondcraft$getPassiveNameKey() {
        return "passive.bondcraft.stone_guard.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey() {
        return "passive.bondcraft.stone_guard_colossus.effect";
    }

    /**
     * Melee goal that only decides when to attack; it starts the delayed bite instead of striking
     * directly.
     */
    private static class LithragonColossusMeleeAttackGoal extends class_1366 {
        private final LithragonColossusEntity colossus;

        public LithragonColossusMeleeAttackGoal(LithragonColossusEntity colossus, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(colossus, speedModifier, followingTargetEvenIfNotSeen);
            this.colossus = colossus;
        }

        /**
         * Cooldown between attacks: 80 ticks against a DizimpEntity target, otherwise the bite's
         * cooldown.
         */
        @Override
        protected int method_28349() {
            if (colossus.method_5968() instanceof DizimpEntity) {
                return DIZIMP_ATTACK_INTERVAL_TICKS;
            }
            return LITHRAGON_COLOSSUS_BITE.cooldownTicks();
        }

        /**
         * Starts no new attack while one is in progress or while the mob is hurt-stunned. When the
         * target is in reach and the cooldown is ready, the cooldown is reset before the delayed
         * attack begins.
         */
        @Override
        protected void method_6288(class_1309 target, double distanceSqr) {
            if (colossus.isAttackInProgress()) {
                return;
            }

            if (colossus.bondcraft$isHurtStunned()) {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347()) {
                this.method_28346();
                colossus.startDelayedAttack(target);
            }
        }

        /**
         * BondMeleeHitbox computes reach from the bite pattern and the target instead of the base
         * formula.
         */
        @Override
        protected double method_6289(class_1309 target) {
            return BondMeleeHitbox.startReachSqr(LITHRAGON_COLOSSUS_BITE, target);
        }
    }

    @Override
    public int bondcraft$getLevel() {
        return bondLevel;
    }

    @Override
    public int bondcraft$getExp() {
        return bondExp;
    }

    @Override
    public int bondcraft$getRequiredExp() {
        return bondRequiredExp;
    }

    /**
     * Adds exp and levels up at most once per call. On a level up the counter resets to 0 and any
     * excess is dropped: 8 of 10 plus 5 gives a level up with exp 0, not 3. Required exp grows by
     * BONDCRAFT_REQUIRED_EXP_INCREMENT each level. Amounts of zero or less, and any gain at max
     * level, are ignored.
     */
    @Override
    public void bondcraft$addExp(int amount) {
        if (amount <= 0 || bondLevel >= BONDCRAFT_MAX_LEVEL) {
            return;
        }

        bondExp += amount;

        if (bondExp >= bondRequiredExp) {
            int oldLevel = bondLevel;
            bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, bondLevel + 1);
            bondExp = 0;
            bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;

            // Stats are applied again with the level-up flag before health is synced to the party,
            // so the sync reports the new values. The owner is notified last, with the old and new
            // levels.
            BondStatGrowth.apply(this, true, "level_up");

            BondPartyManager.syncAllyHealth(this, "level_up");

            BondLevelUpNotifier.notifyOwner(this, oldLevel, bondLevel);
        }
    }

    /**
     * Clamps the level, and reaching max level also zeroes exp. Required exp is left unchanged.
     */
    @Override
    public void bondcraft$setLevel(int level) {
        bondLevel = BondLeveling.clampLevel(level);
        if (bondLevel >= BONDCRAFT_MAX_LEVEL) {
            bondExp = 0;
        }
    }

    /**
     * Exp stays 0 at max level and is floored at 0 otherwise.
     */
    @Override
    public void bondcraft$setExp(int exp) {
        bondExp = bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp) {
        bondRequiredExp = Math.max(1, requiredExp);
    }

    /**
     * Base stats exposed through the bondcraft$getBase accessors. Only max health differs from the
     * wild attribute defaults.
     */
    @Override
    public double bondcraft$getBaseMaxHealth() {
        return BONDED_MAX_HEALTH;
    }

    @Override
    public double bondcraft$getBaseAttackDamage() {
        return BASE_ATTACK_DAMAGE;
    }

    @Override
    public double bondcraft$getBaseArmor() {
        return BASE_ARMOR;
    }

    @Override
    public double bondcraft$getBaseMovementSpeed() {
        return BASE_MOVEMENT_SPEED;
    }

    @Override
    public double bondcraft$getBaseKnockbackResistance() {
        return BASE_KNOCKBACK_RESISTANCE;
    }

    @Override
    public BondMobClass bondcraft$getMobClass() {
        return BondMobClass.UPPER;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes() {
        return Set.of(BondMobType.DRAGON);
    }

    @Override
    public String bondcraft$getEvolutionTargetId() {
        return "lithragon_tyrant";
    }

    @Override
    public String bondcraft$getEvolutionTargetNameKey() {
        return "entity.bondcraft.lithragon_tyrant";
    }

    /**
     * Two of these sound hooks return null, the hook taking a damage source returns
     * class_3417.field_15115, and method_5712 does nothing.
     */
    @Override
    protected class_3414 method_5994() {
        return null;
    }

    @Override
    protected class_3414 method_6011(class_1282 damageSource) {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002() {
        return null;
    }

    @Override
    protected void method_5712(class_2338 pos, class_2680 state) {
    }

    /**
     * One controller with zero transition time loops the walk animation while moving and the idle
     * animation otherwise. Attacks set no animation here.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            if (state.isMoving()) {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_005_Walk"));
            } else {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_005_Idle"));
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
