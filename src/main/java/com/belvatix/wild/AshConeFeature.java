/*
 * Builds a small rock cone in the overworld. place rejects other dimensions, picks a height, and
 * passes cone the ground level just below the origin. cone does all the block work through
 * WorldGenLevel and reports how many blocks it laid above the ground. Each column of a square
 * around the centre gets a noisy height that falls off with distance, and the 3x3 centre is held
 * lower as a crater. place succeeds only when at least one block went above the ground.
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

/** A small ash cone with a crater at its crown, placed only in the overworld. */
public record AshConeFeature(BlockState rock, BlockState glass, BlockState sulfur, BlockState vent,
        int maxHeight) implements Feature {

    /**
     * The 3 to 6 range on max_height keeps the nextInt bound in place at 1 or more.
     */
    public static final MapCodec<AshConeFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.fieldOf("rock").forGetter(AshConeFeature::rock),
            BlockState.CODEC.fieldOf("glass").forGetter(AshConeFeature::glass),
            BlockState.CODEC.fieldOf("sulfur").forGetter(AshConeFeature::sulfur),
            BlockState.CODEC.fieldOf("vent").forGetter(AshConeFeature::vent),
            Codec.intRange(3, 6).fieldOf("max_height").forGetter(AshConeFeature::maxHeight)
    ).apply(i, AshConeFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        // Height runs from 3 up to maxHeight; with maxHeight 6, nextInt(4) gives 0 to 3 and so a
        // height of 3 to 6.
        int height = 3 + random.nextInt(maxHeight - 2);
        return cone(level, random, origin.getX(), origin.getY() - 1, origin.getZ(), height,
                rock, glass, sulfur, vent) > 0;
    }

    /** A rock cone with a noisy surface: a few rock blocks fill down below the ground, the 3x3
     *  crown is capped with glass around a central vent, and sulfur may sit on the ring at
     *  distance two. Returns the blocks laid above the ground. */
    public static int cone(WorldGenLevel level, RandomSource random, int cx, int groundY, int cz, int height,
            BlockState rock, BlockState glass, BlockState sulfur, BlockState vent) {
        int radius = height + 1;
        int laid = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The added noise of 0 to 0.6 roughens the flanks so the outline is not a clean
                // circle.
                double r = Math.sqrt(dx * dx + dz * dz) + random.nextDouble() * 0.6;
                // Height falls by one block per block of distance; for height 4, a column at dx 4,
                // dz 0 gets top 1 when the noise is at most 0.5, and 0 (skipped) above that.
                int top = (int) Math.round(height - r + 1);
                if (top <= 0) continue;
                boolean crater = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
                // Crater columns stop at height - 1 above ground, below the height or height + 1
                // the centre would otherwise reach, which sinks the crown.
                int surface = groundY + (crater ? height - 1 : top);
                // Rock fills up to three blocks from ground level downward and stops at the first
                // solid block, so the cone sits on the ground rather than over hollows.
                for (int y = groundY; y > groundY - 3; y--) {
                    cursor.set(cx + dx, y, cz + dz);
                    if (!level.getBlockState(cursor).canBeReplaced()) break;
                    level.setBlock(cursor, rock, Block.UPDATE_CLIENTS);
                }
                for (int y = groundY + 1; y <= surface; y++) {
                    cursor.set(cx + dx, y, cz + dz);
                    // Logs are built over; any other solid block ends the column.
                    if (!level.getBlockState(cursor).canBeReplaced()
                            && !level.getBlockState(cursor).is(BlockTags.LOGS)) break;
                    // The cap goes on only if the column reaches its surface; a solid block that
                    // ends the column early leaves that crater spot without glass or vent.
                    level.setBlock(cursor, crater && y == surface
                            ? (dx == 0 && dz == 0 ? vent : glass) : rock, Block.UPDATE_CLIENTS);
                    laid++;
                }
                // Clear replaceable plants left just above the surface.
                cursor.set(cx + dx, surface + 1, cz + dz);
                if (level.getBlockState(cursor).canBeReplaced() && !level.getBlockState(cursor).isAir()) {
                    level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // Sulfur sits on the ring at Chebyshev distance two, only where that column is
                // within two of full height, on one try in three, and only where the spot above
                // the surface is air after the plant clearing.
                if (!crater && Math.max(Math.abs(dx), Math.abs(dz)) == 2 && top >= height - 2
                        && random.nextInt(3) == 0 && level.getBlockState(cursor).isAir()) {
                    level.setBlock(cursor, sulfur, Block.UPDATE_CLIENTS);
                }
            }
        }
        // Counts only blocks laid above ground, so a cone blocked entirely by solid terrain
        // returns 0 and place reports failure.
        return laid;
    }
}
