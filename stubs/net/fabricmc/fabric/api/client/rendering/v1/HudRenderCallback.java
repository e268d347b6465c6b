// Stand-in for Fabric API's HudRenderCallback: fired each frame after the HUD is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(handlers -> (ctx, tickDelta) ->
            handlers.forEach(h -> h.onHudRender(ctx, tickDelta)));

    void onHudRender(class_332 ctx, float tickDelta);
}
