// Stand-in for the host: SkyRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class SkyRenderState {
}
