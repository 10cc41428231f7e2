// Stand-in for the host: model drawing details shared by renderers.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {
    }

    private ModelFeatureRenderer() {
    }
}
