// Stand-in for Minecraft's Util (class_156): only what BondCraft calls.
package net.minecraft;

public class class_156 {
	public static String method_646(String type, class_2960 id) {
		return id == null ? type + ".unregistered_sadface" : type + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
	}

	public static long method_658() { return System.nanoTime() / 1000000L; }
}
