package net.minecraft;

// Stand-in for Minecraft's TrackedData (class_2940): only what BondCraft calls.
public class class_2940 {
}
