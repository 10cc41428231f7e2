// Stand-in for the host: BlockEntityRenderState, written from the mod's calls.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
