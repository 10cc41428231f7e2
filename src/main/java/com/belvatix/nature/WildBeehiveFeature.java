package com.belvatix.nature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Wild beehives hung under tree canopies: random columns of the chunk are tried, and the
 * first one topped by leaves with an opening below them gets a hive.
 */
public record WildBeehiveFeature(BlockState hive, int tries) implements Feature {
	/**
	 * tries must be 1 to 16.
	 */
	public static final MapCodec<WildBeehiveFeature> CODEC = RecordCodecBuilder.mapCodec(i ->
			i.group(
							BlockState.CODEC.fieldOf("hive").forGetter(WildBeehiveFeature::hive),
							Codec.intRange(1, 16).fieldOf("tries").forGetter(WildBeehiveFeature::tries))
					.apply(i, WildBeehiveFeature::new));

	/** How far down from the surface hit a hive may fall. */
	private static final int SEARCH = 8;

	@Override
	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(
			WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
		ChunkPos chunk = ChunkPos.containing(origin);
		// The loop stops at the first success, so each call places at most one hive.
		for (int i = 0; i < tries; i++) {
			if (hang(
							level,
							hive,
							chunk.getMinBlockX() + random.nextInt(16),
							chunk.getMinBlockZ() + random.nextInt(16))
					!= null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks down one column from its top leaf block through leaves and logs to the first
	 * air block, and places the hive there if a leaf block sits directly above it.
	 * Returns the placed position, or null if the column rejected it.
	 */
	public static BlockPos hang(WorldGenLevel level, BlockState hive, int x, int z) {
		BlockPos.MutableBlockPos pos =
				new BlockPos.MutableBlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
		if (!level.getBlockState(pos).is(BlockTags.LEAVES)) {
			return null;
		}
		// At most 8 blocks below the top leaf are searched; a deeper canopy is rejected.
		for (int down = 0; down < SEARCH; down++) {
			pos.move(0, -1, 0);
			BlockState state = level.getBlockState(pos);
			if (state.isAir()) {
				// The first air block must lie directly under leaves. Air beneath a log is
				// rejected.
				if (!level.getBlockState(pos.above()).is(BlockTags.LEAVES)) {
					return null; // opening not under leaves
				}
				// Flag 2 notifies clients without neighbour updates.
				level.setBlock(pos, hive, Block.UPDATE_CLIENTS);
				return pos.immutable();
			}
			// Water, ground or any other block ends the search.
			if (!state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS)) {
				return null; // column continues into something other than a tree
			}
		}
		return null;
	}
}
