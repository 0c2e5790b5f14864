// Stand-in for Minecraft's WanderAroundFarGoal (class_1394): only what BondCraft calls.
package net.minecraft;

public class class_1394 extends class_1379 {
	public class_1394(class_1314 mob, double speed) {
		this(mob, speed, 0.001F);
	}

	public class_1394(class_1314 mob, double speed, float probability) {
		super(mob, speed);
	}
}
