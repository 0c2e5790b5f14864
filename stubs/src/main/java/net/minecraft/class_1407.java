// Stand-in for Minecraft's BirdNavigation (class_1407): only what BondCraft calls.
package net.minecraft;

public class class_1407 extends class_1408 {
	protected boolean canPathThroughDoors;
	protected boolean canEnterOpenDoors;

	public class_1407(class_1308 entity, class_1937 world) {
		super(entity, world);
	}

	/**
	 * This stub only stores the door flags. Vanilla passes them to its path node maker.
	 */
	public void method_6331(boolean value) { this.canPathThroughDoors = value; }
	public void method_6332(boolean value) { this.canEnterOpenDoors = value; }

	@Override
	protected boolean movesVertically() { return true; }
}
