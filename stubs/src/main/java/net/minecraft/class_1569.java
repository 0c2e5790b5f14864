// Stand-in for Minecraft's Monster (class_1569): only what BondCraft calls.
package net.minecraft;

public interface class_1569 {
}
