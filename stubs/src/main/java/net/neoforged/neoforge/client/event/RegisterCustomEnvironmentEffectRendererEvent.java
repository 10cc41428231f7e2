// Stand-in for the host: registration of custom sky renderers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.CustomSkyboxRenderer;

/**
 * Renderers kept by id in order; repeats overwrite.
 */
public class RegisterCustomEnvironmentEffectRendererEvent extends Event {
    public final Map<Identifier, CustomSkyboxRenderer> skyboxRenderers = new LinkedHashMap<>();

    public void registerSkyboxRenderer(Identifier id, CustomSkyboxRenderer renderer) {
        skyboxRenderers.put(id, renderer);
    }
}
