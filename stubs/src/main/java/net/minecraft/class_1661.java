// Stand-in for Minecraft's PlayerInventory (class_1661): only what BondCraft calls.
package net.minecraft;

public class class_1661 {
	public final class_1657 field_7546;
	public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
	public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
	public int field_7545;

	public class_1661(class_1657 player) {
		this.field_7546 = player;
	}

	public class_1799 method_7391() { return field_7547.get(field_7545); }

	/** Merges into matching stacks, then fills empty main slots; the given stack shrinks by what went in. */
	public boolean method_7394(class_1799 stack) {
		if (stack.method_7960()) return false;
		int before = stack.method_7947();
		class_1792 item = stack.method_7909();
		if (!stack.method_7963()) {
			for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
				class_1799 slot = field_7547.get(i);
				// Vanilla also requires matching item data and tries the selected and offhand
				// slots first. Here only the item must match, and the scan starts at slot 0.
				if (slot.method_31574(item) && slot.method_7947() < slot.method_7914()) {
					int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
					slot.method_7933(moved);
					stack.method_7934(moved);
				}
			}
		}
		for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
			if (field_7547.get(i).method_7960()) {
				int moved = Math.min(stack.method_7947(), stack.method_7914());
				class_1799 placed = stack.method_7972();
				placed.method_7939(moved);
				field_7547.set(i, placed);
				stack.method_7934(moved);
			}
		}
		return stack.method_7947() < before;
	}
}
