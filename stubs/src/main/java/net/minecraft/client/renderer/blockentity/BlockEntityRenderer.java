// Stand-in for the host: BlockEntityRenderer, written from the mod's calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T, U> {
}
