/*
 * Stores each player's coin balance keyed by UUID as saved world data, written as an NBT list of
 * compound tags holding Player and Balance. get reaches the storage through the level's server
 * rather than through the level itself, so every level passed in resolves to the same instance
 * under DATA_NAME. Balances are clamped to zero or more on load, save, read and write, so a
 * negative value never survives.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;

public class BondCoinSavedData extends class_18 {
    private static final String DATA_NAME = "bondcraft_bond_coin_balance";
    private static final String BALANCES_KEY = "Balances";
    private static final String PLAYER_KEY = "Player";
    private static final String BALANCE_KEY = "Balance";

    /**
     * A HashMap, so the order of entries in the saved list is not fixed.
     */
    private final Map<UUID, Long> balances = new HashMap<>();

    public static BondCoinSavedData get(class_3218 level) {
        return level.method_8503().method_30002().method_17983().method_17924(BondCoinSavedData::load, BondCoinSavedData::new, DATA_NAME);
    }

    public static BondCoinSavedData load(class_2487 tag) {
        BondCoinSavedData data = new BondCoinSavedData();
        // 10 is the compound tag type id
        class_2499 balances = tag.method_10554(BALANCES_KEY, 10);
        // Entries without a Player UUID are skipped. A later entry for the same UUID overwrites an
        // earlier one.
        for (int i = 0; i < balances.size(); i++) {
            class_2487 balanceTag = balances.method_10602(i);
            if (balanceTag.method_25928(PLAYER_KEY)) {
                data.balances.put(balanceTag.method_25926(PLAYER_KEY), Math.max(0L, balanceTag.method_10537(BALANCE_KEY)));
            }
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 balances = new class_2499();
        for (Map.Entry<UUID, Long> entry : this.balances.entrySet()) {
            class_2487 balanceTag = new class_2487();
            balanceTag.method_25927(PLAYER_KEY, entry.getKey());
            balanceTag.method_10544(BALANCE_KEY, Math.max(0L, entry.getValue()));
            balances.add(balanceTag);
        }
        tag.method_10566(BALANCES_KEY, balances);
        return tag;
    }

    public long getBalance(UUID playerId) {
        // Players with no entry read as 0.
        return Math.max(0L, this.balances.getOrDefault(playerId, 0L));
    }

    public void setBalance(UUID playerId, long amount) {
        this.balances.put(playerId, Math.max(0L, amount));
        // method_80 is called after each change so the stored data is flagged as modified.
        this.method_80();
    }
}
