/*
 * Fixed catalogue of the Nyan shop: each entry pairs a string id with an item, a stack count and a
 * coin price. The screen walks ENTRIES in list order to lay out its rows, and byId maps the id
 * carried by a buy request back to its entry.
 */
package com.tordetro.bondcraft;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

public record NyanShopEntry(String id, class_1792 item, int count, long price) {
    public static final List<NyanShopEntry> ENTRIES = List.of(
            new NyanShopEntry("apple", class_1802.field_8279, 2, 4L),
            new NyanShopEntry("bread", class_1802.field_8229, 2, 6L),
            new NyanShopEntry("torch", class_1802.field_8810, 8, 10L),
            new NyanShopEntry("glass_bottle", class_1802.field_8469, 6, 12L),
            new NyanShopEntry("string", class_1802.field_8276, 4, 12L),
            new NyanShopEntry("wheat_seeds", class_1802.field_8317, 8, 4L)
    );

    public class_2561 displayName() {
        return this.item.method_7848();
    }

    /**
     * Linear scan over ENTRIES. An unknown id, or a null id since equals(null) is false, yields
     * null, so callers must check the result.
     */
    public static NyanShopEntry byId(String id) {
        for (NyanShopEntry entry : ENTRIES) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }
}
