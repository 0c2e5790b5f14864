/*
 * Sends a target's sacred mark stack count and expiry from the server to every player tracking
 * that target. The target also receives it when it is a player. The packet id is the one
 * TargetInfoClientState listens on.
 */
package com.tordetro.bondcraft;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class TargetStatusNetworking {
    public static final class_2960 SACRED_MARK_SYNC_PACKET_ID = new class_2960(
            "bondcraft",
            "sacred_mark_sync");

    private TargetStatusNetworking() {
    }

    public static void sendSacredMark(class_1309 target, int stacks, long expiresAt) {
        // Calls made on the client side are ignored; only the server sends.
        if (target == null || target.method_37908().field_9236) {
            return;
        }

        // A set, so a player who is both tracking and the target gets only one packet.
        Set<class_3222> players = new HashSet<>(PlayerLookup.tracking(target));
        if (target instanceof class_3222 targetPlayer) {
            players.add(targetPlayer);
        }

        for (class_3222 player : players) {
            class_2540 buf = PacketByteBufs.create();
            buf.writeInt(target.method_5628());
            // Negative stacks are sent as 0, which the client treats as removing the mark.
            buf.writeInt(Math.max(0, stacks));
            buf.writeLong(expiresAt);
            ServerPlayNetworking.send(player, SACRED_MARK_SYNC_PACKET_ID, buf);
        }
    }
}
