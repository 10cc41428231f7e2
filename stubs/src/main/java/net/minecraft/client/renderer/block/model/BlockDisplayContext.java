// Stand-in for the host: BlockDisplayContext, written from the mod's calls.
package net.minecraft.client.renderer.block.model;

public class BlockDisplayContext {
}
