// Stand-in for the host: ModelFeatureRenderer, written from the mod's calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
}
