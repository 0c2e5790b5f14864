// Stand-in for Minecraft's WorldAccess (class_1936): only what BondCraft calls.
package net.minecraft;

public interface class_1936 extends class_1924, class_4538, class_1945, class_5424 {
	void method_8406(class_2394 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ);
	class_5819 method_8409();
	net.minecraft.server.MinecraftServer method_8503();
}
