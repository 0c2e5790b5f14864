// Stand-in for Minecraft's LunarWorldView (class_5424): only what BondCraft calls.
package net.minecraft;

public interface class_5424 {
	long method_30271();
}
