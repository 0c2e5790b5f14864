package net.minecraft;

// Stand-in for Minecraft's PersistentStateManager (class_26): only what BondCraft calls.
public class class_26 {
	public class_18 method_17924(java.util.function.Function p0, java.util.function.Supplier p1, java.lang.String p2) { return null; }
	public void method_125() {  }
}
