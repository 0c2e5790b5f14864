package net.minecraft;

// Stand-in for Minecraft's FlightMoveControl (class_1331): only what BondCraft calls.
public class class_1331 extends class_1335 {
}
