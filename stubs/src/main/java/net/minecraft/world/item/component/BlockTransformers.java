// Stand-in for the host: the keys of the built-in block transformers.
package net.minecraft.world.item.component;

import net.minecraft.core.component.BlockTransformer;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockTransformers {
    public static final ResourceKey<BlockTransformer> AXE = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("block_transformer")),
            Identifier.withDefaultNamespace("axe"));

    private BlockTransformers() {}
}
