/*
 * Carries one ally's summary as a record and moves it across a packet buffer. write emits the
 * fields in a fixed order and read consumes them in exactly that order, so adding or moving a
 * field means changing both methods together. displayName turns mobId and customName into display
 * text.
 */
package com.tordetro.bondcraft;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public record BondManagerAllyData(UUID allyId, UUID entityUuid, String mobId, int level, int exp, float health, float maxHealth, boolean downed, int recoverTimer, boolean favorite, boolean hasEvolution, boolean evolutionTargetImplemented, int evolutionRequiredLevel, String customName, Set<BondMobType> mobTypes, BondBehaviorMode behaviorMode) {
    public void write(class_2540 buf) {
        buf.method_10797(this.allyId);
        buf.method_10797(this.entityUuid);
        // A null mobId is sent as an empty string, so the reader gets "" rather than null.
        buf.method_10814(this.mobId == null ? "" : this.mobId);
        buf.writeInt(this.level);
        buf.writeInt(this.exp);
        buf.writeFloat(this.health);
        buf.writeFloat(this.maxHealth);
        buf.writeBoolean(this.downed);
        buf.writeInt(this.recoverTimer);
        buf.writeBoolean(this.favorite);
        buf.writeBoolean(this.hasEvolution);
        buf.writeBoolean(this.evolutionTargetImplemented);
        buf.writeInt(this.evolutionRequiredLevel);
        // Names pass BondAllyNames.sanitizeCustomName here and again on read.
        buf.method_10814(BondAllyNames.sanitizeCustomName(this.customName));
        // Types go out as a count followed by each constant's name, which read turns back into
        // enum values.
        buf.writeInt(this.mobTypes.size());
        for (BondMobType mobType : this.mobTypes) buf.method_10814(mobType.name());
        // A missing mode is sent as NORMAL's id.
        buf.method_10814((this.behaviorMode == null ? BondBehaviorMode.NORMAL : this.behaviorMode).id());
    }

    public static BondManagerAllyData read(class_2540 buf) {
        UUID allyId = buf.method_10790();
        UUID entityUuid = buf.method_10790();
        String mobId = buf.method_19772();
        int level = buf.readInt();
        int exp = buf.readInt();
        float health = buf.readFloat();
        float maxHealth = buf.readFloat();
        boolean downed = buf.readBoolean();
        int recoverTimer = buf.readInt();
        boolean favorite = buf.readBoolean();
        boolean hasEvolution = buf.readBoolean();
        boolean evolutionTargetImplemented = buf.readBoolean();
        int evolutionRequiredLevel = buf.readInt();
        String customName = BondAllyNames.sanitizeCustomName(buf.method_10800(96));
        int typeCount = buf.readInt();
        // An EnumSet drops duplicates, so two copies of "BEAST" count once.
        Set<BondMobType> mobTypes = java.util.EnumSet.noneOf(BondMobType.class);
        for (int i = 0; i < typeCount; ++i) {
            try {
                // valueOf throws for a name this enum lacks, but the string has already been
                // consumed, so the buffer stays aligned for the behavior mode that follows.
                mobTypes.add(BondMobType.valueOf(buf.method_19772()));
            }
            catch (IllegalArgumentException illegalArgumentException) {
                // unknown type names are skipped
            }
        }
        BondBehaviorMode behaviorMode = BondBehaviorMode.byId(buf.method_19772());
        return new BondManagerAllyData(allyId, entityUuid, mobId, level, exp, health, maxHealth, downed, recoverTimer, favorite, hasEvolution, evolutionTargetImplemented, evolutionRequiredLevel, customName, mobTypes, behaviorMode);
    }

    public class_2561 displayName() {
        // A null mobId is parsed as the empty string, and when method_12829 gives null,
        // method_43473's text is returned instead of an entity key.
        class_2960 id = class_2960.method_12829(this.mobId == null ? "" : this.mobId);
        if (id == null) {
            return class_2561.method_43473();
        }
        // The entity key is built from "entity" and the parsed id, and BondAllyNames.displayName
        // chooses between it and customName.
        return BondAllyNames.displayName(class_2561.method_43471(class_156.method_646("entity", id)), this.customName);
    }
}
