// Stand-in for the host: BlockModelResolver, written from the mod's calls.
package net.minecraft.client.renderer.block;

public class BlockModelResolver {
}
