package net.minecraft;

// Stand-in for Minecraft's Packet (class_2596): only what BondCraft calls.
public interface class_2596 {
}
