// Stand-in for Minecraft's AbstractBlock (class_4970): only what BondCraft calls.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {

	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		private static class_265 fullCube;
		private static class_265 empty;

		protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
			super(block, entries);
		}

		public class_2248 method_26204() { return owner; }

		public class_265 method_26220(class_1922 world, class_2338 pos) {
			if (fullCube == null) {
				fullCube = class_259.method_1078(new class_238(0, 0, 0, 1, 1, 1));
				empty = class_259.method_1078(new class_238(0, 0, 0, 0, 0, 0));
			}
			// Every block collides as a full unit cube or not at all, unlike Minecraft, where each
			// block state supplies its own collision shape.
			return owner.hasCollision() ? fullCube : empty;
		}

		public class_3610 method_26227() { return owner.getFluidState(); }
		public boolean method_26215() { return owner.isAirBlock(); }
		public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(owner.getId()); }
		public boolean method_51176() { return !owner.getFluidState().method_15769(); }
		public boolean method_27852(class_2248 block) { return owner == block; }
		public boolean method_45474() { return owner.isReplaceableBlock(); }
		public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) { return owner.isFullCube(); }
		public boolean method_26228(class_1922 world, class_2338 pos) { return owner.isFullCube() && owner.isOpaque(); }
	}
}
