/*
 * Places a small cluster of spring blocks on overworld ground near the origin, then, on a
 * ventPercent roll, one or two vent blocks a little to one side. place picks the counts and the
 * chance. springs and vents both use ground to find an acceptable surface block within one block
 * of y, and clearAbove to strip a replaceable block from the space above each block they set. The
 * static helpers take the block state as a parameter and return how many blocks they set.
 */
package com.belvatix.wild;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public record HotSpringFeature(BlockState spring, BlockState vent, int ventPercent) implements Feature {
    /**
     * Decoding limits vent_percent to 0..100; 0 never adds vents, and 100 always does once a
     * spring is placed.
     */
    public static final MapCodec<HotSpringFeature> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(BlockState.CODEC.fieldOf("spring").forGetter(HotSpringFeature::spring),
                    BlockState.CODEC.fieldOf("vent").forGetter(HotSpringFeature::vent),
                    Codec.intRange(0, 100).fieldOf("vent_percent").forGetter(HotSpringFeature::ventPercent))
                    .apply(i, HotSpringFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        // y is one below the origin, and ground scans from y + 1 down to y - 1, so surfaces from
        // origin.y - 2 up to origin.y qualify.
        int y = origin.getY() - 1;
        int springs = springs(level, random, spring, origin.getX(), y, origin.getZ(),
                2 + random.nextInt(3));
        // Vents need at least one spring. With ventPercent 30 the roll passes on 0 to 29, so 30
        // times in 100.
        if (springs > 0 && random.nextInt(100) < ventPercent) {
            vents(level, random, vent, origin.getX(), y, origin.getZ(), 1 + random.nextInt(2));
        }
        // Success depends only on springs; vents that fail to place do not change the result.
        return springs > 0;
    }

    public static int springs(WorldGenLevel level, RandomSource random, BlockState springBlock,
            int x, int y, int z, int count) {
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Only the first of the two to four attempts is pinned to x/z; later ones fall within
            // one block of it and may repeat a column.
            int px = i == 0 ? x : x + random.nextInt(3) - 1;
            int pz = i == 0 ? z : z + random.nextInt(3) - 1;
            if (ground(level, pos, px, y, pz)) {
                level.setBlock(pos, springBlock, Block.UPDATE_CLIENTS);
                // Leaves air above the new block, which HotGroundBlock needs before it shows
                // steam.
                clearAbove(level, pos.above());
                placed++;
            }
        }
        return placed;
    }

    public static int vents(WorldGenLevel level, RandomSource random, BlockState ventBlock,
            int x, int y, int z, int count) {
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Vents open two or three blocks to the side of the springs.
            int px = x + (random.nextBoolean() ? 1 : -1) * (2 + random.nextInt(2));
            // Along z the vent may sit up to two blocks either way, so each vent lands in a 2 by 5
            // strip on the chosen side.
            int pz = z + random.nextInt(5) - 2;
            if (ground(level, pos, px, y, pz)) {
                level.setBlock(pos, ventBlock, Block.UPDATE_CLIENTS);
                clearAbove(level, pos.above());
                placed++;
            }
        }
        return placed;
    }

    /** Moves pos to the surface at x/z and accepts it only if no fluid sits above and it is
     * stone, soil, gravel, snow, calcite or packed ice. */
    private static boolean ground(WorldGenLevel level, BlockPos.MutableBlockPos pos,
            int x, int middle, int z) {
        int top = SaltFlatFeature.top(level, x, middle, z);
        // Integer.MIN_VALUE is top's marker for a column with no usable surface in range.
        if (top == Integer.MIN_VALUE) {
            return false;
        }
        pos.set(x, top, z);
        if (!level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.SUBSTRATE_OVERWORLD)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.CALCITE) || state.is(Blocks.PACKED_ICE);
    }

    private static void clearAbove(WorldGenLevel level, BlockPos pos) {
        BlockState above = level.getBlockState(pos);
        if (!above.isAir() && above.canBeReplaced() && above.getFluidState().isEmpty()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
