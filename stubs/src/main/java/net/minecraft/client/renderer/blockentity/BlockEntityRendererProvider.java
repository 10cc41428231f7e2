// Stand-in for the host: BlockEntityRendererProvider, written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
}
