// Stand-in for Minecraft's TrackedDataHandler (class_2941): only what BondCraft calls.
package net.minecraft;

public class class_2941<T> {
}
