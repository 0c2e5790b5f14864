/*
 * Binds three keys and turns their presses, plus calls from the manager UI, into packets for the
 * server, and receives the manager data packet. registerReceivers installs the handler that stores
 * incoming data in BondManagerClientState and refreshes or opens BondManagerScreen. tick drains
 * the key presses queued since its last call. Each send method builds a fresh buffer whose field
 * order the receiving side must read in the same sequence.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

public final class BondManagerClient {
    /**
     * The three bindings are registered when this class is first initialized, all in the
     * key.categories.bondcraft category.
     */
    private static final class_304 OPEN_BOND_MANAGER_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key.bondcraft.bond_manager", class_3675.class_307.field_1668, 66, "key.categories.bondcraft"));
    private static final class_304 TOGGLE_PARTY_BEHAVIOR_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key.bondcraft.toggle_party_behavior", class_3675.class_307.field_1668, 82, "key.categories.bondcraft"));
    private static final class_304 TOGGLE_PARTY_HUD_KEY = KeyBindingHelper.registerKeyBinding(new class_304("key.bondcraft.toggle_party_hud", class_3675.class_307.field_1668, 72, "key.categories.bondcraft"));

    private BondManagerClient() {
    }

    public static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(BondManagerNetworking.MANAGER_DATA_PACKET_ID, (client, handler, buf, responseSender) -> {
            // Layout: a flag saying whether to open the screen, then the full BondManagerData.
            boolean openScreen = buf.readBoolean();
            BondManagerData data = BondManagerData.read(buf);
            // Parsing finishes before execute, so the deferred task uses only the read record; the
            // state is stored even when no screen shows it.
            client.execute(() -> {
                BondManagerClientState.setManagerData(data);
                class_437 currentScreen = client.field_1755;
                // An open manager screen is refreshed in place; otherwise a new screen opens only
                // when the flag was set, so plain updates don't bring up the UI.
                if (currentScreen instanceof BondManagerScreen) {
                    BondManagerScreen managerScreen = (BondManagerScreen)currentScreen;
                    managerScreen.setData(data);
                } else if (openScreen) {
                    client.method_1507(new BondManagerScreen(data));
                }
            });
        });
    }

    public static void tick(class_310 minecraft) {
        // Each loop handles every press method_1436 reports, and presses that fail the screen
        // check are consumed and dropped rather than kept for later.
        while (OPEN_BOND_MANAGER_KEY.method_1436()) {
            // Opening is requested only when no screen is showing; the request carries an empty
            // buffer.
            if (minecraft.field_1755 != null) continue;
            class_2540 buf = PacketByteBufs.create();
            ClientPlayNetworking.send(BondManagerNetworking.REQUEST_MANAGER_PACKET_ID, buf);
        }
        while (TOGGLE_PARTY_BEHAVIOR_KEY.method_1436()) {
            // Behavior toggling works with no screen open or with the manager screen open.
            if (minecraft.field_1755 != null && !(minecraft.field_1755 instanceof BondManagerScreen)) continue;
            ClientPlayNetworking.send(BondManagerNetworking.TOGGLE_PARTY_BEHAVIOR_PACKET_ID, PacketByteBufs.create());
        }
        while (TOGGLE_PARTY_HUD_KEY.method_1436()) {
            // Needs no open screen and a non-null field_1724, since the message goes through it
            // with the flag true.
            if (minecraft.field_1755 != null || minecraft.field_1724 == null) continue;
            // togglePartyHudVisible returns the new state, which picks the shown or hidden
            // message.
            boolean visible = BondClientConfig.togglePartyHudVisible();
            minecraft.field_1724.method_7353(class_2561.method_43471(visible ? "message.bondcraft.party_hud_shown" : "message.bondcraft.party_hud_hidden"), true);
        }
    }

    public static void setPartySlot(int slot, UUID entityUuid) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(slot);
        // A presence flag comes before the UUID, so a null sends only the slot number and false.
        buf.writeBoolean(entityUuid != null);
        if (entityUuid != null) {
            buf.method_10797(entityUuid);
        }
        ClientPlayNetworking.send(BondManagerNetworking.SET_PARTY_SLOT_PACKET_ID, buf);
    }

    public static void swapPartySlots(int firstSlot, int secondSlot) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(firstSlot);
        buf.writeInt(secondSlot);
        ClientPlayNetworking.send(BondManagerNetworking.SWAP_PARTY_SLOTS_PACKET_ID, buf);
    }

    /**
     * These four ally actions share one layout, the ally UUID alone, and differ only in packet id.
     */
    public static void releaseAlly(UUID allyId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        ClientPlayNetworking.send(BondManagerNetworking.RELEASE_ALLY_PACKET_ID, buf);
    }

    public static void toggleFavorite(UUID allyId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        ClientPlayNetworking.send(BondManagerNetworking.TOGGLE_FAVORITE_PACKET_ID, buf);
    }

    public static void evolveAlly(UUID allyId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        ClientPlayNetworking.send(BondManagerNetworking.EVOLVE_ALLY_PACKET_ID, buf);
    }

    public static void fusionEvolveAlly(UUID allyId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        ClientPlayNetworking.send(BondManagerNetworking.FUSION_EVOLVE_ALLY_PACKET_ID, buf);
    }

    public static void renameAlly(UUID allyId, String customName) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        // The name is sanitized before sending, the same way BondManagerAllyData does.
        buf.method_10814(BondAllyNames.sanitizeCustomName(customName));
        ClientPlayNetworking.send(BondManagerNetworking.RENAME_ALLY_PACKET_ID, buf);
    }

    public static void setBehaviorMode(UUID allyId, BondBehaviorMode mode) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(allyId);
        // A null mode is sent as NORMAL's id.
        buf.method_10814((mode == null ? BondBehaviorMode.NORMAL : mode).id());
        ClientPlayNetworking.send(BondManagerNetworking.SET_BEHAVIOR_MODE_PACKET_ID, buf);
    }
}
