// Stand-in for Minecraft's VehicleInventory (class_7265): only what BondCraft calls.
package net.minecraft;

public interface class_7265 {
	default class_243 method_19538() { return null; }
	default class_1937 method_37908() { return null; }
	default boolean method_31481() { return false; }
}
