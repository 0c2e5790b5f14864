/*
 * Item that, used on a tamed bond mob, hands the mob to the player using it. On the server it
 * checks the user's owned-mob limit, removes the mob from every party and refreshes the old
 * owner's reserve state. It then sets the new owner and places the mob in the user's first empty
 * party slot. Untamed targets get a message, and entities that are not bond mobs pass so other
 * interactions can run.
 */
package com.tordetro.bondcraft;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class OwnerChangeItem extends class_1792 {
public OwnerChangeItem(class_1792.class_1793 properties) {
super(properties);
}

@Override
public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
if (target instanceof BondTameable tameable) {
if (!tameable.bondcraft$isTamed()) {
if (!target.method_37908().field_9236) {
player.method_43496(class_2561.method_43471("message.bondcraft.owner_change.not_tamed"));
}

// The result from the client-side flag marks the use as handled on both sides. The actual transfer
// happens only on the server.
return class_1269.method_29236(target.method_37908().field_9236);
} else {
if (!target.method_37908().field_9236) {
UUID oldOwnerUuid = tameable.bondcraft$getOwnerUuid();
// At the limit, the method returns before any party or owner state changes.
if (!BondPartyManager.canAddOwnedBondMob(player, target)) {
player.method_43496(class_2561.method_43471("message.bondcraft.allies.full"));
return class_1269.field_5812;
}

if (target.method_37908() instanceof class_3218 serverLevel) {
// Party membership is keyed by the ally id when the mob provides one, otherwise by its entity
// UUID.
BondPartyManager.removeFromAllParties(serverLevel, target instanceof BondAllyIdentity allyEntity ? allyEntity.bondcraft$getOrCreateAllyId() : target.method_5667());
// oldOwnerUuid was read before the owner is overwritten, so the previous owner's reserve states
// can still be refreshed.
if (oldOwnerUuid != null) {
BondPartyManager.syncOwnedReserveStates(serverLevel, oldOwnerUuid);
}
}

tameable.bondcraft$setOwnerUuid(player.method_5667());
// Party slots need a server player. For any other player object the owner still changes, but no
// slot is assigned.
if (player instanceof class_3222 serverPlayer) {
BondPartyManager.addToFirstEmptyPartySlot(serverPlayer, target);
}

player.method_43496(class_2561.method_43471("message.bondcraft.owner_change.success"));
}

return class_1269.method_29236(target.method_37908().field_9236);
}
} else {
return class_1269.field_5811;
}
}
}
