/*
 * Bundles the party slots, the ally summaries and a combat flag, and serializes them in a fixed
 * order that read consumes exactly. findAlly looks up a summary by ally id.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;

public record BondManagerData(UUID[] partySlots, List<BondManagerAllyData> allies, boolean combatState) {
    public void write(class_2540 buf) {
        buf.writeBoolean(this.combatState);
        // Each slot writes a presence flag and then its UUID only when present.
        buf.writeInt(this.partySlots.length);
        for (UUID slot : this.partySlots) {
            buf.writeBoolean(slot != null);
            if (slot == null) continue;
            buf.method_10797(slot);
        }
        buf.writeInt(this.allies.size());
        for (BondManagerAllyData ally : this.allies) {
            ally.write(buf);
        }
    }

    public static BondManagerData read(class_2540 buf) {
        boolean combatState = buf.readBoolean();
        int slotCount = buf.readInt();
        // The array length comes from the sender, and slots whose flag is false stay null.
        UUID[] slots = new UUID[slotCount];
        for (int i = 0; i < slotCount; ++i) {
            if (!buf.readBoolean()) continue;
            slots[i] = buf.method_10790();
        }
        int allyCount = buf.readInt();
        ArrayList<BondManagerAllyData> allies = new ArrayList<BondManagerAllyData>();
        for (int i = 0; i < allyCount; ++i) {
            // Each ally reads its fields in BondManagerAllyData's order, so a mismatch there
            // misaligns every later ally.
            allies.add(BondManagerAllyData.read(buf));
        }
        return new BondManagerData(slots, allies, combatState);
    }

    public BondManagerAllyData findAlly(UUID allyId) {
        if (allyId == null) {
            return null;
        }
        // Returns the first ally whose allyId matches; a null id or no match gives null.
        for (BondManagerAllyData ally : this.allies) {
            if (!allyId.equals(ally.allyId())) continue;
            return ally;
        }
        return null;
    }
}
