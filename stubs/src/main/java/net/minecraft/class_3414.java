package net.minecraft;

// Stand-in for Minecraft's SoundEvent (class_3414): only what BondCraft calls.
public class class_3414 {
}
