package net.minecraft;

// Stand-in for Minecraft's EntityRendererFactory (class_5617): only what BondCraft calls.
public interface class_5617 {

	public static class class_5618 {
		public class_630 method_32167(class_5601 p0) { return null; }
	}
}
