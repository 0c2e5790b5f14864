/*
 * Applies the tick-driven part of type synergies to each online player's bonded party. It runs at
 * the end of every server world tick but only acts when game time is a multiple of 40 (attribute
 * refresh) or 100 (Plant healing); both run on multiples of 200. The attribute refresh recomputes
 * active synergies through BondTypeSynergyHelper and rewrites fixed-id additive modifiers on each
 * owned bond mob. Plant healing heals eligible, injured allies and syncs their health.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public final class BondTypeSynergyManager {
    /**
     * Ticks between attribute refreshes. A synergy gained or lost shows up in stats within this
     * many ticks.
     */
    private static final int ATTRIBUTE_REFRESH_TICKS = 40;
    private static final int PLANT_HEAL_TICKS = 100;
    private static final float PLANT_HEAL_AMOUNT = 1.0F;

    /**
     * Fixed modifier ids let each refresh find and replace exactly the modifier it added the
     * previous time.
     */
    private static final UUID MACHINE_KB_RESISTANCE_ID = UUID.fromString("d5f7f903-c0f9-465f-894f-fb22544b5a01");
    private static final UUID DEVIL_ATTACK_ID = UUID.fromString("947e78f8-1485-4ad9-a95b-c1fef3f1cb72");
    private static final UUID GOLEM_ARMOR_ID = UUID.fromString("8ea31db2-20e4-4022-adc6-d5750692a00a");
    private static final UUID DRAGON_ATTACK_KNOCKBACK_ID = UUID.fromString("6faf62f9-b098-4564-85f2-f0fc0bf078bc");
    private static final UUID BEAST_MOVEMENT_SPEED_ID = UUID.fromString("8a1f3f1e-24d8-45d2-9440-bf5d7bdf97df");
    private static final Map<UUID, EnumSet<BondTypeSynergy>> LAST_LOGGED_SYNERGIES = new HashMap<>();

    private BondTypeSynergyManager() {
    }

    public static void register() {
        // Must run once during setup; each extra registration would run tick again on every world
        // tick.
        ServerTickEvents.END_WORLD_TICK.register(BondTypeSynergyManager::tick);
    }

    private static void tick(class_3218 level) {
        long gameTime = level.method_8510();
        // Skips the player loop on ticks that are neither refresh nor heal ticks.
        if (gameTime % ATTRIBUTE_REFRESH_TICKS != 0L && gameTime % PLANT_HEAL_TICKS != 0L) {
            return;
        }

        // Loops over every player on the server, not only those in this world, and passes this
        // world to the helpers.
        for (class_3222 player : level.method_8503().method_3760().method_14571()) {
            if (gameTime % ATTRIBUTE_REFRESH_TICKS == 0L) {
                applyAttributes(level, player.method_5667());
            }
            if (gameTime % PLANT_HEAL_TICKS == 0L) {
                tickPlantHeal(level, player.method_5667());
            }
        }
    }

    private static void applyAttributes(class_3218 level, UUID ownerUuid) {
        EnumSet<BondTypeSynergy> active = BondTypeSynergyHelper.getActiveTypeSynergies(level, ownerUuid);
        logActiveSynergies(ownerUuid, active);
        // Walks every owned bond mob, not just eligible ones. A mob that became downed, recovering
        // or otherwise ineligible therefore gets zero amounts, which removes its bonuses.
        List<class_1309> allies = BondPartyManager.collectOwnedBondMobs(level, ownerUuid);

        for (class_1309 ally : allies) {
            boolean eligible = BondTypeSynergyHelper.isEligiblePartyMember(ally);
            setModifier(ally, class_5134.field_23718, MACHINE_KB_RESISTANCE_ID,
                    "bondcraft_machine_synergy", eligible && active.contains(BondTypeSynergy.MACHINE)
                            ? BondTypeSynergyHelper.MACHINE_KB_RESISTANCE
                            : 0.0D);
            // Devil and Golem are always written as zero, which only removes these ids. Their
            // effects come from BondTypeSynergyHelper.adjustDamage instead.
            setModifier(ally, class_5134.field_23721, DEVIL_ATTACK_ID,
                    "bondcraft_devil_synergy", 0.0D);
            setModifier(ally, class_5134.field_23724, GOLEM_ARMOR_ID,
                    "bondcraft_golem_synergy", 0.0D);
            setModifier(ally, class_5134.field_23722, DRAGON_ATTACK_KNOCKBACK_ID,
                    "bondcraft_dragon_synergy", eligible && active.contains(BondTypeSynergy.DRAGON)
                            ? BondTypeSynergyHelper.DRAGON_ATTACK_KNOCKBACK
                            : 0.0D);
            setModifier(ally, class_5134.field_23719, BEAST_MOVEMENT_SPEED_ID,
                    "bondcraft_beast_synergy", eligible && active.contains(BondTypeSynergy.BEAST)
                            ? BondTypeSynergyHelper.BEAST_MOVEMENT_SPEED
                            : 0.0D);
        }
    }

    private static void tickPlantHeal(class_3218 level, UUID ownerUuid) {
        EnumSet<BondTypeSynergy> active = BondTypeSynergyHelper.getActiveTypeSynergies(level, ownerUuid);
        if (!active.contains(BondTypeSynergy.PLANT)) {
            return;
        }

        for (class_1309 ally : BondTypeSynergyHelper.collectEligiblePartyMembers(level, ownerUuid)) {
            // Skips allies whose health is zero or below and those already at full health, so the
            // heal and sync only run when health can actually rise.
            if (ally.method_6032() <= 0.0F || ally.method_6032() >= ally.method_6063()) {
                continue;
            }

            ally.method_6025(PLANT_HEAL_AMOUNT);
            // Sends the changed health through party sync, tagged with this reason string.
            BondPartyManager.syncAllyHealth(ally, "plant_synergy");
        }
    }

    private static void setModifier(
            class_1309 entity,
            class_1320 attribute,
            UUID id,
            String name,
            double amount
    ) {
        // An entity without this attribute returns null and is left alone.
        class_1324 instance = entity.method_5996(attribute);
        if (instance == null) {
            return;
        }

        // Removes the last modifier with this id first, so a changed amount replaces the old one
        // instead of stacking, and the id is never added twice.
        if (instance.method_6199(id) != null) {
            instance.method_6200(id);
        }
        // Zero means off: the id stays removed. Example: while Beast is active each refresh
        // re-adds +0.02 as an additive modifier, and once it ends the next refresh leaves nothing.
        if (amount != 0.0D) {
            instance.method_26835(new class_1322(id, name, amount, class_1322.class_1323.field_6328));
        }
    }

    private static void logActiveSynergies(UUID ownerUuid, EnumSet<BondTypeSynergy> active) {
    }

    private static String describe(BondTypeSynergy synergy) {
        return switch (synergy) {
            case MACHINE -> "Machine active -> Party KB +0.08";
            case SPIRIT -> "Spirit active -> Party Heal +8%";
            case INSECT -> "Insect active -> Party Debuff duration +15%";
            case PLANT -> "Plant active -> Party natural heal +1HP/5s";
            case DEVIL -> "Devil active -> Party outgoing damage +8%";
            case HOLY -> "Holy active -> Party Debuff duration -15%";
            case UNDEAD -> "Undead active -> Party Poison/Wither duration -25%";
            case DRAGON -> "Dragon active -> Party attack KB +0.15";
            case COSMIC -> "Cosmic active -> Party Passive/Aura interval -15%";
            case CURSED -> "Cursed active -> Party Curse/Debuff duration +15%";
            case GOLEM -> "Golem active -> Party final damage taken -5%";
            case HUMANOID -> "Humanoid active -> Party EXP +1";
            case BEAST -> "Beast active -> Party movement speed +0.02";
            case SLIME -> "Slime active -> Party incoming knockback -20%";
            case ANCIENT -> "Ancient active -> Party Passive/Aura range +2";
        };
    }
}
