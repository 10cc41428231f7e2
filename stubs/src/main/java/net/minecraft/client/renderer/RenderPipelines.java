// Stand-in for the host: RenderPipelines, written from the mod's calls.
package net.minecraft.client.renderer;

public class RenderPipelines {
}
