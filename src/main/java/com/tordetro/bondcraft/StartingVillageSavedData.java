/*
 * Persists whether the starting village has been placed and where its center is. get reaches the
 * record through method_8503().method_30002() storage under DATA_NAME, so the same record comes
 * back whichever level is passed. load and method_75 map the fields to the Placed, CenterX,
 * CenterY and CenterZ keys. markPlaced and reset change the fields and then call method_80.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

public class StartingVillageSavedData extends class_18 {
	private static final String DATA_NAME = "bondcraft_starting_village";
	private static final String PLACED_KEY = "Placed";
	private static final String CENTER_X_KEY = "CenterX";
	private static final String CENTER_Y_KEY = "CenterY";
	private static final String CENTER_Z_KEY = "CenterZ";

	private boolean placed;
	private class_2338 centerPos;

	public static StartingVillageSavedData get(class_3218 level) {
		return level.method_8503().method_30002().method_17983().method_17924(
				StartingVillageSavedData::load,
				StartingVillageSavedData::new,
				DATA_NAME);
	}

	public static StartingVillageSavedData load(class_2487 tag) {
		StartingVillageSavedData data = new StartingVillageSavedData();
		data.placed = tag.method_10577(PLACED_KEY);
		// The center is restored only when all three keys exist; otherwise it stays null even if
		// Placed is true.
		if (tag.method_10545(CENTER_X_KEY) && tag.method_10545(CENTER_Y_KEY) && tag.method_10545(CENTER_Z_KEY)) {
			data.centerPos = new class_2338(tag.method_10550(CENTER_X_KEY), tag.method_10550(CENTER_Y_KEY),
					tag.method_10550(CENTER_Z_KEY));
		}
		return data;
	}

	public class_2487 method_75(class_2487 tag) {
		tag.method_10556(PLACED_KEY, this.placed);
		// A null center writes no coordinate keys, so after reset only Placed false is stored.
		if (this.centerPos != null) {
			tag.method_10569(CENTER_X_KEY, this.centerPos.method_10263());
			tag.method_10569(CENTER_Y_KEY, this.centerPos.method_10264());
			tag.method_10569(CENTER_Z_KEY, this.centerPos.method_10260());
		}
		return tag;
	}

	public boolean isPlaced() {
		return this.placed;
	}

	public class_2338 getCenterPos() {
		return this.centerPos;
	}

	public void markPlaced(class_2338 centerPos) {
		this.placed = true;
		this.centerPos = centerPos.method_10062();
		this.method_80();
	}

	public void reset() {
		this.placed = false;
		this.centerPos = null;
		this.method_80();
	}
}
