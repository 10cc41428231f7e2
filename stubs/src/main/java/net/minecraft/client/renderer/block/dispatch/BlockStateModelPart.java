// Stand-in for the host: BlockStateModelPart, written from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModelPart {
}
