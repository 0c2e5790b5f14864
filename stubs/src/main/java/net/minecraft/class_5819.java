// Stand-in for Minecraft's Random (class_5819): only what BondCraft calls; backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
	/**
	 * Unlike Minecraft's own random, this one does not throw when several threads use it at once.
	 */
	static class_5819 method_43049(long seed) { return new Impl(seed); }
	static class_5819 method_43047() { return new Impl(new java.util.Random().nextLong()); }

	java.util.Random backing();

	default int method_43048(int bound) { return backing().nextInt(bound); }
	default boolean method_43056() { return backing().nextBoolean(); }
	default float method_43057() { return backing().nextFloat(); }
	default double method_43058() { return backing().nextDouble(); }

	final class Impl implements class_5819 {
		private final java.util.Random random;

		Impl(long seed) { this.random = new java.util.Random(seed); }

		@Override public java.util.Random backing() { return random; }
	}
}
