/*
 * Server side of the Nyan shop. open syncs the coin balance before sending the open packet, so the
 * screen starts with a current total. A buy packet carries an entry id that is resolved through
 * NyanShopEntry and charged through BondCoinManager. A close packet only triggers the chance of a
 * parting line. Both receivers move the work onto the server thread with execute.
 */
package com.tordetro.bondcraft;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class NyanShopNetworking {
    public static final class_2960 OPEN_PACKET_ID = new class_2960("bondcraft", "open_nyan_shop");
    public static final class_2960 BUY_PACKET_ID = new class_2960("bondcraft", "buy_nyan_shop_item");
    public static final class_2960 CLOSE_PACKET_ID = new class_2960("bondcraft", "close_nyan_shop");

    private NyanShopNetworking() {
    }

    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(BUY_PACKET_ID, (server, player, handler, buf, responseSender) -> {
            // The id is read here, inside the handler, because the buffer is only valid while the
            // handler runs. Strings longer than 64 characters are refused by the read.
            String itemId = buf.method_10800(64);
            server.execute(() -> buy(player, itemId));
        });
        ServerPlayNetworking.registerGlobalReceiver(CLOSE_PACKET_ID, (server, player, handler, buf, responseSender) ->
                server.execute(() -> NyanShopMessages.maybeSendClose(player)));
    }

    public static void open(class_3222 player) {
        BondCoinManager.syncBalance(player);
        ServerPlayNetworking.send(player, OPEN_PACKET_ID, PacketByteBufs.empty());
    }

    /**
     * Unknown ids are dropped silently. A failing hasEnough also resyncs the balance, so a stale
     * amount on the client gets corrected. A false result from removeBalance likewise aborts
     * before any items are made.
     */
    private static void buy(class_3222 player, String itemId) {
        NyanShopEntry entry = NyanShopEntry.byId(itemId);
        if (entry == null) {
            return;
        }

        if (!BondCoinManager.hasEnough(player, entry.price())) {
            BondCoinManager.syncBalance(player);
            player.method_43496(class_2561.method_43471("message.bondcraft.nyan_shop.not_enough"));
            NyanShopMessages.sendNotEnough(player);
            return;
        }

        if (!BondCoinManager.removeBalance(player, entry.price())) {
            player.method_43496(class_2561.method_43471("message.bondcraft.nyan_shop.not_enough"));
            NyanShopMessages.sendNotEnough(player);
            return;
        }

        // Items go into the inventory first, and whatever does not fit stays in the stack. That
        // remainder is dropped near the player. For example, 8 torches with room for only 5 leaves
        // 3 to drop.
        class_1799 stack = new class_1799(entry.item(), entry.count());
        player.method_31548().method_7394(stack);
        if (!stack.method_7960()) {
            player.method_7328(stack, false);
        }

        // The balance is resynced after the charge. The message then carries name, count and
        // price, e.g. torch, 8, 10.
        BondCoinManager.syncBalance(player);
        player.method_43496(class_2561.method_43469(
                "message.bondcraft.nyan_shop.bought",
                entry.displayName(),
                entry.count(),
                entry.price()
        ));
        NyanShopMessages.sendBuySuccess(player);
    }
}
