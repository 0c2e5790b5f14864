// Stand-in for Minecraft's WorldChunk (class_2818): only what BondCraft calls.
package net.minecraft;

public class class_2818 extends class_2791 {

	public class_2818(class_1937 world, class_1923 pos) {
		super(pos);
	}
}
