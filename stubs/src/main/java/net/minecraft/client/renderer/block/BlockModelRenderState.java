// Stand-in for the host: BlockModelRenderState, written from the mod's calls.
package net.minecraft.client.renderer.block;

public class BlockModelRenderState {
}
