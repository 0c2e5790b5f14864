/*
 * Packs one ally's status into display texts plus raw numbers and flags, and serializes it to and
 * from a class_2540 buffer. write and read walk the fields in the same fixed order, so that shared
 * sequence alone defines the byte layout. Adding, removing or reordering a field in one method
 * must be mirrored in the other, or every later value would be read from the wrong position.
 */
package com.tordetro.bondcraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2561;

public record BondStatusData(
	UUID allyId,
	String mobId,
	class_2561 title,
	class_2561 mobClass,
	class_2561 mobType,
	class_2561 level,
	class_2561 exp,
	class_2561 hp,
	class_2561 attack,
	class_2561 defense,
	class_2561 speed,
	class_2561 knockbackResistance,
	class_2561 wildAbility,
	class_2561 bondAbility,
	class_2561 passive,
	class_2561 effect,
	int rawLevel,
	int rawExp,
	float rawHealth,
	float rawMaxHealth,
	float healthPercent,
	float expPercent,
	boolean expMax,
	boolean hurtFlash,
	boolean hasEvolution,
	boolean evolutionTargetImplemented,
	boolean evolutionRequestEnabled,
	int evolutionRequiredLevel,
	class_2561 evolutionTargetName,
	class_2561 evolutionRequiredItemName,
	class_2561 evolutionState,
	boolean hasFusion,
	boolean fusionRequestEnabled,
	class_2561 fusionTargetName,
	List<class_2561> fusionParticipantLines,
	class_2561 fusionState,
	String customName
) {
	/**
	 * Writes every component in declaration order; fusionParticipantLines must be non-null because
	 * its size is written before its entries.
	 */
	public void write(class_2540 buf) {
		buf.method_10797(this.allyId);
		// A null mobId is sent as an empty string, so after a round trip read yields "" rather
		// than null.
		buf.method_10814(this.mobId == null ? "" : this.mobId);
		buf.method_10805(this.title);
		buf.method_10805(this.mobClass);
		buf.method_10805(this.mobType);
		buf.method_10805(this.level);
		buf.method_10805(this.exp);
		buf.method_10805(this.hp);
		buf.method_10805(this.attack);
		buf.method_10805(this.defense);
		buf.method_10805(this.speed);
		buf.method_10805(this.knockbackResistance);
		buf.method_10805(this.wildAbility);
		buf.method_10805(this.bondAbility);
		buf.method_10805(this.passive);
		buf.method_10805(this.effect);
		// Raw numbers follow the text block as fixed-width ints and floats, in the order read
		// expects them.
		buf.writeInt(this.rawLevel);
		buf.writeInt(this.rawExp);
		buf.writeFloat(this.rawHealth);
		buf.writeFloat(this.rawMaxHealth);
		buf.writeFloat(this.healthPercent);
		buf.writeFloat(this.expPercent);
		buf.writeBoolean(this.expMax);
		buf.writeBoolean(this.hurtFlash);
		buf.writeBoolean(this.hasEvolution);
		buf.writeBoolean(this.evolutionTargetImplemented);
		buf.writeBoolean(this.evolutionRequestEnabled);
		buf.writeInt(this.evolutionRequiredLevel);
		buf.method_10805(this.evolutionTargetName);
		buf.method_10805(this.evolutionRequiredItemName);
		buf.method_10805(this.evolutionState);
		buf.writeBoolean(this.hasFusion);
		buf.writeBoolean(this.fusionRequestEnabled);
		buf.method_10805(this.fusionTargetName);
		// The list is length-prefixed: for three participant lines the buffer gets the int 3
		// followed by three components, which tells read how many to take before fusionState.
		buf.writeInt(this.fusionParticipantLines.size());
		for (class_2561 line : this.fusionParticipantLines) {
			buf.method_10805(line);
		}
		buf.method_10805(this.fusionState);
		// customName is written last and sanitized before writing, so read treats it as the final
		// field.
		buf.method_10814(BondAllyNames.sanitizeCustomName(this.customName));
	}

	/**
	 * Rebuilds the record by reading fields in exactly the order write produced them; each call
	 * advances the buffer's read position, so the calls cannot be reordered.
	 */
	public static BondStatusData read(class_2540 buf) {
		UUID allyId = buf.method_10790();
		String mobId = buf.method_19772();
		class_2561 title = buf.method_10808();
		class_2561 mobClass = buf.method_10808();
		class_2561 mobType = buf.method_10808();
		class_2561 level = buf.method_10808();
		class_2561 exp = buf.method_10808();
		class_2561 hp = buf.method_10808();
		class_2561 attack = buf.method_10808();
		class_2561 defense = buf.method_10808();
		class_2561 speed = buf.method_10808();
		class_2561 knockbackResistance = buf.method_10808();
		class_2561 wildAbility = buf.method_10808();
		class_2561 bondAbility = buf.method_10808();
		class_2561 passive = buf.method_10808();
		class_2561 effect = buf.method_10808();
		int rawLevel = buf.readInt();
		int rawExp = buf.readInt();
		float rawHealth = buf.readFloat();
		float rawMaxHealth = buf.readFloat();
		float healthPercent = buf.readFloat();
		float expPercent = buf.readFloat();
		boolean expMax = buf.readBoolean();
		boolean hurtFlash = buf.readBoolean();
		boolean hasEvolution = buf.readBoolean();
		boolean evolutionTargetImplemented = buf.readBoolean();
		boolean evolutionRequestEnabled = buf.readBoolean();
		int evolutionRequiredLevel = buf.readInt();
		class_2561 evolutionTargetName = buf.method_10808();
		class_2561 evolutionRequiredItemName = buf.method_10808();
		class_2561 evolutionState = buf.method_10808();
		boolean hasFusion = buf.readBoolean();
		boolean fusionRequestEnabled = buf.readBoolean();
		class_2561 fusionTargetName = buf.method_10808();
		// The loop runs fusionLineCount times; a count of zero, or any negative value, yields an
		// empty list and moves straight on to fusionState.
		int fusionLineCount = buf.readInt();
		List<class_2561> fusionParticipantLines = new ArrayList<>();
		for (int i = 0; i < fusionLineCount; i++) {
			fusionParticipantLines.add(buf.method_10808());
		}
		class_2561 fusionState = buf.method_10808();
		// The name is sanitized again here, so text arriving from the buffer goes through the same
		// cleaning as text being sent; method_10800 is called with 96.
		return new BondStatusData(
			allyId,
			mobId,
			title,
			mobClass,
			mobType,
			level,
			exp,
			hp,
			attack,
			defense,
			speed,
			knockbackResistance,
			wildAbility,
			bondAbility,
			passive,
			effect,
			rawLevel,
			rawExp,
			rawHealth,
			rawMaxHealth,
			healthPercent,
			expPercent,
			expMax,
			hurtFlash,
			hasEvolution,
			evolutionTargetImplemented,
			evolutionRequestEnabled,
			evolutionRequiredLevel,
			evolutionTargetName,
			evolutionRequiredItemName,
			evolutionState,
			hasFusion,
			fusionRequestEnabled,
			fusionTargetName,
			fusionParticipantLines,
			fusionState,
			BondAllyNames.sanitizeCustomName(buf.method_10800(96))
		);
	}
}
