// Stand-in for the host: BlockOutlineRenderState, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class BlockOutlineRenderState {
}
