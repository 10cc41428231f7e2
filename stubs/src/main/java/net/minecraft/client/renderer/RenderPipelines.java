// Stand-in for the host: the named render pipelines the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
    public static final RenderPipeline CELESTIAL = new RenderPipeline("celestial");

    private RenderPipelines() {
    }
}
