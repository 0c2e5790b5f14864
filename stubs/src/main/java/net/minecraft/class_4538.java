// Stand-in for Minecraft's WorldView (class_4538): only what BondCraft calls.
package net.minecraft;

public interface class_4538 extends class_1920, class_1941 {
	class_6880<class_1959> method_23753(class_2338 pos);
	class_2791 method_22350(class_2338 pos);
	int method_22339(class_2338 pos);
	class_2338 method_8598(class_2902.class_2903 type, class_2338 pos);
	int method_8624(class_2902.class_2903 type, int x, int z);
}
