/*
 * Keeps the client's copy of sacred mark stacks per entity id; a network receiver fills it and the
 * target panel reads it. Packets are decoded in the receiver and applied through client.execute.
 * tick prunes entries that have expired or whose entity is no longer in the world, and it clears
 * everything when no world is loaded.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class TargetInfoClientState {
    private static final Map<Integer, SacredMarkClientState> SACRED_MARKS = new HashMap<>();

    private TargetInfoClientState() {
    }

    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(TargetStatusNetworking.SACRED_MARK_SYNC_PACKET_ID,
                (client, handler, buf, responseSender) -> {
                    int entityId = buf.readInt();
                    int stacks = buf.readInt();
                    long expiresAt = buf.readLong();
                    // Fields are read in the order the server writes them: int entity id, int
                    // stacks, then long expiry tick.
                    client.execute(() -> setSacredMark(entityId, stacks, expiresAt));
                });
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null) {
            SACRED_MARKS.clear();
            return;
        }

        long now = client.field_1687.method_8510();
        Iterator<Map.Entry<Integer, SacredMarkClientState>> iterator = SACRED_MARKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SacredMarkClientState> entry = iterator.next();
            if (entry.getValue().expiresAt <= now || client.field_1687.method_8469(entry.getKey()) == null) {
                iterator.remove();
            }
        }
    }

    public static int getSacredMarkStacks(int entityId) {
        SacredMarkClientState state = SACRED_MARKS.get(entityId);
        if (state == null) {
            return 0;
        }

        class_310 client = class_310.method_1551();
        // Expiry is checked again here because tick may not have pruned the entry yet; a mark
        // expiring at 200 already reads 0 when world time is 200.
        return client.field_1687 != null && state.expiresAt > client.field_1687.method_8510() ? state.stacks : 0;
    }

    private static void setSacredMark(int entityId, int stacks, long expiresAt) {
        // A count of zero or below acts as a removal message rather than being stored.
        if (stacks <= 0) {
            SACRED_MARKS.remove(entityId);
            return;
        }

        SACRED_MARKS.put(entityId, new SacredMarkClientState(stacks, expiresAt));
    }

    private record SacredMarkClientState(int stacks, long expiresAt) {
    }
}
