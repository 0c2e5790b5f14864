package net.minecraft;

// Stand-in for Minecraft's LunarWorldView (class_5424): only what BondCraft calls.
public interface class_5424 {
	long method_30271();
}
