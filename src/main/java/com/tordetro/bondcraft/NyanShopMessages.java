/*
 * Sends flavour dialogue to a player by picking one translation key at random from a fixed pool
 * for each situation: a purchase succeeding, too few coins, or the shop closing. The draw uses the
 * player's own random source. Unlike the other two, the closing line is only sent on some calls.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public final class NyanShopMessages {
    private static final String[] BUY_SUCCESS_KEYS = {
            "dialogue.bondcraft.nyan.buy_success.1",
            "dialogue.bondcraft.nyan.buy_success.2",
            "dialogue.bondcraft.nyan.buy_success.3",
            "dialogue.bondcraft.nyan.buy_success.4",
            "dialogue.bondcraft.nyan.buy_success.5",
            "dialogue.bondcraft.nyan.buy_success.6"
    };

    private static final String[] NOT_ENOUGH_KEYS = {
            "dialogue.bondcraft.nyan.not_enough.1",
            "dialogue.bondcraft.nyan.not_enough.2",
            "dialogue.bondcraft.nyan.not_enough.3",
            "dialogue.bondcraft.nyan.not_enough.4",
            "dialogue.bondcraft.nyan.not_enough.5"
    };

    private static final String[] CLOSE_KEYS = {
            "dialogue.bondcraft.nyan.close.1",
            "dialogue.bondcraft.nyan.close.2",
            "dialogue.bondcraft.nyan.close.3"
    };

    /**
     * maybeSendClose speaks only when nextInt(4) returns 0, so about one close in four gets a
     * line.
     */
    private static final int CLOSE_MESSAGE_CHANCE = 4;

    private NyanShopMessages() {
    }

    public static void sendBuySuccess(class_3222 player) {
        sendRandom(player, BUY_SUCCESS_KEYS);
    }

    public static void sendNotEnough(class_3222 player) {
        sendRandom(player, NOT_ENOUGH_KEYS);
    }

    public static void maybeSendClose(class_3222 player) {
        class_5819 random = player.method_6051();
        if (random.method_43048(CLOSE_MESSAGE_CHANCE) == 0) {
            sendRandom(player, CLOSE_KEYS);
        }
    }

    /**
     * Picks an index uniformly in [0, keys.length) and sends that key as a translatable message.
     * The empty check keeps a zero bound from ever reaching nextInt.
     */
    private static void sendRandom(class_3222 player, String[] keys) {
        if (keys.length == 0) {
            return;
        }
        player.method_43496(class_2561.method_43471(keys[player.method_6051().method_43048(keys.length)]));
    }
}
