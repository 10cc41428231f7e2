package com.belvatix.nature;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.material.TechMaterial;
import com.belvatix.worldgen.VeinGridFeature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Grows the matching {@link IndicatorFlower} over the ore vein that {@link VeinGridFeature} plans for the
 *  chunk.  The flowers are listed in the enum's order; each one is only planted where it can survive. */
public record IndicatorFlowersFeature(List<BlockState> flowers) implements Feature {
    public static final MapCodec<IndicatorFlowersFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.listOf().fieldOf("flowers").forGetter(IndicatorFlowersFeature::flowers)
    ).apply(i, IndicatorFlowersFeature::new));

    /**
     * Caps the scatter radius at 12 blocks, however large the vein is.
     */
    private static final int REACH = 12;

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        VeinGridFeature.Planned plan = VeinGridFeature.plan(level, level.getSeed(),
                TechMaterial.OreHost.OVERWORLD, ChunkPos.containing(origin));
        if (plan == null) return false;
        IndicatorFlower species = IndicatorFlower.forVein(plan.vein());
        // A flowers list shorter than the enum leaves the later species unplanted instead of
        // failing.
        if (species == null || species.ordinal() >= flowers.size()) return false;
        BlockPos centre = plan.centre();
        int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, centre.getX(), centre.getZ());
        // With ground at 64, a centre at 67 still qualifies and one at 68 does not. Deeper veins
        // always qualify.
        if (centre.getY() - 3 > ground) return false;   // vein centred above the ground
        // Seeded from the plan's seed, so the pattern depends only on the plan and not on the
        // feature random.
        RandomSource shape = RandomSource.create(plan.seed() ^ 0xF10A3E5L);
        int radius = Math.min(REACH, plan.radius());
        // 6 to 11 tries.
        return scatter(level, shape, flowers.get(species.ordinal()),
                plan.centre(), radius, 6 + shape.nextInt(6)) > 0;
    }

    /** Tries {@code tries} random columns within {@code radius} of the centre, planting the flower on top where
     *  the spot is air and the flower can survive; returns the number planted. */
    public static int scatter(WorldGenLevel level, RandomSource random, BlockState flower,
                              BlockPos centre, int radius, int tries) {
        int planted = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < tries; i++) {
            // Offsets cover a square of side 2*radius+1, not a circle. A radius of 0 plants only
            // on the centre column.
            int x = centre.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = centre.getZ() + random.nextInt(radius * 2 + 1) - radius;
            // This y is the first free block above the top, which is where the flower goes.
            pos.set(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // Requiring air skips snow layers and existing plants.
            if (!level.getBlockState(pos).isAir() || !flower.canSurvive(level, pos)) continue;
            level.setBlock(pos, flower, Block.UPDATE_CLIENTS);
            planted++;
        }
        return planted;
    }
}
