// Stand-in for the host: the built-in block transformers: the axe's strips a log into its stripped form.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockTransformers {
    public static final ResourceKey<BlockTransformer> AXE = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("block_transformer")),
            Identifier.withDefaultNamespace("axe"));

    private static final BlockTransformer AXE_STRIPPING = new BlockTransformer(List.of(new BlockTransformer.BlockTransformData(Set.of(),
            Holder.direct(BlockTransformers::stripped))));

    // The axe's transformer, under its key.
    public static Holder<BlockTransformer> axe() {
        return new Holder<>() {
            @Override
            public BlockTransformer value() {
                return AXE_STRIPPING;
            }

            @Override
            public Optional<ResourceKey<BlockTransformer>> unwrapKey() {
                return Optional.of(AXE);
            }
        };
    }

    // minecraft:<wood>_log becomes minecraft:stripped_<wood>_log, keeping its axis; anything else is left (null).
    private static @Nullable BlockState stripped(Level level, RandomSource random, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Only minecraft ids ending in _log strip here; the game's axe also strips wood, stems,
        // hyphae and bamboo blocks, and scrapes or unwaxes copper.
        if (id == null || !id.getNamespace().equals("minecraft") || !id.getPath().endsWith("_log")) return null;
        return BuiltInRegistries.BLOCK.getOptional(id.withPath("stripped_" + id.getPath())).map(b -> b.withPropertiesOf(state)).orElse(null);
    }

    private BlockTransformers() {}
}
