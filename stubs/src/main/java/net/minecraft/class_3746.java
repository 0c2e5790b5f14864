package net.minecraft;

// Stand-in for Minecraft's TestableWorld (class_3746): only what BondCraft calls.
public interface class_3746 {
}
