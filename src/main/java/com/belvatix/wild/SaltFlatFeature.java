/*
 * Lays a patch of salt crust over dry overworld ground and, on a brinePercent roll, sets one to
 * three brine blocks near its centre. place picks a radius from maxRadius, flat fills a jittered
 * disc column by column, and pools scatters the brine. Both find the surface with top, which
 * HotSpringFeature.ground also uses. Above each block they set, a replaceable, fluid-free block is
 * removed by clearPlant.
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

public record SaltFlatFeature(BlockState crust, BlockState brine, int maxRadius,
        int brinePercent) implements Feature {
    /**
     * Decoding limits max_radius to 3..7 and brine_percent to 0..100; the lower bound of 3 keeps
     * the bound that place passes to nextInt at 1 or more.
     */
    public static final MapCodec<SaltFlatFeature> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(BlockState.CODEC.fieldOf("crust").forGetter(SaltFlatFeature::crust),
                    BlockState.CODEC.fieldOf("brine").forGetter(SaltFlatFeature::brine),
                    Codec.intRange(3, 7).fieldOf("max_radius").forGetter(SaltFlatFeature::maxRadius),
                    Codec.intRange(0, 100).fieldOf("brine_percent").forGetter(SaltFlatFeature::brinePercent))
                    .apply(i, SaltFlatFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        // nextInt(maxRadius - 2) yields 0..maxRadius - 3, so the radius runs from 3 to maxRadius
        // inclusive. maxRadius 7 gives 3..7, and maxRadius 3 always gives 3.
        int radius = 3 + random.nextInt(maxRadius - 2);
        int y = origin.getY() - 1;
        int placed = flat(level, random, crust, origin.getX(), y, origin.getZ(), radius);
        // Brine is tried only when some crust was laid, with one to three attempts.
        if (placed > 0 && random.nextInt(100) < brinePercent) {
            pools(level, random, brine, origin.getX(), y, origin.getZ(), 1 + random.nextInt(3));
        }
        return placed > 0;
    }

    /** Lays a roughly circular sheet of crust over dry ground around x/z; spots with fluid
     * above them are skipped. */
    public static int flat(WorldGenLevel level, RandomSource random, BlockState crust,
            int x, int middle, int z, int radius) {
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Each cell's cutoff is jittered to radius² - 1, radius² or radius² + 1, which
                // roughens the rim. With radius 3, cell (3, 1) at distance² 10 joins only on the
                // +1 roll, and (3, 0) at 9 is dropped only on the -1 roll.
                if (dx * dx + dz * dz > radius * radius + random.nextInt(3) - 1) {
                    continue;
                }
                int y = top(level, x + dx, middle, z + dz);
                if (y == Integer.MIN_VALUE) {
                    continue;
                }
                pos.set(x + dx, y, z + dz);
                if (dryGround(level, pos)) {
                    level.setBlock(pos, crust, Block.UPDATE_CLIENTS);
                    clearPlant(level, pos.above());
                    placed++;
                }
            }
        }
        return placed;
    }

    public static int pools(WorldGenLevel level, RandomSource random, BlockState brineBlock,
            int x, int middle, int z, int count) {
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Every attempt lands within one block of the centre, so attempts can repeat a column.
            int px = x + random.nextInt(3) - 1;
            int pz = z + random.nextInt(3) - 1;
            int y = top(level, px, middle, pz);
            if (y == Integer.MIN_VALUE) {
                continue;
            }
            pos.set(px, y, pz);
            // Brine only settles on salt crust or dry ground.
            if (level.getBlockState(pos).is(WildBlocks.SALT_CRUST.get()) || dryGround(level, pos)) {
                level.setBlock(pos, brineBlock, Block.UPDATE_CLIENTS);
                clearPlant(level, pos.above());
                placed++;
            }
        }
        return placed;
    }

    /** Scans from middle + 1 down to middle - 1 for a non-replaceable block with air or a
     * replaceable block above it; returns Integer.MIN_VALUE if there is none. */
    static int top(WorldGenLevel level, int x, int middle, int z) {
        // The starting y is overwritten on the first pass. The loop visits middle + 1, middle and
        // middle - 1 in that order and returns the first hit, so the highest qualifying block
        // wins.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, middle + 2, z);
        for (int y = middle + 1; y >= middle - 1; y--) {
            pos.setY(y);
            BlockState above = level.getBlockState(pos.above());
            if (level.getBlockState(pos).canBeReplaced()
                    || (!above.isAir() && !above.canBeReplaced())) {
                continue;
            }
            return y;
        }
        return Integer.MIN_VALUE;
    }

    private static boolean dryGround(WorldGenLevel level, BlockPos pos) {
        // Any fluid above a block disqualifies it, so crust and brine are never set beneath a
        // fluid.
        if (!level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return state.is(BlockTags.SAND) || state.is(BlockTags.SUBSTRATE_OVERWORLD)
                || state.is(BlockTags.TERRACOTTA) || state.is(Blocks.SANDSTONE)
                || state.is(Blocks.RED_SANDSTONE) || state.is(Blocks.GRAVEL);
    }

    /**
     * Same rule as HotSpringFeature.clearAbove: only a non-air, replaceable block holding no fluid
     * is turned into air.
     */
    private static void clearPlant(WorldGenLevel level, BlockPos pos) {
        BlockState above = level.getBlockState(pos);
        if (!above.isAir() && above.canBeReplaced() && above.getFluidState().isEmpty()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }
}
