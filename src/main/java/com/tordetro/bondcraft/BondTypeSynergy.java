/*
 * Ties each of the fifteen synergy constants one-to-one to the BondMobType of the same name, read
 * back through mobType().
 */
package com.tordetro.bondcraft;

public enum BondTypeSynergy {
	MACHINE(BondMobType.MACHINE),
	SPIRIT(BondMobType.SPIRIT),
	INSECT(BondMobType.INSECT),
	PLANT(BondMobType.PLANT),
	DEVIL(BondMobType.DEVIL),
	HOLY(BondMobType.HOLY),
	UNDEAD(BondMobType.UNDEAD),
	DRAGON(BondMobType.DRAGON),
	COSMIC(BondMobType.COSMIC),
	CURSED(BondMobType.CURSED),
	GOLEM(BondMobType.GOLEM),
	HUMANOID(BondMobType.HUMANOID),
	BEAST(BondMobType.BEAST),
	SLIME(BondMobType.SLIME),
	ANCIENT(BondMobType.ANCIENT);

	private final BondMobType mobType;

	BondTypeSynergy(BondMobType mobType) {
		this.mobType = mobType;
	}

	public BondMobType mobType() {
		return this.mobType;
	}
}
