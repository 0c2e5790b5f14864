// Stand-in for Minecraft's PersistentState (class_18): only what BondCraft calls.
package net.minecraft;

public abstract class class_18 {
	private boolean dirty;

	public void method_80() { setDirty(true); }
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	public boolean isDirty() { return dirty; }
	public abstract class_2487 method_75(class_2487 nbt);
}
