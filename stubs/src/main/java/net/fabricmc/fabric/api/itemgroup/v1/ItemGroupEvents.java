// Stand-in for Fabric API's ItemGroupEvents: per-tab entry listeners; entries(key) lists what they add.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_1935;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
	private static final Map<class_5321, Event<ModifyEntries>> EVENTS = new HashMap<>();

	private ItemGroupEvents() {
	}

	public static Event<ModifyEntries> modifyEntriesEvent(class_5321 group) {
		return EVENTS.computeIfAbsent(group, key -> EventFactory.create(listeners -> entries -> {
			for (ModifyEntries listener : listeners) {
				listener.modifyEntries(entries);
			}
		}));
	}

	/** The items the listeners of this tab add, in order (the tab's contents as the creative screen builds it). */
	public static List<class_1935> entries(class_5321 group) {
		List<class_1935> items = new ArrayList<>();
		Event<ModifyEntries> event = EVENTS.get(group);
		if (event != null) {
			event.invoker().modifyEntries(new class_1761.class_7704() {
				@Override
				public void method_45421(class_1935 item) {
					items.add(item);
				}
			});
		}
		return items;
	}

	@FunctionalInterface
	public interface ModifyEntries {
		void modifyEntries(class_1761.class_7704 entries);
	}
}
