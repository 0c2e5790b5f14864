// Stand-in for Minecraft's FluidState (class_3610): only what BondCraft calls.
package net.minecraft;

public class class_3610 {
	public static final class_3610 EMPTY = new class_3610(null, false);
	public static final class_3610 WATER = new class_3610(new class_2960("minecraft", "water"), true);

	private final class_2960 fluidId;
	private final boolean still;

	public class_3610(class_2960 fluidId, boolean still) {
		this.fluidId = fluidId;
		this.still = still;
	}

	public boolean method_15769() { return fluidId == null; }
	public boolean method_15767(class_6862<?> tag) { return fluidId != null && tag.contains(fluidId); }
	public boolean method_15771() { return still; }

	@Override
	public String toString() { return fluidId == null ? "empty" : fluidId + (still ? "" : "[flowing]"); }
}
