// Stand-in for Minecraft's FlightMoveControl (class_1331): only what BondCraft calls.
package net.minecraft;

public class class_1331 extends class_1335 {
	private final boolean noGravity;

	public class_1331(class_1308 entity, int maxPitchChange, boolean noGravity) {
		super(entity);
		this.noGravity = noGravity;
	}

	@Override
	public void method_6240() {
		if (!moving) return;
		moving = false;
		if (noGravity) field_6371.method_5875(true);
		step(true, class_5134.field_23720);
	}
}
