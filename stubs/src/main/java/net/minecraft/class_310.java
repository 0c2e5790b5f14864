// Stand-in for Minecraft's MinecraftClient (class_310): only what BondCraft calls.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
	private static class_310 instance;
	public class_437 field_1755;
	public final class_315 field_1690 = new class_315();
	public class_746 field_1724;
	public final class_327 field_1772 = new class_327();
	public class_638 field_1687;
	private final class_1041 window = new class_1041(427, 240);
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private class_634 networkHandler;

	public class_310() {
		instance = this;
	}

	public static synchronized class_310 method_1551() {
		if (instance == null) new class_310();
		return instance;
	}

	public class_1041 method_22683() { return window; }

	public class_1297 method_1560() { return field_1724; }

	public class_634 method_1562() { return networkHandler; }

	/** Joins a world: sets player and world, and a network handler whose player list holds the player. */
	public void joinWorld(class_746 player, class_638 world) {
		field_1724 = player;
		field_1687 = world;
		networkHandler = new class_634();
		networkHandler.addPlayer(player.method_7334());
	}

	public void method_1507(class_437 screen) {
		if (field_1755 != null) field_1755.method_25432();
		field_1755 = screen;
		if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** One client tick: queued tasks, the open screen's tick, then END_CLIENT_TICK. */
	public void tick() {
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();
		if (field_1755 != null) field_1755.method_25393();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/** One frame: the HUD callbacks, then the open screen; returns what was drawn. */
	public class_332 render(int mouseX, int mouseY, float tickDelta) {
		class_332 context = new class_332(window.method_4486(), window.method_4502());
		HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
		if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, tickDelta);
		return context;
	}

	/** A key press: goes to the open screen, otherwise to the key bindings with that code. */
	public void keyPressed(int keyCode) {
		if (field_1755 != null) field_1755.method_25404(keyCode, 0, 0);
		else class_304.onKeyPressed(keyCode);
	}

	public void charTyped(char chr) {
		if (field_1755 != null) field_1755.method_25400(chr, 0);
	}

	public void mouseClicked(double mouseX, double mouseY, int button) {
		if (field_1755 != null) field_1755.method_25402(mouseX, mouseY, button);
	}

	public void mouseScrolled(double mouseX, double mouseY, double amount) {
		if (field_1755 != null) field_1755.method_25401(mouseX, mouseY, amount);
	}
}
