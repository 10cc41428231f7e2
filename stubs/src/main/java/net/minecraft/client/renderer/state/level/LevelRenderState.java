// Stand-in for the host: LevelRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
}
