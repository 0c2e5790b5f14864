// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (class_2743): only what BondCraft calls.
package net.minecraft;

public class class_2743 implements class_2596 {

	public class_2743(class_1297 entity) {
	}
}
