// Stand-in for the host: BlockAndTintGetter, written from the mod's calls.
package net.minecraft.client.renderer.block;

public class BlockAndTintGetter {
}
