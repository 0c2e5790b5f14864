/*
 * Structure kinds with lowercase ids; the protection registry builds areas only for
 * STARTING_VILLAGE and PORTAL_RESIDUE.
 */
package com.tordetro.bondcraft;

public enum BondStructureType {
	STARTING_VILLAGE("starting_village"),
	TOWN("town"),
	NEST("nest"),
	DUNGEON("dungeon"),
	PORTAL_RESIDUE("portal_residue");

	private final String id;

	BondStructureType(String id) {
		this.id = id;
	}

	public String id() {
		return this.id;
	}
}
