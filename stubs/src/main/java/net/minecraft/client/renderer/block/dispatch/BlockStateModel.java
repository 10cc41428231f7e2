// Stand-in for the host: BlockStateModel, written from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

public class BlockStateModel {
}
