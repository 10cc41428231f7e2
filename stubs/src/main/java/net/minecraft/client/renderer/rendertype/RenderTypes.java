// Stand-in for the host: the render types the mod submits geometry to.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent", null);

    /**
     * Makes a new but equal record on each call; the game caches one per texture.
     */
    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType entityCutoutCull(Identifier texture) {
        return new RenderType("entity_cutout_cull", texture);
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }

    private RenderTypes() {
    }
}
