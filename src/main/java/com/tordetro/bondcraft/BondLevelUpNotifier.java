/*
 * Sends a level-up packet to the owner of a tamed entity. It returns early when field_9236 is set,
 * when there is no owner UUID, when there is no server, or when method_14602 finds no player for
 * that UUID. The payload is a BondLevelUpData written under the bond_level_up id.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class BondLevelUpNotifier {
    /**
     * The receiving side must use this same namespace and path to match these packets.
     */
    public static final class_2960 LEVEL_UP_PACKET_ID = new class_2960("bondcraft", "bond_level_up");

    private BondLevelUpNotifier() {
    }

    public static void notifyOwner(class_1309 entity, int oldLevel, int newLevel) {
        if (entity.method_37908().field_9236 || !(entity instanceof BondTameable tameable)) {
            return;
        }

        UUID ownerUuid = tameable.bondcraft$getOwnerUuid();
        if (ownerUuid == null || entity.method_37908().method_8503() == null) {
            return;
        }

        class_3222 owner = entity.method_37908().method_8503().method_3760().method_14602(ownerUuid);
        if (owner == null) {
            return;
        }

        class_2540 buf = PacketByteBufs.create();
        new BondLevelUpData(BondMobNames.displayName(entity), oldLevel, newLevel).write(buf);
        ServerPlayNetworking.send(owner, LEVEL_UP_PACKET_ID, buf);
    }
}
