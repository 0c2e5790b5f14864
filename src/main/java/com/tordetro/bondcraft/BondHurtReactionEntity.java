/*
 * Implemented by entities that can take a hurt stun from a source for a number of ticks and can
 * report whether that stun is active.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_1297;

public interface BondHurtReactionEntity {
    void bondcraft$startHurtReaction(class_1297 source, int stunTicks);

    boolean bondcraft$isHurtStunned();
}
