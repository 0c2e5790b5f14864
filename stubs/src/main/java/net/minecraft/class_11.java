// Stand-in for Minecraft's Path (class_11): only what BondCraft calls.
package net.minecraft;

// A straight path: one target spot.
public class class_11 {
	private final class_243 target;
	private final class_1297 targetEntity;

	public class_11(class_243 target) {
		this(target, null);
	}

	public class_11(class_243 target, class_1297 targetEntity) {
		this.target = target;
		this.targetEntity = targetEntity;
	}

	/** Where the path ends now: the followed entity's position, else the fixed spot. */
	public class_243 targetPos() {
		return targetEntity != null && targetEntity.method_5805() ? new class_243(targetEntity.method_23317(), targetEntity.method_23318(), targetEntity.method_23321()) : target;
	}

	public class_1297 targetEntity() { return targetEntity; }

	public class_2338 method_48() {
		class_243 pos = targetPos();
		return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
	}
}
