// Stand-in for Minecraft's GoalSelector (class_1355): only what BondCraft calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1355 {
	private final List<class_4135> goals = new ArrayList<>();
	private final Map<class_1352.class_4134, class_4135> holders = new EnumMap<>(class_1352.class_4134.class);

	public void method_6277(int priority, class_1352 goal) {
		int i = 0;
		while (i < goals.size() && goals.get(i).method_19057() <= priority) i++;
		goals.add(i, new class_4135(priority, goal));
	}

	/** One server tick: stop goals that should not continue, start goals whose controls are free, tick the running ones. */
	public void method_6275() {
		List<class_4135> snapshot = List.copyOf(goals);
		for (class_4135 entry : snapshot) {
			if (entry.method_19056() && !entry.method_6266()) entry.method_6270();
		}
		holders.values().removeIf(entry -> !entry.method_19056());
		for (class_4135 entry : snapshot) {
			// Unlike the game, no control can be disabled and no goal can refuse to stop, so a
			// holder with a larger priority number is always stopped when this goal takes its
			// control.
			if (entry.method_19056() || !goals.contains(entry) || !controlsAvailable(entry) || !entry.method_6264()) continue;
			for (class_1352.class_4134 control : entry.method_6271()) {
				class_4135 holder = holders.put(control, entry);
				if (holder != null && holder != entry) {
					holder.method_6270();
					holders.values().removeIf(held -> held == holder);
				}
			}
			entry.method_6269();
		}
		holders.values().removeIf(entry -> !entry.method_19056());
		for (class_4135 entry : snapshot) {
			if (entry.method_19056()) entry.method_6268();
		}
	}

	private boolean controlsAvailable(class_4135 entry) {
		for (class_1352.class_4134 control : entry.method_6271()) {
			class_4135 holder = holders.get(control);
			if (holder != null && holder != entry && holder.method_19057() <= entry.method_19057()) return false;
		}
		return true;
	}
}
