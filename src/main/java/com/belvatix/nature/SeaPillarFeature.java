package com.belvatix.nature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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

/**
 * One pillar rising from the sea floor, thinning upward and built of {@code blocks}
 * mixed randomly.
 */
public record SeaPillarFeature(List<BlockState> blocks, int minHeight, int maxHeight)
		implements Feature {
	/**
	 * Both heights must be 1 to 16, but min_height above max_height is not rejected. The blocks
	 * list must be non-empty, because pillar picks with nextInt(blocks.size()).
	 */
	public static final MapCodec<SeaPillarFeature> CODEC = RecordCodecBuilder.mapCodec(i ->
			i.group(
							BlockState.CODEC.listOf().fieldOf("blocks").forGetter(SeaPillarFeature::blocks),
							Codec.intRange(1, 16).fieldOf("min_height").forGetter(SeaPillarFeature::minHeight),
							Codec.intRange(1, 16).fieldOf("max_height").forGetter(SeaPillarFeature::maxHeight))
					.apply(i, SeaPillarFeature::new));

	@Override
	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(
			WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
		ChunkPos chunk = ChunkPos.containing(origin);
		// Keeping x and z in 4 to 11 within the chunk keeps the 3x3 footprint (offsets -1 to 1)
		// inside the chunk, at columns 3 to 12.
		int x = chunk.getMinBlockX() + 4 + random.nextInt(8);
		int z = chunk.getMinBlockZ() + 4 + random.nextInt(8);
		BlockPos floor = new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z), z);
		if (level.getFluidState(floor).isEmpty()) {
			return false; // not in the water
		}
		// The height is minHeight plus 0 to maxHeight - minHeight; for example, 3 and 6 give 3 to
		// 6. If max is below min, Math.max(1, …) makes it exactly minHeight.
		return pillar(
						level,
						random,
						floor,
						blocks,
						minHeight + random.nextInt(Math.max(1, maxHeight - minHeight + 1)))
				> 0;
	}

	/**
	 * The tapering pillar column: a cross of five with random corners at its base, a
	 * square of four up to half its height and a single block above, each cell a random
	 * pick of {@code blocks}. Only fluid-filled cells inside the build height are replaced.
	 * Returns the number placed.
	 */
	public static int pillar(
			WorldGenLevel level, RandomSource random, BlockPos base, List<BlockState> blocks, int height) {
		int placed = 0;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int dy = 0; dy < height; dy++) {
			// Here r = 1 marks the base row, r = 0 the rows below height / 2, and r = -1
			// everything above. At height 6, dy 0 is the base, dy 1 to 2 the square and dy 3 to 5
			// the single block; at height 2 there is no square.
			int r = dy == 0 ? 1 : (dy < height / 2 ? 0 : -1);
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					boolean in = r == 1 // cross of five plus random corners
							? Math.abs(dx) + Math.abs(dz) < 2 || random.nextInt(2) == 0
							: r == 0 ? dx >= 0 && dz >= 0 : dx == 0 && dz == 0;
					if (!in) {
						continue;
					}
					pos.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
					// Only fluid cells are replaced, so the pillar never overwrites the floor and
					// stops at the water surface. Flag 2 notifies clients without neighbour
					// updates.
					if (!level.getFluidState(pos).isEmpty() && !level.isOutsideBuildHeight(pos)) {
						level.setBlock(pos, blocks.get(random.nextInt(blocks.size())), Block.UPDATE_CLIENTS);
						placed++;
					}
				}
			}
		}
		return placed;
	}
}
