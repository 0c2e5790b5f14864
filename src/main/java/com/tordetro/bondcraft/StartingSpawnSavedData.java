/*
 * Keeps one record, shared across dimensions, of whether the starting spawn has been processed,
 * whether the first player was teleported, and the chosen spawn position. get loads or creates
 * that record from one fixed level's storage, and load and method_75 mirror each other over the
 * same keys. Each mutator calls method_80 after changing state.
 */
package com.tordetro.bondcraft;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

public class StartingSpawnSavedData extends class_18 {

	private static final String DATA_NAME = "bondcraft_starting_spawn";
	private static final String PROCESSED_KEY = "Processed";
	private static final String TELEPORTED_KEY = "InitialPlayerTeleported";
	private static final String X_KEY = "X";
	private static final String Y_KEY = "Y";
	private static final String Z_KEY = "Z";

	private boolean processed;
	private boolean initialPlayerTeleported;
	private class_2338 spawnPos;

	/**
	 * Goes through the server's method_30002 level instead of the passed level, so calls from any
	 * dimension share the one record stored under DATA_NAME. The no-arg constructor supplies a
	 * fresh record with nothing processed.
	 */
	public static StartingSpawnSavedData get(class_3218 level) {
		return level.method_8503().method_30002().method_17983()
				.method_17924(StartingSpawnSavedData::load, StartingSpawnSavedData::new, DATA_NAME);
	}

	public static StartingSpawnSavedData load(class_2487 tag) {
		StartingSpawnSavedData data = new StartingSpawnSavedData();
		data.processed = tag.method_10577(PROCESSED_KEY);
		data.initialPlayerTeleported = tag.method_10577(TELEPORTED_KEY);
		// The position is restored only when all three coordinates exist. Otherwise it stays null,
		// matching method_75, which omits them for a null position.
		if (tag.method_10545(X_KEY) && tag.method_10545(Y_KEY) && tag.method_10545(Z_KEY)) {
			data.spawnPos = new class_2338(tag.method_10550(X_KEY), tag.method_10550(Y_KEY), tag.method_10550(Z_KEY));
		}
		return data;
	}

	@Override
	public class_2487 method_75(class_2487 tag) {
		tag.method_10556(PROCESSED_KEY, processed);
		tag.method_10556(TELEPORTED_KEY, initialPlayerTeleported);
		if (spawnPos != null) {
			tag.method_10569(X_KEY, spawnPos.method_10263());
			tag.method_10569(Y_KEY, spawnPos.method_10264());
			tag.method_10569(Z_KEY, spawnPos.method_10260());
		}
		return tag;
	}

	public boolean isProcessed() {
		return processed;
	}

	public boolean isInitialPlayerTeleported() {
		return initialPlayerTeleported;
	}

	public class_2338 getSpawnPos() {
		return spawnPos;
	}

	public void markProcessed(class_2338 spawnPos) {
		this.processed = true;
		// Stores the result of method_10062 rather than the argument itself.
		this.spawnPos = spawnPos.method_10062();
		method_80();
	}

	public void markInitialPlayerTeleported() {
		this.initialPlayerTeleported = true;
		method_80();
	}

	/**
	 * Clears all three values, so the next save writes no coordinates and getSpawnPos returns
	 * null.
	 */
	public void reset() {
		this.processed = false;
		this.initialPlayerTeleported = false;
		this.spawnPos = null;
		method_80();
	}
}
