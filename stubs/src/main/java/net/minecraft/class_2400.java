// Stand-in for Minecraft's DefaultParticleType (class_2400): only what BondCraft calls.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
	public class_2400(class_2960 id) {
		super(id);
	}
}
