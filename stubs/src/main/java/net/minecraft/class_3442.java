// Stand-in for Minecraft's ServerStatHandler (class_3442): only what BondCraft calls.
package net.minecraft;

public class class_3442 extends class_3469 {
}
