package net.minecraft;

// Stand-in for Minecraft's TrackedDataHandler (class_2941): only what BondCraft calls.
public class class_2941<T> {
}
