// Stand-in for Minecraft's Heightmap (class_2902): only what BondCraft calls.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {

	public static enum class_2903 {
		/** WORLD_SURFACE: the first air block above any non-air block. */
		field_13194(state -> !state.method_26215()),
		/** MOTION_BLOCKING_NO_LEAVES: above blocks that block motion or hold a fluid, leaves excluded. */
		field_13203(state -> (state.method_26204().hasCollision() || state.method_51176()) && !(state.method_26204() instanceof class_2397));

		private final Predicate<class_2680> blockPredicate;

		class_2903(Predicate<class_2680> blockPredicate) {
			this.blockPredicate = blockPredicate;
		}

		public Predicate<class_2680> getBlockPredicate() { return blockPredicate; }
	}
}
