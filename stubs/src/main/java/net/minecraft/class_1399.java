// Stand-in for Minecraft's RevengeGoal (class_1399): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1405 {
	private final Class<?>[] noRevengeTypes;
	private int lastAttackedTime;

	public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
		super(mob, true);
		this.noRevengeTypes = noRevengeTypes;
		method_6265(EnumSet.of(class_1352.class_4134.field_18408));
	}

	@Override
	public boolean method_6264() {
		class_1309 attacker = field_6660.method_6065();
		// Vanilla also refuses revenge on a player attacker while the universalAnger game rule is
		// on, and this stub has no game-rule check.
		if (attacker == null || field_6660.method_6117() == lastAttackedTime) return false;
		for (Class<?> type : noRevengeTypes) {
			if (type.isInstance(attacker)) return false;
		}
		return method_6328(attacker);
	}

	@Override
	public void method_6269() {
		// Vanilla can also alert nearby mobs of the same type here. This stub never does.
		target = field_6660.method_6065();
		field_6660.method_5980(target);
		lastAttackedTime = field_6660.method_6117();
	}

	@Override
	protected boolean method_6328(class_1309 candidate) {
		return candidate != null && candidate != field_6660 && candidate.method_5805() && !candidate.method_31481()
				&& !(candidate instanceof class_1657 player && (player.method_7337() || player.method_7325()))
				&& field_6660.method_18395(candidate);
	}
}
