// Stand-in for Minecraft's Fertilizable (class_2256): only what BondCraft calls.
package net.minecraft;

public interface class_2256 {
}
