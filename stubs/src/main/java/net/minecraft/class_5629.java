// Stand-in for Minecraft's EntityTrackingListener (class_5629): only what BondCraft calls.
package net.minecraft;

public interface class_5629 {
	void method_14364(class_2596 packet);
}
