// Stand-in for Minecraft's EntityLike (class_5568): only what BondCraft calls.
package net.minecraft;

public interface class_5568 {
	class_2338 method_24515();
	class_238 method_5829();
	int method_5628();
	java.util.UUID method_5667();
}
