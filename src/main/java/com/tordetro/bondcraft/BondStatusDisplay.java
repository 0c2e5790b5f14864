/*
 * Builds and sends a status screen for a tamed Bond mob when its owner right-clicks it with an
 * empty main hand. tryShowStatus filters the interaction, and only on the server side does it
 * gather every displayed value into a BondStatusData and send it to that player as a packet. The
 * helpers read live entity state plus the player's BondPartySavedData, and work out whether an
 * evolution or a fusion could be requested right now. The fusion check can write back to the saved
 * data, because it saves each live party member's current state before reading it.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/**
 * 素手右クリックによる仲間ステータス画面表示。
 */
public final class BondStatusDisplay {
    /**
     * Channel id "bondcraft:bond_status_screen" under which the serialized BondStatusData is sent
     * to the client.
     */
    public static final class_2960 STATUS_SCREEN_PACKET_ID = new class_2960("bondcraft", "bond_status_screen");

    /**
     * Only static helpers here, so instances are never created.
     */
    private BondStatusDisplay() {
    }

    public static class_1269 tryShowStatus(class_1309 target, class_1657 player, class_1268 hand) {
        // Only a main-hand click without sneaking and with nothing held opens the screen; anything
        // else returns PASS so that other interactions can still handle the click.
        if (hand != class_1268.field_5808 || player.method_5715() || !player.method_6047().method_7960()) {
            return class_1269.field_5811;
        }

        // The mob must implement all three interfaces, since the status data reads taming, level
        // and class information from them.
        if (!(target instanceof BondTameable tameable)
                || !(target instanceof BondLevelEntity)
                || !(target instanceof BondMobInfo)) {
            return class_1269.field_5811;
        }

        // The owner UUID is null-checked before equals, so a tamed mob without a recorded owner is
        // passed over rather than throwing.
        if (!tameable.bondcraft$isTamed()
                || tameable.bondcraft$getOwnerUuid() == null
                || !tameable.bondcraft$getOwnerUuid().equals(player.method_5667())) {
            return class_1269.field_5811;
        }

        // Data is built and sent only on the logical server with a server player; the client-side
        // call falls through to the same result without sending anything.
        if (!target.method_37908().field_9236 && player instanceof class_3222 serverPlayer) {
            class_2540 buf = PacketByteBufs.create();
            createStatusData(target, serverPlayer).write(buf);
            ServerPlayNetworking.send(serverPlayer, STATUS_SCREEN_PACKET_ID, buf);
        }

        // success(isClient) yields SUCCESS on the client, which swings the hand, and CONSUME on
        // the server, so both sides treat the click as handled.
        return class_1269.method_29236(target.method_37908().field_9236);
    }

    /**
     * Collects every field shown on the screen; the ability and passive lines stay empty text when
     * the mob lacks the matching interface.
     */
    private static BondStatusData createStatusData(class_1309 target, class_3222 player) {
        BondEvolutionData evolutionData = getEvolutionData(target);
        FusionStatusDisplayData fusionData = getFusionStatusData(target, player);
        class_2561 passiveName = class_2561.method_43473();
        class_2561 passiveEffect = class_2561.method_43473();
        class_2561 wildAbilityContent = class_2561.method_43473();
        class_2561 bondAbilityContent = class_2561.method_43473();
        if (target instanceof BondInnateAbilityInfo abilityInfo) {
            wildAbilityContent = class_2561.method_43469("ui.bondcraft.stats.ability.wild",
                    class_2561.method_43471(abilityInfo.bondcraft$getWildAbilityEffectKey()));
            bondAbilityContent = class_2561.method_43469("ui.bondcraft.stats.ability.bond",
                    class_2561.method_43471(abilityInfo.bondcraft$getBondAbilityEffectKey()));
        }
        if (target instanceof BondPassiveInfo passiveInfo) {
            passiveName = class_2561.method_43469("ui.bondcraft.stats.passive",
                    class_2561.method_43471(passiveInfo.bondcraft$getPassiveNameKey()));
            passiveEffect = class_2561.method_43469("ui.bondcraft.stats.effect",
                    class_2561.method_43471(passiveInfo.bondcraft$getPassiveEffectKey()));
        }
        String customName = getSavedCustomName(target, player);
        // Prefers the custom name resolved from saved party data, with the entity type's
        // translated name as the base.
        class_2561 displayName = BondAllyNames.displayName(
                class_2561.method_43471(target.method_5864().method_5882()), customName);
        int rawExp = getRawExp(target);
        int savedExp = getSavedAllyDataExp(target, player);

        // The constructor is positional, so the argument order here has to match BondStatusData's
        // components exactly.
        return new BondStatusData(
                getAllyId(target),
                class_1299.method_5890(target.method_5864()).toString(),
                displayName,
                formatMobClass(target),
                formatMobTypes(target),
                formatLevel(target),
                formatExp(target),
                class_2561.method_43469("ui.bondcraft.stats.hp", formatOneDecimal(target.method_6032()),
                        formatOneDecimal(target.method_6063())),
                class_2561.method_43469("ui.bondcraft.stats.atk", formatOneDecimal(getAttributeValue(target, class_5134.field_23721))),
                class_2561.method_43469("ui.bondcraft.stats.def", formatOneDecimal(getAttributeValue(target, class_5134.field_23724))),
                class_2561.method_43469("ui.bondcraft.stats.speed", formatTwoDecimals(getAttributeValue(target, class_5134.field_23719))),
                class_2561.method_43469("ui.bondcraft.stats.kb_resist", formatTwoDecimals(getAttributeValue(target, class_5134.field_23718))),
                wildAbilityContent,
                bondAbilityContent,
                passiveName,
                passiveEffect,
                getRawLevel(target),
                rawExp,
                target.method_6032(),
                target.method_6063(),
                getHealthPercent(target),
                getExpPercent(target),
                isMaxLevel(target),
                target instanceof BondHealthBarEntity healthBar && healthBar.bondcraft$getHurtHighlightTicks() > 0,
                evolutionData != null,
                evolutionData != null && BondEvolutionRegistry.isTargetImplemented(evolutionData),
                canRequestEvolution(target, player, evolutionData),
                evolutionData == null ? 0 : evolutionData.requiredLevel(),
                evolutionData == null ? class_2561.method_43473() : class_2561.method_43471(evolutionData.targetNameKey()),
                getRequiredItemName(evolutionData),
                getEvolutionState(target, player, evolutionData),
                fusionData.hasFusion(),
                fusionData.requestEnabled(),
                fusionData.targetName(),
                fusionData.participantLines(),
                fusionData.state(),
                customName);
    }

    /**
     * Returns the fusion section for the target as the primary mob of a fusion recipe, marking
     * requestEnabled only when the target and every ingredient qualify.
     */
    private static FusionStatusDisplayData getFusionStatusData(class_1309 target, class_3222 player) {
        FusionEvolutionRecipe recipe = FusionEvolutionRegistry.getForPrimary(
                class_1299.method_5890(target.method_5864()));
        // A mob type that isn't the primary of any recipe gets the empty record, so the screen
        // shows no fusion section.
        if (recipe == null) {
            return FusionStatusDisplayData.empty();
        }

        BondPartySavedData savedData = BondPartySavedData.get(player.method_51469());
        UUID targetAllyId = getAllyId(target);
        // The target counts as in the party when its ally id appears among the owner's party slot
        // ids.
        UUID[] partySlots = savedData.getPartySlots(player.method_5667());
        boolean inParty = false;
        for (UUID partySlot : partySlots) {
            if (targetAllyId.equals(partySlot)) {
                inParty = true;
                break;
            }
        }

        List<class_2561> lines = new ArrayList<>();
        // ready starts true only when the target is in the party and the player is out of combat;
        // any failed requirement below clears it and nothing sets it back.
        boolean ready = inParty && !BondPartyCombatManager.isInCombat(player);
        Set<UUID> used = new HashSet<>();
        // Seeding the target's id keeps the primary mob from also being counted as one of its own
        // ingredients.
        used.add(targetAllyId);

        int primaryLevel = getRawLevel(target);
        // Example: with a required level of 20, a level 25 target that is downed or recovering
        // still gets a cross.
        boolean primaryOk = primaryLevel >= recipe.primaryRequiredLevel() && !isFusionStateBlocked(target);
        if (!primaryOk) {
            ready = false;
        }
        lines.add(class_2561.method_43469("ui.bondcraft.fusion.requirement_line",
                class_2561.method_43471(class_156.method_646("entity", recipe.primaryMobId())),
                primaryLevel,
                recipe.primaryRequiredLevel(),
                class_2561.method_43471(primaryOk ? "ui.bondcraft.check" : "ui.bondcraft.cross")));

        boolean favoriteBlocked = false;
        // The ingredient id list and the required level list are read by the same index, so they
        // must be the same length.
        for (int i = 0; i < recipe.ingredientMobIds().size(); i++) {
            class_2960 ingredientId = recipe.ingredientMobIds().get(i);
            int requiredLevel = recipe.ingredientRequiredLevels().get(i);
            IngredientStatus ingredient = findFusionIngredientStatus(player, savedData, partySlots, ingredientId, used);
            // An ingredient passes only if it is found, meets its level, isn't marked favorite and
            // isn't downed or recovering.
            boolean ok = ingredient.found() && ingredient.level() >= requiredLevel && !ingredient.favorite() && !ingredient.stateBlocked();
            if (!ok) {
                ready = false;
            }
            if (ingredient.favorite()) {
                favoriteBlocked = true;
            }
            // Claiming the ally even when it fails means a recipe with two ingredients of the same
            // type needs two distinct party members; the second lookup skips the first.
            if (ingredient.allyId() != null) {
                used.add(ingredient.allyId());
            }
            // A found ingredient shows its current and required level with a check or a cross, and
            // a missing one shows a missing line with a cross.
            lines.add(ingredient.found()
                    ? class_2561.method_43469("ui.bondcraft.fusion.requirement_line",
                    class_2561.method_43471(class_156.method_646("entity", ingredientId)),
                    ingredient.level(),
                    requiredLevel,
                    class_2561.method_43471(ok ? "ui.bondcraft.check" : "ui.bondcraft.cross"))
                    : class_2561.method_43469("ui.bondcraft.fusion.missing_line",
                    class_2561.method_43471(class_156.method_646("entity", ingredientId)),
                    class_2561.method_43471("ui.bondcraft.cross")));
        }

        // The message follows a fixed priority: combat, then a favorite ingredient, then not in
        // the party, then any other failure, else available.
        class_2561 state = class_2561.method_43471("ui.bondcraft.fusion.available");
        if (BondPartyCombatManager.isInCombat(player)) {
            state = class_2561.method_43471("ui.bondcraft.fusion.combat");
        } else if (favoriteBlocked) {
            state = class_2561.method_43471("ui.bondcraft.fusion.material_favorite");
        } else if (!inParty) {
            state = class_2561.method_43471("ui.bondcraft.fusion.party_note");
        } else if (!ready) {
            state = class_2561.method_43471("ui.bondcraft.evolution.unavailable");
        }
        return new FusionStatusDisplayData(true, ready, class_2561.method_43471(recipe.resultNameKey()), lines, state);
    }

    /**
     * Scans the party slots in order and returns the first unused ally whose stored entity type
     * matches mobId, whatever its level; a not-found result with level 0 comes back if none match.
     */
    private static IngredientStatus findFusionIngredientStatus(class_3222 player,
            BondPartySavedData savedData,
            UUID[] partySlots,
            class_2960 mobId,
            Set<UUID> used) {
        for (UUID allyId : partySlots) {
            // Empty slots are null, and allies already claimed by the target or by earlier
            // ingredients are skipped.
            if (allyId == null || used.contains(allyId)) {
                continue;
            }
            class_2487 allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
            // When the ally is loaded in the world, its current state is saved to the party data
            // first and then read again, so the level and flags below reflect the live mob rather
            // than an older snapshot.
            class_1309 entity = findOwnedAlly(player, allyId);
            if (entity != null) {
                savedData.saveReservedAlly(player.method_5667(), entity, "fusion_status");
                allyTag = savedData.getReservedAlly(player.method_51469(), player.method_5667(), allyId);
            }
            if (allyTag != null && mobId.toString().equals(BondMobNames.getEntityTypeId(allyTag))) {
                // A stored tag without a Level entry counts as level 1.
                int level = allyTag.method_10545("Level") ? allyTag.method_10550("Level") : 1;
                // Blocked if the stored tag has the Down flag or a positive RecoverTimer, or if
                // the loaded entity itself is downed, recovering or cooling down.
                boolean stateBlocked = allyTag.method_10577("Down")
                        || (allyTag.method_10545("RecoverTimer") && allyTag.method_10550("RecoverTimer") > 0)
                        || (entity != null && isFusionStateBlocked(entity));
                return new IngredientStatus(allyId, true, level, allyTag.method_10577("Favorite"), stateBlocked);
            }
        }
        return new IngredientStatus(null, false, 0, false, false);
    }

    /**
     * Finds the player's loaded Bond mob whose ally id equals allyId, or returns null when it
     * isn't loaded.
     */
    private static class_1309 findOwnedAlly(class_3222 player, UUID allyId) {
        for (class_1309 ally : BondPartyManager.collectOwnedBondMobs(player.method_51469(), player.method_5667())) {
            // Uses the same id rule as getAllyId, so ids from party slots and from live entities
            // compare consistently.
            UUID currentAllyId = ally instanceof BondAllyIdentity identity
                    ? identity.bondcraft$getOrCreateAllyId()
                    : ally.method_5667();
            if (allyId.equals(currentAllyId)) {
                return ally;
            }
        }
        return null;
    }

    /**
     * True while the mob is downed or recovering, or while its combat re-enable cooldown is
     * running.
     */
    private static boolean isFusionStateBlocked(class_1309 entity) {
        return entity instanceof BondDownable downable && (downable.bondcraft$isDowned() || downable.bondcraft$isRecovering())
                || BondDownedTargeting.isCombatReenableCoolingDown(entity);
    }

    /**
     * A reserved party tag takes precedence for the custom name; the entity's own name is used
     * only when no tag is stored for this ally.
     */
    private static String getSavedCustomName(class_1309 target, class_3222 player) {
        class_2487 allyTag = BondPartySavedData.get(player.method_51469()).getReservedAlly(player.method_51469(), player.method_5667(), getAllyId(target));
        return allyTag == null ? BondAllyNames.getCustomName(target) : BondAllyNames.getCustomName(allyTag);
    }

    /**
     * Uses the persistent ally id when the mob has one, creating it if needed, and otherwise falls
     * back to the entity UUID.
     */
    private static UUID getAllyId(class_1309 target) {
        return target instanceof BondAllyIdentity identity
                ? identity.bondcraft$getOrCreateAllyId()
                : target.method_5667();
    }

    private static BondEvolutionData getEvolutionData(class_1309 target) {
        return BondEvolutionRegistry.get(class_1299.method_5890(target.method_5864()));
    }

    /**
     * Mirrors the checks in getEvolutionState: level reached, target implemented, item held and
     * not downed.
     */
    private static boolean canRequestEvolution(class_1309 target, class_3222 player, BondEvolutionData evolutionData) {
        return evolutionData != null
                && getRawLevel(target) >= evolutionData.requiredLevel()
                && BondEvolutionRegistry.isTargetImplemented(evolutionData)
                && hasRequiredItem(player, evolutionData)
                && !(target instanceof BondDownable downable && downable.bondcraft$isDowned());
    }

    /**
     * Picks exactly one message by priority: level first, then downed, then missing target, then
     * missing item; a mob with no evolution gets empty text.
     */
    private static class_2561 getEvolutionState(class_1309 target, class_3222 player, BondEvolutionData evolutionData) {
        String state = "none";
        class_2561 component = class_2561.method_43473();
        if (evolutionData != null) {
            if (getRawLevel(target) < evolutionData.requiredLevel()) {
                state = "level_required";
                component = class_2561.method_43469("ui.bondcraft.manager.evolution.level_required", evolutionData.requiredLevel());
            } else if (target instanceof BondDownable downable && downable.bondcraft$isDowned()) {
                state = "downed";
                component = class_2561.method_43471("message.bondcraft.evolution.downed");
            } else if (!BondEvolutionRegistry.isTargetImplemented(evolutionData)) {
                state = "target_missing";
                component = class_2561.method_43471("ui.bondcraft.manager.evolution.target_missing");
            } else if (!hasRequiredItem(player, evolutionData)) {
                state = "missing_item";
                component = class_2561.method_43471("ui.bondcraft.evolution.unavailable");
            } else {
                state = "ready";
                component = class_2561.method_43471("ui.bondcraft.evolution.available");
            }
        }
        return component;
    }

    /**
     * A recipe without a required item always counts as satisfied.
     */
    private static boolean hasRequiredItem(class_3222 player, BondEvolutionData evolutionData) {
        if (evolutionData == null || evolutionData.requiredItemId() == null) {
            return true;
        }
        class_1792 requiredItem = class_7923.field_41178.method_10223(evolutionData.requiredItemId());
        // Only the main inventory slots and the offhand are searched; one matching stack of any
        // count is enough.
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(requiredItem)) {
                return true;
            }
        }
        for (class_1799 stack : player.method_31548().field_7544) {
            if (stack.method_31574(requiredItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to a translated "none" label when there is no evolution or it needs no item.
     */
    private static class_2561 getRequiredItemName(BondEvolutionData evolutionData) {
        if (evolutionData == null || evolutionData.requiredItemId() == null) {
            return class_2561.method_43471("ui.bondcraft.none");
        }
        class_1792 requiredItem = class_7923.field_41178.method_10223(evolutionData.requiredItemId());
        return requiredItem.method_7848();
    }

    private static class_2561 formatMobClass(class_1309 target) {
        if (target instanceof BondMobInfo mobInfo) {
            return class_2561.method_43469("ui.bondcraft.stats.class",
                    class_2561.method_43471(mobInfo.bondcraft$getMobClass().getTranslationKey()));
        }
        return class_2561.method_43471("ui.bondcraft.stats.class_unknown");
    }

    /**
     * Joins the translated type names with ", ", for example two types give "A, B"; an empty type
     * list leaves the type line with empty text.
     */
    private static class_2561 formatMobTypes(class_1309 target) {
        if (target instanceof BondMobInfo mobInfo) {
            class_5250 types = class_2561.method_43473();
            boolean first = true;
            for (BondMobType mobType : mobInfo.bondcraft$getMobTypes()) {
                if (!first) {
                    types.method_27693(", ");
                }
                types.method_10852(class_2561.method_43471(mobType.getTranslationKey()));
                first = false;
            }
            return class_2561.method_43469("ui.bondcraft.stats.type", types);
        }
        return class_2561.method_43471("ui.bondcraft.stats.type_unknown");
    }

    /**
     * At or above the max level, the max label replaces the "level / max" numbers.
     */
    private static class_2561 formatLevel(class_1309 target) {
        if (target instanceof BondLevelEntity levelEntity) {
            if (levelEntity.bondcraft$getLevel() >= levelEntity.bondcraft$getMaxLevel()) {
                return class_2561.method_43471("ui.bondcraft.stats.level_max");
            }
            return class_2561.method_43469("ui.bondcraft.stats.level", levelEntity.bondcraft$getLevel(),
                    levelEntity.bondcraft$getMaxLevel());
        }
        return class_2561.method_43471("ui.bondcraft.stats.level_unknown");
    }

    /**
     * Shares the max-level rule with formatLevel, so a maxed mob shows the max label instead of
     * exp toward the next level.
     */
    private static class_2561 formatExp(class_1309 target) {
        if (target instanceof BondLevelEntity levelEntity) {
            if (levelEntity.bondcraft$getLevel() >= levelEntity.bondcraft$getMaxLevel()) {
                return class_2561.method_43471("ui.bondcraft.stats.exp_max");
            }
            return class_2561.method_43469("ui.bondcraft.stats.exp", levelEntity.bondcraft$getExp(),
                    levelEntity.bondcraft$getRequiredExp());
        }
        return class_2561.method_43471("ui.bondcraft.stats.exp_unknown");
    }

    /**
     * An attribute the mob doesn't have reads as 0.0 rather than failing.
     */
    private static double getAttributeValue(class_1309 target, class_1320 attribute) {
        class_1324 instance = target.method_5996(attribute);
        return instance == null ? 0.0D : instance.method_6194();
    }

    /**
     * A non-positive max health gives 0 so the division can't blow up; otherwise the ratio is
     * clamped, for example 15 of 20 gives 0.75.
     */
    private static float getHealthPercent(class_1309 target) {
        if (target.method_6063() <= 0.0F) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, target.method_6032() / target.method_6063()));
    }

    /**
     * A maxed mob or one without levels shows a full bar; for example 30 exp of 120 required gives
     * 0.25, and a non-positive requirement gives 0.
     */
    private static float getExpPercent(class_1309 target) {
        if (!(target instanceof BondLevelEntity levelEntity) || levelEntity.bondcraft$getLevel() >= levelEntity.bondcraft$getMaxLevel()) {
            return 1.0F;
        }

        int requiredExp = levelEntity.bondcraft$getRequiredExp();
        if (requiredExp <= 0) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, levelEntity.bondcraft$getExp() / (float) requiredExp));
    }

    private static boolean isMaxLevel(class_1309 target) {
        return target instanceof BondLevelEntity levelEntity
                && levelEntity.bondcraft$getLevel() >= levelEntity.bondcraft$getMaxLevel();
    }

    /**
     * Mobs without the level interface default to level 1 with 0 exp, the same level default used
     * for saved tags that lack a Level entry.
     */
    private static int getRawLevel(class_1309 target) {
        return target instanceof BondLevelEntity levelEntity ? levelEntity.bondcraft$getLevel() : 1;
    }

    private static int getRawExp(class_1309 target) {
        return target instanceof BondLevelEntity levelEntity ? levelEntity.bondcraft$getExp() : 0;
    }

    /**
     * Reads Exp from the reserved party tag for this ally, giving 0 when there is no tag or no Exp
     * entry.
     */
    private static int getSavedAllyDataExp(class_1309 target, class_3222 player) {
        class_2487 allyTag = BondPartySavedData.get(player.method_51469()).getReservedAlly(player.method_51469(), player.method_5667(), getAllyId(target));
        if (allyTag != null && allyTag.method_10545("Exp")) {
            return allyTag.method_10550("Exp");
        }
        return 0;
    }

    /**
     * Locale.ROOT keeps "." as the decimal mark on every server locale; for example 7.25 is
     * written as "7.3" here.
     */
    private static String formatOneDecimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String formatTwoDecimals(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Lookup result for one fusion ingredient; a not-found result carries a null allyId and level
     * 0.
     */
    private record IngredientStatus(UUID allyId, boolean found, int level, boolean favorite, boolean stateBlocked) {}

    private record FusionStatusDisplayData(
            boolean hasFusion,
            boolean requestEnabled,
            class_2561 targetName,
            List<class_2561> participantLines,
            class_2561 state) {
        /**
         * Used when the mob is not the primary of any recipe: hasFusion is false and the lines and
         * texts are empty.
         */
        static FusionStatusDisplayData empty() {
            return new FusionStatusDisplayData(false, false, class_2561.method_43473(), List.of(), class_2561.method_43473());
        }
    }
}
