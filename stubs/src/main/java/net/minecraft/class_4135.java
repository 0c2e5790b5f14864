// Stand-in for Minecraft's PrioritizedGoal (class_4135): only what BondCraft calls.
package net.minecraft;

import java.util.EnumSet;

public class class_4135 extends class_1352 {
	private final class_1352 field_18416;
	private final int priority;
	private boolean running;

	public class_4135(int priority, class_1352 goal) {
		this.priority = priority;
		this.field_18416 = goal;
	}

	@Override public boolean method_6264() { return field_18416.method_6264(); }
	@Override public boolean method_6266() { return field_18416.method_6266(); }
	@Override public void method_6268() { field_18416.method_6268(); }

	@Override
	public void method_6269() {
		if (running) return;
		running = true;
		field_18416.method_6269();
	}

	@Override
	public void method_6270() {
		if (!running) return;
		running = false;
		field_18416.method_6270();
	}

	@Override public EnumSet<class_1352.class_4134> method_6271() { return field_18416.method_6271(); }
	public boolean method_19056() { return running; }
	public int method_19057() { return priority; }
}
