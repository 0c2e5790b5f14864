// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (class_2743): only what BondCraft calls.
package net.minecraft;

public class class_2743 implements class_2596 {
	private final int entityId;
	private final class_243 velocity;

	public class_2743(class_1297 entity) {
		this.entityId = entity.method_5628();
		this.velocity = entity.method_18798();
	}

	public int getEntityId() { return entityId; }
	public class_243 getVelocity() { return velocity; }
}
