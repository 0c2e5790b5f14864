/*
 * Holds the client's copy of the server coin balance and sends transfer requests. The balance is
 * changed only by the sync receiver, which registerReceivers must install.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

public final class BondCoinClient {
    private static long balance;

    private BondCoinClient() {
    }

    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(BondCoinManager.BALANCE_SYNC_PACKET_ID, (client, handler, buf, responseSender) -> {
            long syncedBalance = buf.readLong();
            // Applies the update on the client thread, clamping any negative value to zero.
            client.execute(() -> balance = Math.max(0L, syncedBalance));
        });
    }

    public static long getBalance() {
        return balance;
    }

    public static void requestTransfer(UUID targetId, long amount) {
        class_2540 buf = PacketByteBufs.create();
        // Write order (UUID, then long) must match the order in which BondCoinManager's transfer
        // receiver reads.
        buf.method_10797(targetId);
        buf.writeLong(amount);
        ClientPlayNetworking.send(BondCoinManager.TRANSFER_PACKET_ID, buf);
    }
}
