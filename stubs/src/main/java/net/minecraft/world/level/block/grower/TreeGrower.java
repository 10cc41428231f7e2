// Stand-in for the host: what tree a sapling grows into.
package net.minecraft.world.level.block.grower;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

import org.jspecify.annotations.Nullable;

public final class TreeGrower {
    private final String name;
    private final WeightedList<? extends ResourceKey<?>> trees;
    private final @Nullable ResourceKey<?> tree;

    /**
     * megaTrees and flowers are accepted but never stored, so this stub never grows a two-by-two
     * tree or the flower variant the game's grower picks when flowers are nearby.
     */
    public TreeGrower(String name, WeightedList<? extends ResourceKey<?>> trees, WeightedList<? extends ResourceKey<?>> megaTrees,
            WeightedList<? extends ResourceKey<?>> flowers, @Nullable ResourceKey<?> tree) {
        this.name = name;
        this.trees = trees;
        this.tree = tree;
    }

    // Replaces the sapling with its tree feature; puts the sapling back when the tree does not fit.
    @SuppressWarnings("unchecked")
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        ResourceKey<?> key = tree;
        if (!trees.values().isEmpty()) key = trees.values().get(random.nextInt(trees.values().size()));
        if (key == null) return false;
        Optional<? extends Holder<Feature>> feature = level.registryAccess().lookupOrThrow(Registries.FEATURE)
                .get((ResourceKey<Feature>) key);
        if (feature.isEmpty()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (feature.get().value().place(level, generator, random, pos)) return true;
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
