/*
 * Works out which party-wide type synergies an owner's bonded mobs have and turns them into stat
 * changes. A synergy turns on when at least two eligible party members carry its mob type.
 * getActiveTypeSynergies counts these types from the server world, and the client variant counts
 * them from synced ally data. The apply and adjust methods take a base value (ticks, range,
 * experience, knockback, damage, heal or effect duration) and return it scaled when the relevant
 * entity, attacker or source has an active synergy. Each hasSynergy call collects the party again
 * and recounts every type, so no result is cached between calls.
 */
package com.tordetro.bondcraft;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

public final class BondTypeSynergyHelper {
    /**
     * Minimum number of eligible party members that must share a mob type before that type's
     * synergy turns on.
     */
    public static final int REQUIRED_TYPE_COUNT = 2;
    public static final double MACHINE_KB_RESISTANCE = 0.08D;
    public static final double SPIRIT_HEAL_MULTIPLIER = 1.08D;
    public static final double INSECT_DEBUFF_DURATION_MULTIPLIER = 1.15D;
    public static final double HOLY_DEBUFF_DURATION_MULTIPLIER = 0.85D;
    public static final double UNDEAD_POISON_DURATION_MULTIPLIER = 0.75D;
    public static final double DRAGON_ATTACK_KNOCKBACK = 0.15D;
    public static final double CURSED_DEBUFF_DURATION_MULTIPLIER = 1.15D;
    public static final double DEVIL_DAMAGE_MULTIPLIER = 1.08D;
    public static final double GOLEM_INCOMING_DAMAGE_MULTIPLIER = 0.95D;
    public static final double COSMIC_PASSIVE_INTERVAL_MULTIPLIER = 0.85D;
    public static final int HUMANOID_EXP_BONUS = 1;
    public static final double BEAST_MOVEMENT_SPEED = 0.02D;
    public static final double SLIME_INCOMING_KNOCKBACK_MULTIPLIER = 0.80D;
    public static final double ANCIENT_PASSIVE_AURA_RANGE_BONUS = 2.0D;

    private BondTypeSynergyHelper() {
    }

    public static EnumSet<BondTypeSynergy> getActiveTypeSynergies(class_3218 level, UUID ownerUuid) {
        EnumMap<BondMobType, Integer> counts = new EnumMap<>(BondMobType.class);

        // An ally with several mob types adds one to each of them. Two allies that are both UNDEAD
        // and BEAST therefore turn on both synergies at once.
        for (class_1309 ally : collectEligiblePartyMembers(level, ownerUuid)) {
            if (ally instanceof BondMobInfo mobInfo) {
                for (BondMobType type : mobInfo.bondcraft$getMobTypes()) {
                    counts.merge(type, 1, Integer::sum);
                }
            }
        }

        EnumSet<BondTypeSynergy> active = EnumSet.noneOf(BondTypeSynergy.class);
        for (BondTypeSynergy synergy : BondTypeSynergy.values()) {
            // Example: counts {UNDEAD=2, BEAST=1} turn on only the synergy whose mobType() is
            // UNDEAD. Types missing from the map count as zero.
            if (counts.getOrDefault(synergy.mobType(), 0) >= REQUIRED_TYPE_COUNT) {
                active.add(synergy);
            }
        }
        return active;
    }

    /**
     * Client-side counterpart that works from synced ally records. An empty list yields no
     * synergies.
     */
    public static EnumSet<BondTypeSynergy> getActiveTypeSynergiesFromClientAllies(List<BondManagerAllyData> allies) {
        EnumMap<BondMobType, Integer> counts = new EnumMap<>(BondMobType.class);

        for (BondManagerAllyData ally : allies) {
            // Applies the exclusions the synced data can express. Null entries, downed allies,
            // allies with a running recover timer and the nyan mob id never count toward a type.
            if (ally == null || ally.downed() || ally.recoverTimer() > 0 || "bondcraft:nyan".equals(ally.mobId())) {
                continue;
            }

            for (BondMobType type : ally.mobTypes()) {
                counts.merge(type, 1, Integer::sum);
            }
        }

        EnumSet<BondTypeSynergy> active = EnumSet.noneOf(BondTypeSynergy.class);
        for (BondTypeSynergy synergy : BondTypeSynergy.values()) {
            if (counts.getOrDefault(synergy.mobType(), 0) >= REQUIRED_TYPE_COUNT) {
                active.add(synergy);
            }
        }
        return active;
    }

    /**
     * Starts from every mob the owner has bonded and keeps only those that isEligiblePartyMember
     * accepts. The result comes from Stream.toList, so it cannot be modified.
     */
    public static List<class_1309> collectEligiblePartyMembers(class_3218 level, UUID ownerUuid) {
        return BondPartyManager.collectOwnedBondMobs(level, ownerUuid).stream()
                .filter(BondTypeSynergyHelper::isEligiblePartyMember)
                .toList();
    }

    /**
     * Eligible means all of these: non-null, passing method_5805, not a NyanEntity, an active
     * party entity, tamed with a non-null owner, not downed or recovering if it can be downed, and
     * exposing mob types through BondMobInfo.
     */
    public static boolean isEligiblePartyMember(class_1309 entity) {
        return entity != null
                && entity.method_5805()
                && !(entity instanceof NyanEntity)
                && BondPartyManager.isActivePartyEntity(entity)
                && entity instanceof BondTameable tameable
                && tameable.bondcraft$isTamed()
                && tameable.bondcraft$getOwnerUuid() != null
                && (!(entity instanceof BondDownable downable)
                || (!downable.bondcraft$isDowned() && !downable.bondcraft$isRecovering()))
                && entity instanceof BondMobInfo;
    }

    public static boolean hasSynergy(class_1309 entity, BondTypeSynergy synergy) {
        // The entity is dereferenced before the eligibility check, so callers must pass a non-null
        // entity. An ineligible member, such as a downed one, gets no bonus even when its party
        // has the synergy.
        if (synergy == null || !(entity.method_37908() instanceof class_3218 level) || !isEligiblePartyMember(entity)) {
            return false;
        }

        // Eligibility already required a non-null owner; this check rebinds the entity as
        // BondTameable for the owner lookup.
        if (!(entity instanceof BondTameable tameable) || tameable.bondcraft$getOwnerUuid() == null) {
            return false;
        }

        return getActiveTypeSynergies(level, tameable.bondcraft$getOwnerUuid()).contains(synergy);
    }

    public static int applyPassiveInterval(class_1309 entity, int baseTicks) {
        // Clamps the base to at least one tick, so a zero or negative base never gives a zero
        // interval.
        int interval = Math.max(1, baseTicks);
        if (entity != null && hasSynergy(entity, BondTypeSynergy.COSMIC)) {
            // Example: a base of 100 becomes round(85.0) = 85 and a base of 20 becomes 17. A base
            // of 1 rounds 0.85 to 1, which the clamp keeps.
            interval = Math.max(1, (int) Math.round(interval * COSMIC_PASSIVE_INTERVAL_MULTIPLIER));
        }
        return interval;
    }

    public static boolean isPassiveIntervalTick(class_1309 entity, int baseTicks) {
        int interval = applyPassiveInterval(entity, baseTicks);
        // An interval of one fires on every tick without touching the entity. Otherwise field_6012
        // must divide evenly by the interval, so a null entity only works when the interval is
        // one.
        return interval <= 1 || entity.field_6012 % interval == 0;
    }

    public static double applyPassiveAuraRange(class_1309 entity, double baseRange) {
        // A negative base range is clamped to zero before the Ancient bonus is added.
        double range = Math.max(0.0D, baseRange);
        if (entity != null && hasSynergy(entity, BondTypeSynergy.ANCIENT)) {
            range += ANCIENT_PASSIVE_AURA_RANGE_BONUS;
        }
        return range;
    }

    public static double applyPassiveAuraRangeSqr(class_1309 entity, double baseRangeSqr) {
        // Converts to a linear range first, so the bonus grows the radius and not the squared
        // value. Example: base 16 gives radius 4, Ancient makes it 6, and 36 is returned.
        double baseRange = Math.sqrt(Math.max(0.0D, baseRangeSqr));
        double range = applyPassiveAuraRange(entity, baseRange);
        return range * range;
    }

    public static int applyHumanoidExp(class_1309 ally, int amount) {
        // Needs both the party-wide Humanoid synergy and the ally itself having the Humanoid type.
        // Zero or negative amounts pass through unchanged.
        if (amount <= 0 || !hasSynergy(ally, BondTypeSynergy.HUMANOID) || !hasMobType(ally, BondMobType.HUMANOID)) {
            return amount;
        }
        return amount + HUMANOID_EXP_BONUS;
    }

    public static boolean hasMobType(class_1309 entity, BondMobType mobType) {
        return entity instanceof BondMobInfo mobInfo && mobInfo.bondcraft$getMobTypes().contains(mobType);
    }

    public static double applyIncomingKnockback(class_1309 target, double amount) {
        // Zero knockback skips the synergy lookup. Any other amount, negative included, is
        // multiplied by 0.8 under Slime. The target must be non-null because hasSynergy
        // dereferences it.
        if (amount == 0.0D) {
            return amount;
        }

        return hasSynergy(target, BondTypeSynergy.SLIME)
                ? amount * SLIME_INCOMING_KNOCKBACK_MULTIPLIER
                : amount;
    }

    public static float adjustDamage(class_1282 source, class_1309 target, float amount) {
        // Zero or negative amounts are returned as given and never scaled.
        if (amount <= 0.0F) {
            return amount;
        }

        // The Devil check is made on the attacker taken from the source. It only applies when that
        // attacker is itself an eligible bond mob whose party has the synergy.
        if (source != null
                && source.method_5529() instanceof class_1309 attacker
                && hasSynergy(attacker, BondTypeSynergy.DEVIL)) {
            amount *= (float) DEVIL_DAMAGE_MULTIPLIER;
        }

        // The Golem check is made on the target, and it stacks with Devil. Example: 10 damage
        // becomes about 10.8 and then about 10.26.
        if (target != null && hasSynergy(target, BondTypeSynergy.GOLEM)) {
            amount *= (float) GOLEM_INCOMING_DAMAGE_MULTIPLIER;
        }

        return amount;
    }

    public static float applyIncomingHeal(class_1309 target, float amount) {
        if (amount <= 0.0F) {
            return amount;
        }

        // The target must be non-null. Spirit raises a positive heal by 8 percent, so 5 becomes
        // about 5.4.
        return hasSynergy(target, BondTypeSynergy.SPIRIT) ? amount * (float) SPIRIT_HEAL_MULTIPLIER : amount;
    }

    public static class_1293 adjustOutgoingEffect(class_1297 source, class_1309 target, class_1293 effect) {
        // Only debuffs from living sources are adjusted. Non-living sources, null effects and
        // non-debuff effects are returned unchanged.
        if (!(source instanceof class_1309 livingSource)
                || effect == null
                || !BondStatusEffectHelper.isDebuff(effect.method_5579())) {
            return effect;
        }

        double multiplier = 1.0D;
        if (hasSynergy(livingSource, BondTypeSynergy.INSECT)) {
            multiplier *= INSECT_DEBUFF_DURATION_MULTIPLIER;
        }
        // The early return already guarantees a debuff, so Cursed lengthens every effect that
        // reaches this point, and it stacks with Insect. Example: 100 ticks becomes 115 with
        // Insect alone and round(132.25) = 132 with both.
        if (hasSynergy(livingSource, BondTypeSynergy.CURSED)
                && (BondStatusEffectHelper.isCurseLike(effect.method_5579())
                || BondStatusEffectHelper.isDebuff(effect.method_5579()))) {
            multiplier *= CURSED_DEBUFF_DURATION_MULTIPLIER;
        }

        // When no synergy applied, the same effect instance is returned instead of a copy.
        return Double.compare(multiplier, 1.0D) == 0
                ? effect
                : BondStatusEffectHelper.copyWithDuration(effect, (int) Math.round(effect.method_5584() * multiplier));
    }

    public static class_1293 adjustIncomingEffect(class_1309 target, class_1293 effect) {
        if (effect == null
                || !BondPartyManager.isActivePartyEntity(target)
                || !BondStatusEffectHelper.isDebuff(effect.method_5579())) {
            return effect;
        }

        double multiplier = 1.0D;
        if (hasSynergy(target, BondTypeSynergy.HOLY)) {
            multiplier *= HOLY_DEBUFF_DURATION_MULTIPLIER;
        }
        // Undead only shortens effects that BondStatusEffectHelper treats as poison-like or
        // weakness-like, and it stacks with Holy. Example: a 100-tick poison with both becomes
        // round(63.75) = 64.
        if (hasSynergy(target, BondTypeSynergy.UNDEAD) && (BondStatusEffectHelper.isPoisonLike(effect.method_5579())
                || BondStatusEffectHelper.isWeaknessLike(effect.method_5579()))) {
            multiplier *= UNDEAD_POISON_DURATION_MULTIPLIER;
        }
        if (target.method_37908() instanceof class_3218 serverLevel) {
            // Looks for any DominusVoldisEntity inside the target's box grown by 34 in every
            // direction whose protectsFromDebuffs accepts this target. One match is enough.
            boolean protectedByVoldis = !serverLevel.method_8390(
                            DominusVoldisEntity.class,
                            target.method_5829().method_1014(34.0D),
                            voldis -> voldis.protectsFromDebuffs(target))
                    .isEmpty();
            if (protectedByVoldis) {
                // A protecting Voldis stacks on top of the others. Example: the 0.6375 Holy and
                // Undead multiplier drops to 0.51, so 100 ticks become 51.
                multiplier *= 0.80D;
            }
        }

        return Double.compare(multiplier, 1.0D) == 0
                ? effect
                : BondStatusEffectHelper.copyWithDuration(effect, (int) Math.round(effect.method_5584() * multiplier));
    }

    /**
     * Membership check on an already computed synergy set. A null set counts as having no
     * synergies.
     */
    public static boolean hasAny(Set<BondTypeSynergy> active, BondTypeSynergy synergy) {
        return active != null && active.contains(synergy);
    }
}
