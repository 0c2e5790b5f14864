/*
 * Gathers what the target panel shows for one living entity: its display name, its health and max
 * health, and a list of status entries. A sacred mark entry, read from the client-side stack map,
 * comes first when present. The entity's active effects follow, sorted by their translation key,
 * and each gets an icon, a stack count and a color through fromMobEffect, getIcon and getColor.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_4081;

public record TargetStatusDisplayData(class_2561 name, int health, int maxHealth, List<StatusEffectDisplayEntry> effects) {
    public static TargetStatusDisplayData create(class_1309 target) {
        List<StatusEffectDisplayEntry> entries = new ArrayList<>();

        // TargetInfoClientState already returns 0 for marks that are unknown or expired, so no
        // entry is added for them.
        int sacredMarkStacks = TargetInfoClientState.getSacredMarkStacks(target.method_5628());
        if (sacredMarkStacks > 0) {
            entries.add(new StatusEffectDisplayEntry(
                    "✦",
                    sacredMarkStacks,
                    0xFFFFE56A,
                    class_2561.method_43471("ability.bondcraft.praying_one_seraphim.sacred_mark.name")));
        }

        target.method_6026().stream()
                .sorted(Comparator.comparing(effect -> effect.method_5579().method_5567()))
                .forEach(effect -> entries.add(fromMobEffect(effect)));

        return new TargetStatusDisplayData(
                BondMobNames.displayName(target),
                Math.max(0, Math.round(target.method_6032())),
                Math.max(0, Math.round(target.method_6063())),
                entries);
    }

    private static StatusEffectDisplayEntry fromMobEffect(class_1293 instance) {
        class_1291 effect = instance.method_5579();
        // Amplifier 0 gives no count because level one needs none; amplifier 2 shows as 3.
        Integer stackCount = instance.method_5578() <= 0 ? null : instance.method_5578() + 1;
        return new StatusEffectDisplayEntry(
                getIcon(effect),
                stackCount,
                getColor(effect),
                class_2561.method_43471(effect.method_5567()));
    }

    /**
     * Compares the effect by identity against specific constants in order, and the first match
     * wins. Unmatched effects fall back by category: ◆ when the category is field_18271, ◇
     * otherwise.
     */
    private static String getIcon(class_1291 effect) {
        if (effect == ModEffects.CORRUPTION) {
            return "◆";
        }
        if (effect == class_1294.field_5899 || effect == class_1294.field_5920) {
            return "☠";
        }
        if (effect == class_1294.field_5911 || effect == class_1294.field_5901) {
            return "▼";
        }
        if (effect == class_1294.field_5909) {
            return "⌁";
        }
        if (effect == class_1294.field_5919 || effect == class_1294.field_38092 || effect == class_1294.field_5916) {
            return "◌";
        }
        if (effect == class_1294.field_5907 || effect == class_1294.field_5898) {
            return "🛡";
        }
        if (effect == class_1294.field_5910) {
            return "⚔";
        }
        if (effect == class_1294.field_5924 || effect == class_1294.field_5915) {
            return "✚";
        }
        if (effect == class_1294.field_5904) {
            return "↟";
        }
        if (effect == class_1294.field_5918) {
            return "🔥";
        }
        if (effect == class_1294.field_16595 || effect == class_1294.field_5908) {
            return "☾";
        }
        return effect.method_18792() == class_4081.field_18271 ? "◆" : "◇";
    }

    /**
     * Follows getIcon's groups with two differences: field_5909 shares the field_5911 color, and
     * field_16595 and field_5908, which have their own icon, use the category fallback color.
     */
    private static int getColor(class_1291 effect) {
        if (effect == ModEffects.CORRUPTION) {
            return 0xFF9B4DDB;
        }
        if (effect == class_1294.field_5899 || effect == class_1294.field_5920) {
            return 0xFF9DE06C;
        }
        if (effect == class_1294.field_5911 || effect == class_1294.field_5901 || effect == class_1294.field_5909) {
            return 0xFFB7B7D8;
        }
        if (effect == class_1294.field_5919 || effect == class_1294.field_38092 || effect == class_1294.field_5916) {
            return 0xFFD8B6FF;
        }
        if (effect == class_1294.field_5907 || effect == class_1294.field_5898) {
            return 0xFF8FD4FF;
        }
        if (effect == class_1294.field_5910) {
            return 0xFFFF9A72;
        }
        if (effect == class_1294.field_5924 || effect == class_1294.field_5915) {
            return 0xFF80FF9C;
        }
        if (effect == class_1294.field_5904) {
            return 0xFF9EEBFF;
        }
        if (effect == class_1294.field_5918) {
            return 0xFFFFC76A;
        }
        return effect.method_18792() == class_4081.field_18271 ? 0xFFA7E7B1 : 0xFFE8A0A0;
    }
}
