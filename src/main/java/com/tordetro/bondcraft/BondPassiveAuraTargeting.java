/*
 * Decides whether a passive aura from a source creature may affect a living target by passing the
 * target through an ordered chain of rejection checks set by a BondPassiveAuraTargetRules object,
 * ending in a species and tag filter. Public helper predicates for bonding, ownership, alliance,
 * enmity and downed state are reused inside that chain. A lineage key groups related entity types
 * by their registry path.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6862;

public final class BondPassiveAuraTargeting {
    private BondPassiveAuraTargeting() {
    }

    /**
     * Each failed check returns false at once, and a target passes only if it survives every check
     * and then the species filter. Players also go through canTargetPlayer, so an owner target
     * must satisfy both the player rules and the owner rules below.
     */
    public static boolean canTarget(class_1309 source, class_1309 target, BondPassiveAuraTargetRules rules) {
        if (source == null || target == null || rules == null) {
            return false;
        }

        if (!target.method_5805()) {
            return false;
        }

        if (rules.requiresBonded() && !isBonded(source)) {
            return false;
        }

        if (rules.requiresWild() && isBonded(source)) {
            return false;
        }

        if (rules.excludeSelf() && target == source) {
            return false;
        }

        // Only a mob source can satisfy this rule, and only when the target is that mob's current
        // attack target.
        if (rules.onlyTargetEntity() && (!(source instanceof class_1308 mob) || target != mob.method_5968())) {
            return false;
        }

        boolean targetIsPlayer = target instanceof class_1657;

        if (rules.onlyPlayers() && !targetIsPlayer) {
            return false;
        }

        if (targetIsPlayer && !canTargetPlayer(source, target, rules)) {
            return false;
        }

        // isOwner needs a player target, so with onlyOwner set every non-player target is rejected
        // here.
        if (rules.onlyOwner() && !isOwner(source, target)) {
            return false;
        }

        if (rules.excludeOwner() && isOwner(source, target)) {
            return false;
        }

        if (!rules.allowAllies() && isAlliedBondMob(source, target)) {
            return false;
        }

        if (rules.onlyAlliedBondMobs() && !isAlliedBondMob(source, target)) {
            return false;
        }

        if (rules.excludeAlliedBondMobs() && isAlliedBondMob(source, target)) {
            return false;
        }

        // Targets that do not implement BondTameable are not treated as wild and pass this check.
        if (rules.excludeWildMobs() && target instanceof BondTameable tameable && !tameable.bondcraft$isTamed()) {
            return false;
        }

        if (rules.excludeEnemies() && isEnemy(source, target)) {
            return false;
        }

        if (rules.excludeDowned() && isDowned(source, target)) {
            return false;
        }

        if (!rules.allowSameSpecies() && source.method_5864() == target.method_5864()) {
            return false;
        }

        // Lineage keys are compared instead of types, so two different types whose paths both
        // start with "lithragon_" count as the same lineage.
        if (!rules.allowSameLineage() && lineageKey(source.method_5864()).equals(lineageKey(target.method_5864()))) {
            return false;
        }

        return matchesTargetSpeciesRules(target, rules);
    }

    private static boolean matchesTargetSpeciesRules(class_1309 target, BondPassiveAuraTargetRules rules) {
        // With neither a species list nor a tag list set, every target passes; otherwise a match
        // in either list is enough.
        if (rules.targetSpecies().isEmpty() && rules.targetSpeciesTags().isEmpty()) {
            return true;
        }

        if (rules.targetSpecies().contains(target.method_5864())) {
            return true;
        }

        for (class_6862<class_1299<?>> tag : rules.targetSpeciesTags()) {
            if (target.method_5864().method_20210(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * excludePlayers overrides everything. Under onlyOwner, only the owner can pass, and only with
     * allowOwner. Otherwise any player needs allowPlayers, and the owner also needs allowOwner.
     */
    private static boolean canTargetPlayer(class_1309 source, class_1309 target, BondPassiveAuraTargetRules rules) {
        if (rules.excludePlayers()) {
            return false;
        }

        if (rules.onlyOwner()) {
            return rules.allowOwner() && isOwner(source, target);
        }

        if (isOwner(source, target) && !rules.allowOwner()) {
            return false;
        }

        return rules.allowPlayers();
    }

    public static boolean isBonded(class_1309 entity) {
        return entity instanceof BondTameable tameable && tameable.bondcraft$isTamed();
    }

    public static boolean isOwner(class_1309 source, class_1309 target) {
        if (target instanceof class_1657 player && source instanceof BondTameable tameable) {
            UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
            return ownerUuid != null && ownerUuid.equals(player.method_5667());
        }

        return false;
    }

    public static boolean isAlliedBondMob(class_1309 source, class_1309 target) {
        return source instanceof BondTameable sourceTameable
                && target instanceof BondTameable targetTameable
                && sourceTameable.bondcraft$hasSameOwner(targetTameable);
    }

    /**
     * Players are never downed here. A non-player counts as downed when BondDownedTargeting flags
     * it or its health is 0.5 or less. Failing that, on a server level, a source with an owner
     * looks up the target's reserved ally record for that owner and treats a "Down" flag or a
     * stored Health of 0 or less as downed.
     */
    public static boolean isDowned(class_1309 source, class_1309 target) {
        if (target instanceof class_1657) {
            return false;
        }

        if (BondDownedTargeting.isDownedTarget(target) || target.method_6032() <= 0.5F) {
            return true;
        }

        if (!(source instanceof BondTameable tameable) || tameable.bondcraft$getOwnerUuid() == null || !(target instanceof BondAllyIdentity allyIdentity)) {
            return false;
        }

        if (!(source.method_37908() instanceof class_3218 level)) {
            return false;
        }

        class_2487 allyTag = BondPartySavedData.get(level).getReservedAlly(tameable.bondcraft$getOwnerUuid(), allyIdentity.bondcraft$getOrCreateAllyId());
        return allyTag != null && (allyTag.method_10577("Down") || allyTag.method_10545("Health") && allyTag.method_10583("Health") <= 0.0F);
    }

    /**
     * True only for a target that is not the source, not the source's owner, and not sharing its
     * owner, where neither entity counts the other as a teammate.
     */
    public static boolean isEnemy(class_1309 source, class_1309 target) {
        return target != source
                && !(target instanceof class_1657 && isOwner(source, target))
                && !isAlliedBondMob(source, target)
                && !source.method_5722(target)
                && !target.method_5722(source);
    }

    /**
     * Only the path of the registry id is used, so the namespace is ignored. "sylphora_bloom"
     * folds into "sylphora", any "lithragon_" path folds into "lithragon", and every other path
     * stands for itself.
     */
    private static String lineageKey(class_1299<?> entityType) {
        class_2960 id = class_1299.method_5890(entityType);
        String path = id.method_12832();

        if (path.equals("sylphora_bloom")) {
            return "sylphora";
        }

        if (path.startsWith("lithragon_")) {
            return "lithragon";
        }

        return path;
    }
}
