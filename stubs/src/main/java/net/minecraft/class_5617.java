// Stand-in for Minecraft's EntityRendererFactory (class_5617): only what BondCraft calls.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
	class_897<T> create(class_5617.class_5618 context);

	public static class class_5618 {
		private final class_898 renderDispatcher;

		public class_5618(class_898 renderDispatcher) {
			this.renderDispatcher = renderDispatcher;
		}

		public class_898 getRenderDispatcher() { return renderDispatcher; }

		/** Each call gives a fresh plain part tree. */
		public class_630 method_32167(class_5601 layer) {
			return new class_630();
		}
	}
}
