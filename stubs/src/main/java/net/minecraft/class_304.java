// Stand-in for Minecraft's KeyBinding (class_304): only what BondCraft calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
	private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
	private final String id;
	private final int code;
	private final String category;
	private int timesPressed;

	public class_304(String id, class_3675.class_307 type, int code, String category) {
		this.id = id;
		this.code = code;
		this.category = category;
		ALL.add(this);
	}

	public String getId() { return id; }
	public String getCategory() { return category; }
	public int getCode() { return code; }

	public synchronized boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	/** Queues one press, drained by method_1436. */
	public synchronized void press() {
		timesPressed++;
	}

	public static void onKeyPressed(int code) {
		// Every binding with this code gets the press here, while the game maps each key to one
		// binding.
		for (class_304 key : ALL) if (key.code == code) key.press();
	}
}
