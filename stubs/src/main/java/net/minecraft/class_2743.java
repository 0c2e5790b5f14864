package net.minecraft;

// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (class_2743): only what BondCraft calls.
public class class_2743 {
}
