/*
 * Keeps a per-UUID record that holds a player's method_5669 value under a falling cap for as long
 * as markPressure keeps being called. markPressure creates or refreshes an entry and moves its
 * deadline PRESSURE_GRACE_TICKS ahead. tick runs at the end of each server tick once register has
 * hooked it in. It lowers each cap by OXYGEN_DRAIN every DRAIN_INTERVAL_TICKS, writes the cap back
 * with method_5855, and drops entries whose deadline has passed. Both paths share one static map,
 * which is cleared when the server stops.
 */
package com.tordetro.bondcraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RainGolemPressureTracker {
    private static final int DRAIN_INTERVAL_TICKS = 40;
    private static final int OXYGEN_DRAIN = 10;
    private static final int PRESSURE_GRACE_TICKS = 2;

    /**
     * Keyed by the player's method_5667 UUID; tick looks each key up again through the server's
     * player list on every pass and drops the entry when no player is returned.
     */
    private static final Map<UUID, PressureState> ACTIVE_PRESSURE = new HashMap<>();

    private RainGolemPressureTracker() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RainGolemPressureTracker::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE_PRESSURE.clear());
    }

    /**
     * Callers must repeat this every tick or two while pressure applies, because an entry expires
     * once game time passes pressureUntilTick, only two ticks after the last call. Players failing
     * the method_5805, method_7337 or method_7325 checks are ignored here, and tick removes
     * entries under the same checks.
     */
    public static void markPressure(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer) || !serverPlayer.method_5805() || serverPlayer.method_7337() || serverPlayer.method_7325()) {
            return;
        }

        long gameTime = serverPlayer.method_51469().method_8510();
        ACTIVE_PRESSURE.compute(serverPlayer.method_5667(), (uuid, state) -> {
            if (state == null) {
                // A new entry starts at the lower of the two values, and its first drain is due
                // one interval later; created at tick 100 with both values at 300, the cap is 300
                // and it first drains at tick 140.
                int airCap = Math.min(serverPlayer.method_5669(), serverPlayer.method_5748());
                return new PressureState(airCap, gameTime + DRAIN_INTERVAL_TICKS, gameTime + PRESSURE_GRACE_TICKS);
            }

            // Taking the minimum means a refresh can never raise an existing cap, so any drop
            // since the last call is kept.
            state.airCap = Math.min(state.airCap, serverPlayer.method_5669());
            state.pressureUntilTick = gameTime + PRESSURE_GRACE_TICKS;
            return state;
        });
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE_PRESSURE.isEmpty()) {
            return;
        }

        // An explicit iterator lets entries be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PressureState>> iterator = ACTIVE_PRESSURE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PressureState> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !player.method_5805() || player.method_7337() || player.method_7325()) {
                iterator.remove();
                continue;
            }

            long gameTime = player.method_51469().method_8510();
            PressureState state = entry.getValue();
            // The comparison is strict: an entry refreshed at tick 100 (pressureUntilTick 102)
            // still applies at tick 102 and is removed at tick 103.
            if (gameTime > state.pressureUntilTick) {
                iterator.remove();
                continue;
            }

            int currentAir = player.method_5669();
            // The loop catches up on every interval that has come due, clamping at zero; with cap
            // 300, current 290 and two intervals due, the cap becomes 290 - 10 = 280, then
            // min(280, 290) - 10 = 270.
            while (gameTime >= state.nextDrainTick) {
                state.airCap = Math.max(0, Math.min(state.airCap, currentAir) - OXYGEN_DRAIN);
                state.nextDrainTick += DRAIN_INTERVAL_TICKS;
            }

            // When the value has fallen below the cap, the cap follows it down; when it is above
            // the cap, it is forced back to the cap, so it can only fall while the entry lives.
            if (currentAir < state.airCap) {
                state.airCap = currentAir;
            } else if (currentAir > state.airCap) {
                player.method_5855(state.airCap);
            }
        }
    }

    /**
     * Mutable per-player record that markPressure and tick both update in place inside the map.
     */
    private static final class PressureState {
        private int airCap;
        private long nextDrainTick;
        private long pressureUntilTick;

        private PressureState(int airCap, long nextDrainTick, long pressureUntilTick) {
            this.airCap = airCap;
            this.nextDrainTick = nextDrainTick;
            this.pressureUntilTick = pressureUntilTick;
        }
    }
}
