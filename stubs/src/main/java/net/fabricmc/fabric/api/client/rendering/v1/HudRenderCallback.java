// Stand-in for Fabric API's HudRenderCallback: fired by class_310.render() each frame before the screen.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
	Event<HudRenderCallback> EVENT = EventFactory.create(listeners -> (drawContext, tickDelta) -> {
		for (HudRenderCallback listener : listeners) listener.onHudRender(drawContext, tickDelta);
	});

	void onHudRender(class_332 drawContext, float tickDelta);
}
