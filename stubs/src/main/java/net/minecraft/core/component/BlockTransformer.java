// Stand-in for the host: BlockTransformer, written from the mod's calls.
package net.minecraft.core.component;

public class BlockTransformer {
}
