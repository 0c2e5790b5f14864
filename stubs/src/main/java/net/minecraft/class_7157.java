// Stand-in for Minecraft's CommandRegistryAccess (class_7157): only what BondCraft calls.
package net.minecraft;

public interface class_7157 {
}
