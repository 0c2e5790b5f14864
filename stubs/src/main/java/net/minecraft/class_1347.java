// Stand-in for Minecraft's SwimGoal (class_1347): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
	protected final class_1308 mob;

	public class_1347(class_1308 mob) {
		this.mob = mob;
		method_6265(EnumSet.of(class_1352.class_4134.field_18407));
	}

	@Override
	public boolean method_6264() {
		// Starts on any fluid at the block position, without the game's fluid-height threshold.
		class_3610 fluid = mob.method_37908().method_8316(mob.method_24515());
		return fluid != null && !fluid.method_15769();
	}

	@Override
	public void method_6268() {
		if (mob.method_18798().field_1351 < 0.1D) mob.method_5762(0.0D, 0.04D, 0.0D);
	}
}
