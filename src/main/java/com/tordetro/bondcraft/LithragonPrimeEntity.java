/*
 * Defines a mob that starts wild and can be bonded to a player with a contract certificate item.
 * Once bonded it follows its owner, joins the owner's party, gains levels from experience, and can
 * be downed, held in stay mode or parked in reserve instead of dying or acting. Bond flags, owner,
 * ally id, timers and hurt highlight live in synced tracked-data entries. Level and experience are
 * plain fields saved through method_5652 and method_5749. Each tick runs the timers and returns
 * early when downed, in reserve or in stay mode; otherwise it advances any pending bite, which the
 * inner goal only starts and whose damage lands later at the hit-frame tick on the target locked
 * at the start.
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

public class LithragonPrimeEntity
        extends class_1314
        implements GeoEntity, BondTameable, BondHealthBarEntity, BondPassiveInfo, BondLevelEntity, BondMobInfo, BondStayMode, BondDownable, BondReserveMode, BondAllyIdentity, BondDimensionFixable, BondCombatProfile, BondHurtReactionEntity, BondEvolutionInfo
{
    /**
     * Slowness duration that the stone guard puts on attackers; at 20 ticks per second this is 1.5
     * seconds.
     */
    private static final int STONE_GUARD_DURATION_TICKS = 30;
    /**
     * Attack interval the melee goal reports while the current target is a DizimpEntity, used in
     * place of the bite pattern's cooldownTicks().
     */
    private static final int DIZIMP_ATTACK_INTERVAL_TICKS = 70;
    /**
     * Wild max health. createAttributes starts from it, and updateMaxHealthForTamedState restores
     * it and clamps current health to it whenever the mob is not tamed.
     */
    private static final double WILD_MAX_HEALTH = 39.0D;
    /**
     * Bonded base max health reported by bondcraft$getBaseMaxHealth; tamed stats come from
     * BondStatGrowth rather than from this constant directly.
     */
    private static final double BONDED_MAX_HEALTH = 26.0D;
    private static final double BASE_ATTACK_DAMAGE = 4.0D;
    private static final double BASE_ARMOR = 1.0D;
    private static final double BASE_MOVEMENT_SPEED = 0.24D;
    private static final double BASE_KNOCKBACK_RESISTANCE = 0.20D;
    /**
     * Package-visible so other code can share the fixed hitbox size that method_18377 returns for
     * every pose.
     */
    static final float HITBOX_WIDTH = 1.15F;
    static final float HITBOX_HEIGHT = 1.20F;
    private static final float EYE_HEIGHT = 0.92F;
    private static final float HEALTH_BAR_Y_OFFSET = 2.85F;
    /**
     * The only attack pattern this mob uses. Its single hit frame lands on animation tick 9 with
     * damage multiplier 1.0F, so doPatternHurtTarget takes the direct path without scaling the
     * attribute.
     */
    private static final AttackPattern LITHRAGON_PRIME_BITE = new AttackPattern(
            "lithragon_prime_bite",
            "swing",
            2.05D,
            5,
            22,
            28,
            List.of(new HitFrame(9, 1.0F, 0.45D, 0.05D, 0.0D))
    );
    private static final double FOLLOW_ATTACK_RANGE = 16.0D;

    /**
     * Synced tracked-data keys. Each one must receive a default in method_5693 before any getter
     * or setter below touches it. TAMED, STAY_MODE, DOWNED and RESERVE_MODE share the same boolean
     * serializer but are distinct keys.
     */
    private static final class_2940<Boolean> TAMED =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> OWNER_UUID =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> HURT_HIGHLIGHT_TICKS =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> STAY_MODE =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13323);

    private static final class_2940<Boolean> DOWNED =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13323);

    private static final class_2940<Integer> RECOVER_TIMER =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DOWN_IMMUNITY_TIMER =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> RESERVE_MODE =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13323);

    private static final class_2940<Optional<UUID>> ALLY_ID =
            class_2945.method_12791(LithragonPrimeEntity.class, class_2943.field_13313);

    private int lastHurtHighlightTicks = 0;
    /**
     * Level and experience are not tracked data, so only the side that runs addExp and the NBT
     * hooks sees them change.
     */
    private int bondLevel = BONDCRAFT_MIN_LEVEL;
    private int bondExp = BONDCRAFT_INITIAL_EXP;
    private int bondRequiredExp = BONDCRAFT_INITIAL_REQUIRED_EXP;
    /**
     * The four fields currentAttackPattern, attackAnimTicks, lockedAttackTarget and isAttacking
     * form one pending-bite state. startDelayedAttack sets all four together and
     * clearPendingAttack resets all four.
     */
    private AttackPattern currentAttackPattern;
    private int attackAnimTicks = 0;
    private class_1309 lockedAttackTarget;
    private boolean isAttacking = false;
    /**
     * Counts down once per tick in method_5773. While it is positive, movement is damped and the
     * melee goal will not start a bite.
     */
    private int hurtStunTicks = 0;
    /**
     * Not saved, so after a load or respawn the first tick on each side resets the dimensions
     * again.
     */
    private boolean bondcraftDimensionsFixed = false;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LithragonPrimeEntity(class_1299<? extends class_1314> entityType, class_1937 level)
    {
        super(entityType, level);
    }

    @Override
    public class_1310 method_6046()
    {
        return class_1310.field_6290;
    }

    /**
     * The distance to the nearest player is ignored; the despawn decision is left entirely to
     * BondCraftSpawnRules.
     */
    @Override
    public boolean method_5974(double distanceToClosestPlayer)
    {
        return BondCraftSpawnRules.canDespawnNaturally(this);
    }

    /**
     * Registers a default for every key declared above, after the superclass registers its own. A
     * fresh mob is therefore wild, unowned, without an ally id and with all timers at zero.
     */
    @Override
    protected void method_5693()
    {
        super.method_5693();
        this.field_6011.method_12784(TAMED, false);
        this.field_6011.method_12784(OWNER_UUID, Optional.empty());
        this.field_6011.method_12784(HURT_HIGHLIGHT_TICKS, 0);
        this.field_6011.method_12784(STAY_MODE, false);
        this.field_6011.method_12784(DOWNED, false);
        this.field_6011.method_12784(RECOVER_TIMER, 0);
        this.field_6011.method_12784(DOWN_IMMUNITY_TIMER, 0);
        this.field_6011.method_12784(RESERVE_MODE, false);
        this.field_6011.method_12784(ALLY_ID, Optional.empty());
    }

    /**
     * In the goal selector lower numbers take precedence. The custom melee goal at priority 2 only
     * schedules bites; the actual damage is dealt later from method_5773.
     */
    @Override
    protected void method_5959()
    {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(2, new LithragonPrimeMeleeAttackGoal(this, 1.0D, false));
        this.field_6201.method_6277(7, new class_1394(this, 1.0D));
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this));
    }

    /**
     * Max health starts at the wild value. Bonding later replaces it through BondStatGrowth in
     * updateMaxHealthForTamedState.
     */
    public static class_5132.class_5133 createAttributes()
    {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, WILD_MAX_HEALTH)
                .method_26868(class_5134.field_23721, BASE_ATTACK_DAMAGE)
                .method_26868(class_5134.field_23719, BASE_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, BASE_ARMOR)
                .method_26868(class_5134.field_23718, BASE_KNOCKBACK_RESISTANCE)
                .method_26868(class_5134.field_23722, 0.0D);
    }

    /**
     * Returns the same size for every pose, so posture changes never resize the hitbox.
     */
    @Override
    public class_4048 method_18377(class_4050 pose)
    {
        return class_4048.method_18384(HITBOX_WIDTH, HITBOX_HEIGHT);
    }

    @Override
    protected float method_18394(class_4050 pose, class_4048 dimensions)
    {
        return EYE_HEIGHT;
    }

    /**
     * Spawn predicate that forwards to canSpawn. Passing a class_5425 where canSpawn takes a
     * class_1936 compiles, so either form can be used as the rule.
     */
    public static boolean checkLithragonSpawnRules(
            class_1299<LithragonPrimeEntity> entityType,
            class_5425 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    )
    {
        return canSpawn(entityType, level, spawnType, pos, random);
    }

    public static boolean canSpawn(
            class_1299<LithragonPrimeEntity> entityType,
            class_1936 level,
            class_3730 spawnType,
            class_2338 pos,
            class_5819 random
    )
    {
        return BondCraftSpawnRules.canNaturalSpawn(entityType, level, spawnType, pos, random);
    }

    /**
     * The bond-state helpers run after the superclass data. The three level and experience keys
     * written here must match the ones read back in method_5749.
     */
    @Override
    public void method_5652(class_2487 tag)
    {
        super.method_5652(tag);
        this.bondcraft$saveTameData(tag);
        this.bondcraft$saveAllyIdentityData(tag);
        this.bondcraft$saveStayModeData(tag);
        this.bondcraft$saveDownedData(tag);
        this.bondcraft$saveReserveModeData(tag);
        tag.method_10569("BondcraftLevel", this.bondLevel);
        tag.method_10569("BondcraftExp", this.bondExp);
        tag.method_10569("BondcraftRequiredExp", this.bondRequiredExp);
    }

    /**
     * Loads the bond state first, because updateMaxHealthForTamedState below branches on the
     * restored tamed flag. The dimension reset comes last so the box is rebuilt after everything
     * else is in place.
     */
    @Override
    public void method_5749(class_2487 tag)
    {
        super.method_5749(tag);
        this.bondcraft$loadTameData(tag);
        this.bondcraft$loadAllyIdentityData(tag);
        this.bondcraft$loadStayModeData(tag);
        this.bondcraft$loadDownedData(tag);
        this.bondcraft$loadReserveModeData(tag);
        // Each missing key falls back to a default. A missing required-exp value is derived from
        // the loaded level, which is why bondLevel is assigned before it.
        this.bondLevel = tag.method_10545("BondcraftLevel")
                ? BondLeveling.clampLevel(tag.method_10550("BondcraftLevel"))
                : BONDCRAFT_MIN_LEVEL;
        this.bondExp = tag.method_10545("BondcraftExp")
                ? Math.max(0, tag.method_10550("BondcraftExp"))
                : BONDCRAFT_INITIAL_EXP;
        // Required exp is floored at 1, so a zero or negative saved value cannot make every addExp
        // call level up.
        this.bondRequiredExp = tag.method_10545("BondcraftRequiredExp")
                ? Math.max(1, tag.method_10550("BondcraftRequiredExp"))
                : BondLeveling.getRequiredExpForLevel(this.bondLevel);
        // At max level experience is pinned to zero, matching what bondcraft$setLevel and
        // bondcraft$setExp enforce.
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL)
        {
            this.bondExp = 0;
        }
        this.updateMaxHealthForTamedState("load");
        BondEntityDimensions.reset(this, "load");
    }

    /**
     * Handlers are tried in order: stay toggle, status display, then the certificate. Any result
     * other than class_1269.field_5811 ends the interaction there, so the earlier handlers win
     * over the certificate.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand)
    {
        class_1269 stayModeResult = BondStayMode.tryToggleStayMode(this, player, hand);
        if (stayModeResult != class_1269.field_5811)
        {
            return stayModeResult;
        }

        class_1269 statusResult = BondStatusDisplay.tryShowStatus(this, player, hand);
        if (statusResult != class_1269.field_5811)
        {
            return statusResult;
        }

        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.LITHRAGON_BOND_CERTIFICATE))
        {
            return super.method_5992(player, hand);
        }

        // The contract runs only on the server. The client still returns field_5812 below, so both
        // sides agree the interaction was consumed.
        if (!this.method_37908().field_9236)
        {
            // An already tamed mob keeps its owner; the player only gets a message, and the
            // certificate is not consumed.
            if (this.bondcraft$isTamed())
            {
                if (this.isOwner(player))
                {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.already_tamed"));
                }
                else
                {
                    player.method_43496(class_2561.method_43471("message.bondcraft.contract.not_owner"));
                }
                return class_1269.field_5812;
            }

            // The party capacity check comes before any state change, so a full party leaves the
            // mob completely wild.
            if (!BondPartyManager.canAddOwnedBondMob(player, this))
            {
                player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
                return class_1269.field_5812;
            }

            // The tamed flag and owner must be set before updateMaxHealthForTamedState, which
            // picks the tamed stat path only when bondcraft$isTamed() is true.
            this.bondcraft$setTamed(true);
            this.bondcraft$setOwnerUuid(player.method_5667());
            this.bondcraft$getOrCreateAllyId();
            this.updateMaxHealthForTamedState("contract");
            BondEntityDimensions.reset(this, "contract");
            // Only a server player is added to a party slot; other player types still become the
            // owner.
            if (player instanceof class_3222 serverPlayer)
            {
                BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, this);
            }
            if (this.method_37908() instanceof class_3218 serverLevel)
            {
                serverLevel.method_14199(
                        class_2398.field_11201,
                        this.method_23317(),
                        this.method_23318() + 1.0D,
                        this.method_23321(),
                        6,
                        0.3D,
                        0.5D,
                        0.3D,
                        0.0D
                );
            }
            // Clears the current target and stops navigation, so wild aggression toward the new
            // owner ends at once.
            this.method_5980(null);
            this.method_5942().method_6340();

            // The certificate is consumed unless the player's abilities flag field_7477 is set.
            if (!player.method_31549().field_7477)
            {
                stack.method_7934(1);
            }

            player.method_43496(class_2561.method_43469(
                    "message.bondcraft.contract.success",
                    new Object[]{BondMobNames.displayName(this)}
            ));
        }

        return class_1269.field_5812;
    }

    /**
     * Sources carrying the class_8103.field_42250 tag are rejected outright, and a downed mob
     * takes no further damage.
     */
    @Override
    public boolean method_5643(class_1282 damageSource, float amount)
    {
        if (damageSource.method_48789(class_8103.field_42250))
        {
            return false;
        }

        if (this.bondcraft$isDowned())
        {
            return false;
        }

        class_1297 attacker = damageSource.method_5529();
        // The incoming amount is adjusted before both down checks, so those checks see the reduced
        // value rather than the raw one.
        amount = BondDownable.adjustIncomingDamage(this, damageSource, amount);

        // While down immunity prevents downing, health is pinned to 1 instead of applying the hit,
        // and the method still reports the damage as taken.
        if (BondDownable.shouldPreventDownWithImmunity(this, amount))
        {
            this.tryApplyStoneGuard(attacker);
            this.method_6033(1.0F);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Stone guard is applied before BondDownable.down, because tryApplyStoneGuard skips downed
        // mobs and would do nothing if it ran afterwards.
        if (BondDownable.shouldDownInsteadOfDie(this, amount))
        {
            this.tryApplyStoneGuard(attacker);
            BondDownable.down(this);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            return true;
        }

        // Retargeting, health sync, the 20-tick highlight, the hurt stun and stone guard happen
        // only when the superclass actually applied damage.
        boolean wasHurt = super.method_5643(damageSource, amount);
        if (wasHurt)
        {
            BondWildTargeting.updateTargetOnDamage(this, damageSource);
            BondPartyManager.syncAllyHealth(this, "entity_damage");
            this.bondcraft$setHurtHighlightTicks(20);
            this.bondcraft$startHurtReaction(attacker, BondHurtReaction.DEFAULT_STUN_TICKS);
            this.tryApplyStoneGuard(attacker);
        }
        return wasHurt;
    }

    /**
     * Gives a living attacker 30 ticks of amplifier-0 slowness. This happens only while the mob is
     * tamed and not downed, and never to the owner or to mobs sharing its owner. The effect passes
     * through BondTypeSynergyHelper, which may change it before it is applied.
     */
    private void tryApplyStoneGuard(class_1297 attacker)
    {
        if (!this.bondcraft$isTamed() || this.bondcraft$isDowned() || !(attacker instanceof class_1309 livingAttacker) || !this.canStoneGuardAffect(livingAttacker))
        {
            return;
        }

        class_1293 slowness = new class_1293(class_1294.field_5909, STONE_GUARD_DURATION_TICKS, 0, false, true, true);
        livingAttacker.method_6092(BondTypeSynergyHelper.adjustOutgoingEffect(this, livingAttacker, slowness));
    }

    /**
     * The owner and other bonded mobs with the same owner are exempt; every other living attacker
     * can be slowed.
     */
    private boolean canStoneGuardAffect(class_1309 attacker)
    {
        if (attacker instanceof class_1657 player && this.isOwner(player))
        {
            return false;
        }

        if (attacker instanceof BondTameable other && this.bondcraft$hasSameOwner(other))
        {
            return false;
        }

        return true;
    }

    /**
     * Each heal is pushed to the party so the displayed ally health follows it.
     */
    @Override
    public void method_6025(float amount)
    {
        super.method_6025(amount);
        BondPartyManager.syncAllyHealth(this, "entity_heal");
    }

    /**
     * Checks run in a fixed order: a downed target, reserve mode, a downed self and stay mode each
     * block targeting first. canWildAttack can then allow a target before the owner and same-owner
     * exclusions are reached.
     */
    @Override
    public boolean method_18395(class_1309 target)
    {
        if (BondDownedTargeting.isDownedTarget(target))
        {
            return false;
        }

        if (BondPartyManager.isReserve(this))
        {
            return false;
        }

        if (this.bondcraft$isDowned())
        {
            return false;
        }

        if (this.bondcraft$isStayMode())
        {
            return false;
        }

        if (BondWildTargeting.canWildAttack(this, target))
        {
            return true;
        }

        if (this.bondcraft$isTamed() && target instanceof class_1657 player && this.isOwner(player))
        {
            return false;
        }

        if (this.bondcraft$isTamed() && target instanceof BondTameable other && this.bondcraft$hasSameOwner(other))
        {
            return false;
        }

        return super.method_18395(target);
    }

    /**
     * When tamed, the owner and same-owner bonded mobs count as allied. A wild mob falls through
     * to the superclass check.
     */
    @Override
    public boolean method_5722(class_1297 entity)
    {
        if (this.bondcraft$isTamed() && entity instanceof class_1657 player && this.isOwner(player))
        {
            return true;
        }

        if (this.bondcraft$isTamed() && entity instanceof BondTameable other && this.bondcraft$hasSameOwner(other))
        {
            return true;
        }

        return super.method_5722(entity);
    }

    @Override
    public void method_5773()
    {
        // Reserve state is synced before the superclass tick, so the rest of this tick reads the
        // current value.
        if (!this.method_37908().field_9236)
        {
            BondPartyManager.syncReserveState(this);
        }

        super.method_5773();
        // Mirrors the reserve flag into field_5960 every tick, so the flag also follows reserve
        // values that arrive through tracked-data sync and not through bondcraft$setReserveMode.
        this.field_5960 = this.bondcraft$isReserveMode();
        if (!this.bondcraftDimensionsFixed)
        {
            BondEntityDimensions.reset(this, this.method_37908().field_9236 ? "client_initial_tick" : "server_initial_tick");
            this.bondcraftDimensionsFixed = true;
        }
        if (this.bondcraft$getHurtHighlightTicks() > 0)
        {
            this.bondcraft$setHurtHighlightTicks(this.bondcraft$getHurtHighlightTicks() - 1);
        }

        if (this.hurtStunTicks > 0)
        {
            --this.hurtStunTicks;
            BondHurtReaction.dampMovement(this);
        }

        // Timers are advanced before recovery is checked, so a recover timer that reaches its end
        // this tick can take effect at once.
        BondDownable.tickTimers(this);
        BondDownable.recoverIfReady(this);

        // Downed, reserve and stay modes each end the tick early. Any pending bite is dropped
        // first so it cannot land later.
        if (this.bondcraft$isDowned())
        {
            this.clearPendingAttack();
            BondDownable.stopActions(this);
            return;
        }

        if (this.bondcraft$isReserveMode())
        {
            this.clearPendingAttack();
            BondPartyManager.stopReserveActions(this);
            return;
        }

        if (this.bondcraft$isStayMode())
        {
            this.enforceStayMode();
            return;
        }

        BondWildTargeting.clearInvalidTarget(this);
        BondDownedTargeting.clearDownedTarget(this);

        // attackAnimTicks advances on both sides, but hit frames fire only on the server. The
        // frame at tick 9 fires on the ninth tick after startDelayedAttack, when the counter goes
        // from 8 to 9, and the bite clears once the counter reaches totalAnimTicks().
        if (this.isAttacking && this.currentAttackPattern != null)
        {
            ++this.attackAnimTicks;

            if (!this.method_37908().field_9236)
            {
                for (HitFrame hitFrame : this.currentAttackPattern.hitFrames())
                {
                    if (hitFrame.tick() == this.attackAnimTicks)
                    {
                        this.applyAttackHitFrame(hitFrame);
                    }
                }
            }

            if (this.attackAnimTicks >= this.currentAttackPattern.totalAnimTicks())
            {
                this.clearPendingAttack();
            }
        }
        // Owner assistance and following run only on the server, and only for a tamed mob whose
        // owner is loaded in the same world.
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        if (!this.method_37908().field_9236 && this.bondcraft$isTamed() && ownerUuid != null)
        {
            class_1657 owner = this.method_37908().method_18470(ownerUuid);
            if (owner != null)
            {
                double distanceSqr = this.method_5858(owner);
                class_1309 ownerAttackTarget = owner.method_6052();
                class_1309 ownerRevengeTarget = owner.method_6065();
                // The owner's revenge target takes precedence over the owner's attack target, and
                // method_18395 filters both so friends and downed mobs are never picked.
                if (ownerRevengeTarget != null
                        && ownerRevengeTarget.method_5805()
                        && this.method_18395(ownerRevengeTarget))
                {
                    this.method_5980(ownerRevengeTarget);
                }
                else if (ownerAttackTarget != null
                        && ownerAttackTarget.method_5805()
                        && this.method_18395(ownerAttackTarget))
                {
                    this.method_5980(ownerAttackTarget);
                }
                // The mob follows only while it has no living target, so an active fight is never
                // interrupted to walk back to the owner.
                if (this.method_5968() == null || !this.method_5968().method_5805())
                {
                    double followDistance = BondFollowDistances.followDistance(this);
                    double stopDistance = BondFollowDistances.stopDistance(this);
                    BondFollowDistances.logFollowDistance(this, owner, distanceSqr);

                    // 144 is 12 squared. Beyond 12 blocks the mob is moved straight to the follow
                    // position and its path is cleared instead of walking.
                    if (distanceSqr > 144.0D)
                    {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5859(followPos.field_1352, followPos.field_1351, followPos.field_1350);
                        this.method_5942().method_6340();
                    }
                    else if (distanceSqr > followDistance * followDistance)
                    {
                        class_243 followPos = BondFollowDistances.followPosition(this, owner);
                        this.method_5942().method_6337(followPos.field_1352, followPos.field_1351, followPos.field_1350, 1.0D);
                    }
                    else if (distanceSqr <= stopDistance * stopDistance)
                    {
                        this.method_5942().method_6340();
                    }
                    else
                    {
                        this.method_5942().method_6340();
                    }
                }
            }
        }
    }

    /**
     * Returns false when no owner is set, so untamed mobs treat no player as their owner.
     */
    private boolean isOwner(class_1657 player)
    {
        UUID ownerUuid = this.bondcraft$getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.method_5667());
    }

    /**
     * Holds the mob in place by dropping any pending bite and stopping navigation. The target is
     * cleared only on the server, and horizontal velocity is zeroed while vertical velocity is
     * kept so the mob can still fall.
     */
    private void enforceStayMode()
    {
        this.clearPendingAttack();

        if (!this.method_37908().field_9236)
        {
            this.method_5980(null);
        }

        this.method_5942().method_6340();
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
    }

    /**
     * Returns false while in reserve mode and otherwise defers to the superclass; method_5863
     * below does the same.
     */
    @Override
    public boolean method_5810()
    {
        return !this.bondcraft$isReserveMode() && super.method_5810();
    }

    @Override
    public boolean method_5863()
    {
        return !this.bondcraft$isReserveMode() && super.method_5863();
    }

    /**
     * Every melee hit passes through here, including hits from doPatternHurtTarget, so reserve,
     * downed and stay modes block damage even when a hit frame is already firing.
     */
    @Override
    public boolean method_6121(class_1297 entity)
    {
        if (BondPartyManager.isReserve(this))
        {
            return false;
        }

        if (this.bondcraft$isDowned())
        {
            return false;
        }

        if (this.bondcraft$isStayMode())
        {
            return false;
        }

        return this.doRecoverScaledHurtTarget(entity);
    }

    /**
     * While the recover timer is running, the attack-damage base value is scaled for the duration
     * of this one hit. The finally block restores the original even if the superclass throws.
     * Pattern multipliers compound with this one: a base of 4.0 under a pattern multiplier m and a
     * recover multiplier r hits for 4.0 × m × r.
     */
    private boolean doRecoverScaledHurtTarget(class_1297 entity)
    {
        if (this.bondcraft$getRecoverTimer() <= 0)
        {
            return super.method_6121(entity);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null)
        {
            return super.method_6121(entity);
        }

        // Attacks deal reduced damage while still recovering from being downed.
        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * BONDCRAFT_RECOVER_DAMAGE_DEALT_MULTIPLIER);
        try
        {
            return super.method_6121(entity);
        }
        finally
        {
            attackDamage.method_6192(originalValue);
        }
    }

    /**
     * A tamed mob gets its stats from BondStatGrowth. A wild one has only max health, movement
     * speed and knockback resistance reset to their base constants, with current health clamped
     * down to 39 if it was higher.
     */
    private void updateMaxHealthForTamedState(String source)
    {
        if (this.bondcraft$isTamed())
        {
            BondStatGrowth.apply(this, false, source);
            return;
        }

        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth != null)
        {
            maxHealth.method_6192(WILD_MAX_HEALTH);
            if (this.method_6032() > WILD_MAX_HEALTH)
            {
                this.method_6033((float) WILD_MAX_HEALTH);
            }
        }

        class_1324 movementSpeed = this.method_5996(class_5134.field_23719);
        if (movementSpeed != null)
        {
            movementSpeed.method_6192(BASE_MOVEMENT_SPEED);
        }

        class_1324 knockbackResistance = this.method_5996(class_5134.field_23718);
        if (knockbackResistance != null)
        {
            knockbackResistance.method_6192(BASE_KNOCKBACK_RESISTANCE);
        }
    }

    /**
     * The accessors below read and write the synced keys, so values set on the server reach
     * clients.
     */
    @Override
    public boolean bondcraft$isTamed()
    {
        return this.field_6011.method_12789(TAMED);
    }

    @Override
    public UUID bondcraft$getOwnerUuid()
    {
        return this.field_6011.method_12789(OWNER_UUID).orElse(null);
    }

    @Override
    public void bondcraft$setTamed(boolean tamed)
    {
        this.field_6011.method_12778(TAMED, tamed);
    }

    @Override
    public void bondcraft$setOwnerUuid(UUID ownerUuid)
    {
        this.field_6011.method_12778(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    @Override
    public boolean bondcraft$isStayMode()
    {
        return this.field_6011.method_12789(STAY_MODE);
    }

    @Override
    public void bondcraft$setStayMode(boolean stayMode)
    {
        this.field_6011.method_12778(STAY_MODE, stayMode);
    }

    @Override
    public boolean bondcraft$isDowned()
    {
        return this.field_6011.method_12789(DOWNED);
    }

    @Override
    public void bondcraft$setDowned(boolean downed)
    {
        this.field_6011.method_12778(DOWNED, downed);
    }

    @Override
    public int bondcraft$getRecoverTimer()
    {
        return this.field_6011.method_12789(RECOVER_TIMER);
    }

    /**
     * Timer setters clamp negatives to zero, so countdown code can subtract freely without going
     * below zero.
     */
    @Override
    public void bondcraft$setRecoverTimer(int ticks)
    {
        this.field_6011.method_12778(RECOVER_TIMER, Math.max(0, ticks));
    }

    @Override
    public int bondcraft$getDownImmunityTimer()
    {
        return this.field_6011.method_12789(DOWN_IMMUNITY_TIMER);
    }

    @Override
    public void bondcraft$setDownImmunityTimer(int ticks)
    {
        this.field_6011.method_12778(DOWN_IMMUNITY_TIMER, Math.max(0, ticks));
    }

    @Override
    public boolean bondcraft$isReserveMode()
    {
        return this.field_6011.method_12789(RESERVE_MODE);
    }

    /**
     * Also sets field_5960 immediately, without waiting for the next tick to mirror it.
     */
    @Override
    public void bondcraft$setReserveMode(boolean reserveMode)
    {
        this.field_6011.method_12778(RESERVE_MODE, reserveMode);
        this.field_5960 = reserveMode;
    }

    @Override
    public UUID bondcraft$getAllyId()
    {
        return this.field_6011.method_12789(ALLY_ID).orElse(null);
    }

    @Override
    public void bondcraft$setAllyId(UUID allyId)
    {
        this.field_6011.method_12778(ALLY_ID, Optional.ofNullable(allyId));
    }

    @Override
    public int bondcraft$getHurtHighlightTicks()
    {
        return this.field_6011.method_12789(HURT_HIGHLIGHT_TICKS);
    }

    /**
     * Also stores the value in a plain field alongside the synced key.
     */
    @Override
    public void bondcraft$setHurtHighlightTicks(int ticks)
    {
        this.lastHurtHighlightTicks = ticks;
        this.field_6011.method_12778(HURT_HIGHLIGHT_TICKS, ticks);
    }

    /**
     * Resets the pose to class_4050.field_18076 and recalculates, then rebuilds the bounding box
     * from method_18377 at the current position, so the box always matches HITBOX_WIDTH by
     * HITBOX_HEIGHT.
     */
    @Override
    public void bondcraft$fixDimensions(String source)
    {
        this.method_7217(false);
        this.method_18380(class_4050.field_18076);
        this.method_18382();
        this.method_23311();
        this.method_5857(this.method_18377(class_4050.field_18076).method_30231(this.method_23317(), this.method_23318(), this.method_23321()));
        BondEntityDimensions.log(this, source);
    }

    @Override
    public float bondcraft$getHealthBarYOffset(class_1309 entity)
    {
        return HEALTH_BAR_Y_OFFSET;
    }

    /**
     * 256 is 16 squared, giving a range of 16 blocks.
     */
    @Override
    public double bondcraft$getWildTargetClearRangeSqr()
    {
        return 256.0D;
    }

    /**
     * Keeps the longer of the remaining and the new stun. With 5 ticks left a new 10-tick stun
     * gives 10, while with 12 left it stays at 12.
     */
    @Override
    public void bondcraft$startHurtReaction(class_1297 source, int stunTicks)
    {
        this.hurtStunTicks = Math.max(this.hurtStunTicks, stunTicks);
        BondHurtReaction.log(this, source, this.hurtStunTicks);
    }

    @Override
    public boolean bondcraft$isHurtStunned()
    {
        return this.hurtStunTicks > 0;
    }

    /**
     * Records the bite and swings the main hand at once. The damage itself waits for the hit-frame
     * tick in method_5773, and a bite requested in reserve, downed or stay mode is ignored.
     */
    private void startDelayedAttack(class_1309 target)
    {
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode())
        {
            return;
        }

        this.currentAttackPattern = LITHRAGON_PRIME_BITE;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = target;
        this.isAttacking = true;
        this.method_6104(class_1268.field_5808);
    }

    private boolean isAttackInProgress()
    {
        return this.isAttacking;
    }

    /**
     * A hit requires a living, non-downed, still targetable target inside the pattern's hitbox.
     * doPatternHurtTarget is checked last, so damage is dealt only when every other condition
     * holds. The logged distance is MAX_VALUE when there is no target and NaN when the mob's mode
     * blocked the hit.
     */
    private void applyAttackHitFrame(HitFrame hitFrame)
    {
        class_1309 target = this.lockedAttackTarget;
        if (BondPartyManager.isReserve(this) || this.bondcraft$isDowned() || this.bondcraft$isStayMode())
        {
            this.logAttackDebug(this.currentAttackPattern, hitFrame, target, Double.NaN, "miss");
            return;
        }

        double distanceSqr = target == null ? Double.MAX_VALUE : this.method_5858(target);
        boolean hit = target != null
                && target.method_5805()
                && !BondDownedTargeting.isDownedTarget(target)
                && BondMeleeHitbox.canHit(this, target, this.currentAttackPattern, hitFrame)
                && this.method_18395(target)
                && this.doPatternHurtTarget(target, hitFrame.damageMultiplier());

        if (hit)
        {
            BondHitParticles.spawnAttackPatternHit(this, target);
            BondAttackKnockback.apply(this, target, hitFrame.knockback(), hitFrame.verticalKnockback());
        }

        this.logAttackDebug(
                this.currentAttackPattern,
                hitFrame,
                target,
                distanceSqr,
                hit ? "hit" : "miss"
        );
    }

    private void clearPendingAttack()
    {
        this.currentAttackPattern = null;
        this.attackAnimTicks = 0;
        this.lockedAttackTarget = null;
        this.isAttacking = false;
    }

    /**
     * A multiplier of exactly 1.0F skips the temporary change to the attack-damage base value.
     * Otherwise the base is scaled only for this call and restored in finally.
     */
    private boolean doPatternHurtTarget(class_1309 target, float damageMultiplier)
    {
        if (damageMultiplier == 1.0F)
        {
            return this.method_6121(target);
        }

        class_1324 attackDamage = this.method_5996(class_5134.field_23721);
        if (attackDamage == null)
        {
            return this.method_6121(target);
        }

        double originalValue = attackDamage.method_6201();
        attackDamage.method_6192(originalValue * damageMultiplier);
        try
        {
            return this.method_6121(target);
        }
        finally
        {
            attackDamage.method_6192(originalValue);
        }
    }

    private void logAttackDebug(
            AttackPattern pattern,
            HitFrame hitFrame,
            class_1309 target,
            double distanceSqr,
            String result
    )
    {
    }

    @Override
    public String bondcraft$getPassiveNameKey()
    {
        return "passive.bondcraft.stone_guard.name";
    }

    @Override
    public String bondcraft$getPassiveEffectKey()
    {
        return "passive.bondcraft.stone_guard_prime.effect";
    }

    /**
     * Replaces the vanilla melee strike. When the target is within reach and the goal's
     * method_28347 check passes, it calls method_28346 and asks the entity to start a delayed
     * bite.
     */
    private static class LithragonPrimeMeleeAttackGoal extends class_1366
    {
        private final LithragonPrimeEntity lithragon;

        public LithragonPrimeMeleeAttackGoal(LithragonPrimeEntity lithragon, double speedModifier, boolean followingTargetEvenIfNotSeen)
        {
            super(lithragon, speedModifier, followingTargetEvenIfNotSeen);
            this.lithragon = lithragon;
        }

        @Override
        protected int method_28349()
        {
            if (this.lithragon.method_5968() instanceof DizimpEntity)
            {
                return DIZIMP_ATTACK_INTERVAL_TICKS;
            }

            return LITHRAGON_PRIME_BITE.cooldownTicks();
        }

        /**
         * Nothing is started while a bite is still playing or the mob is hurt-stunned, so a new
         * bite can never restart the animation counter mid-swing.
         */
        @Override
        protected void method_6288(class_1309 target, double distanceSqr)
        {
            if (this.lithragon.isAttackInProgress())
            {
                return;
            }

            if (this.lithragon.bondcraft$isHurtStunned())
            {
                return;
            }

            if (distanceSqr <= this.method_6289(target) && this.method_28347())
            {
                this.method_28346();
                this.lithragon.startDelayedAttack(target);
            }
        }

        /**
         * Reach comes from the bite pattern and the target through BondMeleeHitbox, not from the
         * superclass formula.
         */
        @Override
        protected double method_6289(class_1309 target)
        {
            return BondMeleeHitbox.startReachSqr(LITHRAGON_PRIME_BITE, target);
        }
    }

    @Override
    public int bondcraft$getLevel()
    {
        return this.bondLevel;
    }

    @Override
    public int bondcraft$getExp()
    {
        return this.bondExp;
    }

    @Override
    public int bondcraft$getRequiredExp()
    {
        return this.bondRequiredExp;
    }

    /**
     * Gains at most one level per call, and any experience beyond the requirement is discarded.
     * For example, with 90 of 100 required, adding 30 raises the level by one, resets exp to 0
     * rather than 20 and raises the requirement by BONDCRAFT_REQUIRED_EXP_INCREMENT. Stats, party
     * health and the owner notice all update on level-up.
     */
    @Override
    public void bondcraft$addExp(int amount)
    {
        if (amount <= 0 || this.bondLevel >= BONDCRAFT_MAX_LEVEL)
        {
            return;
        }

        this.bondExp += amount;
        if (this.bondExp >= this.bondRequiredExp)
        {
            int oldLevel = this.bondLevel;
            this.bondLevel = Math.min(BONDCRAFT_MAX_LEVEL, this.bondLevel + 1);
            this.bondExp = 0;
            this.bondRequiredExp += BONDCRAFT_REQUIRED_EXP_INCREMENT;
            BondStatGrowth.apply(this, true, "level_up");
            BondPartyManager.syncAllyHealth(this, "level_up");
            BondLevelUpNotifier.notifyOwner(this, oldLevel, this.bondLevel);
        }
    }

    /**
     * Only clamps the level and zeroes exp at max. The required exp is left as it was.
     */
    @Override
    public void bondcraft$setLevel(int level)
    {
        this.bondLevel = BondLeveling.clampLevel(level);
        if (this.bondLevel >= BONDCRAFT_MAX_LEVEL)
        {
            this.bondExp = 0;
        }
    }

    @Override
    public void bondcraft$setExp(int exp)
    {
        this.bondExp = this.bondLevel >= BONDCRAFT_MAX_LEVEL ? 0 : Math.max(0, exp);
    }

    @Override
    public void bondcraft$setRequiredExp(int requiredExp)
    {
        this.bondRequiredExp = Math.max(1, requiredExp);
    }

    @Override
    public double bondcraft$getBaseMaxHealth()
    {
        return BONDED_MAX_HEALTH;
    }

    @Override
    public double bondcraft$getBaseAttackDamage()
    {
        return BASE_ATTACK_DAMAGE;
    }

    @Override
    public double bondcraft$getBaseArmor()
    {
        return BASE_ARMOR;
    }

    @Override
    public double bondcraft$getBaseMovementSpeed()
    {
        return BASE_MOVEMENT_SPEED;
    }

    @Override
    public double bondcraft$getBaseKnockbackResistance()
    {
        return BASE_KNOCKBACK_RESISTANCE;
    }

    @Override
    public BondMobClass bondcraft$getMobClass()
    {
        return BondMobClass.MEDIUM;
    }

    @Override
    public Set<BondMobType> bondcraft$getMobTypes()
    {
        return Set.of(BondMobType.DRAGON);
    }

    @Override
    public String bondcraft$getEvolutionTargetId()
    {
        return "";
    }

    @Override
    public String bondcraft$getEvolutionTargetNameKey()
    {
        return "";
    }

    @Override
    protected class_3414 method_5994()
    {
        return null;
    }

    /**
     * Only the hurt sound is a fixed vanilla sound; the other two sound hooks return null.
     */
    @Override
    protected class_3414 method_6011(class_1282 damageSource)
    {
        return class_3417.field_15115;
    }

    @Override
    protected class_3414 method_6002()
    {
        return null;
    }

    /**
     * The empty body keeps the superclass behavior for this hook from running.
     */
    @Override
    protected void method_5712(class_2338 pos, class_2680 state)
    {
    }

    /**
     * A single controller with zero transition ticks loops the walk animation while the mob is
     * moving and the idle animation otherwise.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        controllers.add(new AnimationController<>(this, "controller", 0, state ->
        {
            if (state.isMoving())
            {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_004_Walk"));
            }
            else
            {
                state.setAndContinue(RawAnimation.begin().thenLoop("BC_004_Idle"));
            }

            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return this.cache;
    }
}
