/*
 * Fills a roughened ellipsoid of the configured block state into overworld base stone around the
 * origin, and reports whether any block changed. The codec reads the state and two radii. The
 * place method draws the radii and a simplex noise field from the same random source, then scans a
 * box around the origin. Each point inside the noisy hull that is base stone within height limits
 * is replaced.
 */
package com.belvatix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * A filled ellipsoid of {@code state} carved into overworld base stone. The
 * radii are random per attempt between {@code minRadius} and
 * {@code maxRadius}, and a noise term roughens the hull. Horizontal reach is
 * capped at 15 blocks from the origin.
 */
public record StoneBodyFeature(BlockState state, int minRadius, int maxRadius) implements Feature {

    public static final MapCodec<StoneBodyFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.fieldOf("state").forGetter(StoneBodyFeature::state),
            Codec.intRange(3, 12).fieldOf("min_radius").forGetter(StoneBodyFeature::minRadius),
            Codec.intRange(3, 12).fieldOf("max_radius").forGetter(StoneBodyFeature::maxRadius)
            ).apply(i, StoneBodyFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() { return CODEC; }

    /** The hull roughness: the ellipsoid's edge varies by up to this fraction, at this noise frequency. */
    private static final double ROUGH = 0.35, ROUGH_FREQ = 0.18;

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator,
                         RandomSource random, BlockPos origin) {
        // If maxRadius is below minRadius, the range collapses to minRadius; for example, min 8
        // and max 5 gives rx = 8.
        double rx = Mth.nextInt(random, minRadius, Math.max(minRadius, maxRadius));
        // rz falls between 0.7 and 1.3 times rx, and ry between 0.45 and 0.7 times rx; with rx =
        // 8, rz is 5.6 to 10.4 and ry is 3.6 to 5.6, giving a flattened lens.
        double rz = rx * (0.7 + random.nextDouble() * 0.6);
        double ry = rx * (0.45 + random.nextDouble() * 0.25);
        SimplexNoise noise = new SimplexNoise(random);
        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The scan reaches 25% past each radius so the hull still fits when the noise swells it,
        // and horizontal reach is capped at 15; rz = 15.6 would need 20 and is cut to 15.
        int reachX = Math.min(15, (int) Math.ceil(rx * 1.25));
        int reachY = (int) Math.ceil(ry * 1.25);
        int reachZ = Math.min(15, (int) Math.ceil(rz * 1.25));
        for (int dx = -reachX; dx <= reachX; dx++) {
        for (int dz = -reachZ; dz <= reachZ; dz++) {
            for (int dy = -reachY; dy <= reachY; dy++) {
                // r is the normalized ellipsoid distance, where 1.0 is the smooth hull; the noise
                // shifts that hull by up to ±35% per point, and a point is filled when r stays
                // within it.
                double r = dx * dx / (rx * rx) + dy * dy / (ry * ry) + dz * dz / (rz * rz);
                double surface = 1.0 + ROUGH * noise.get(dx * ROUGH_FREQ, dy * ROUGH_FREQ, dz * ROUGH_FREQ);
                if (r > surface) continue;
                pos.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                if (pos.getY() > level.getMinY() && pos.getY() < level.getMaxY()
                        && level.getBlockState(pos).is(BlockTags.BASE_STONE_OVERWORLD)) {
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }}
        return placed;
    }
}
