package com.belvatix.nature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Sedimentary strata: each layer of the config replaces stone and deepslate in a
 * horizontal band whose local thickness and centre vary on 2D noise fields.
 *
 * <p>The noise is derived from the world seed and the layer index and evaluated per
 * column, so bands line up across chunk borders.
 */
public record StrataFeature(List<StrataFeature.Layer> layers) implements Feature {
	/**
	 * min_y and max_y are unbounded, and min_y above max_y is not rejected; thickness must be 1 to
	 * 12.
	 */
	public record Layer(BlockState state, int minY, int maxY, int thickness) {
		public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i ->
				i.group(
								BlockState.CODEC.fieldOf("state").forGetter(Layer::state),
								Codec.INT.fieldOf("min_y").forGetter(Layer::minY),
								Codec.INT.fieldOf("max_y").forGetter(Layer::maxY),
								Codec.intRange(1, 12).fieldOf("thickness").forGetter(Layer::thickness))
						.apply(i, Layer::new));
	}

	public static final MapCodec<StrataFeature> CODEC = RecordCodecBuilder.mapCodec(i ->
			i.group(Layer.CODEC.listOf().fieldOf("layers").forGetter(StrataFeature::layers))
					.apply(i, StrataFeature::new));

	/** Low-frequency noise scales for the band centre and the band thickness. */
	private static final double HEIGHT_SCALE = 1.0 / 220.0;
	/**
	 * These small scales let neighbouring columns sample nearly the same noise, so bands drift
	 * slowly. The band centre varies more slowly than the thickness.
	 */
	private static final double THICKNESS_SCALE = 1.0 / 90.0;

	@Override
	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(
			WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
		ChunkPos chunk = ChunkPos.containing(origin);
		boolean placed = false;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		// Only stone and deepslate replaceables are overwritten. An earlier layer's block
		// therefore blocks later layers, unless that block is itself in one of those tags.
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = layers.get(i);
			// The noise depends on the layer's index, so reordering layers changes where each one
			// lies.
			Noise noise = noise(level.getSeed(), i);
			for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
				for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
					long band = packedBand(noise, layer, x, z);
					if (band == NONE) {
						continue; // pinched out here
					}
					// The y-range is inclusive at both ends and clamped to between level.getMinY()
					// + 1 and level.getMaxY().
					for (int y = Math.max((int) (band >> 32), level.getMinY() + 1);
							y <= Math.min((int) band, level.getMaxY());
							y++) {
						pos.set(x, y, z);
						BlockState state = level.getBlockState(pos);
						// Air, ores and any non-replaceable blocks inside the band are kept.
						if (state.is(BlockTags.STONE_ORE_REPLACEABLES)
								|| state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
							level.setBlock(pos, layer.state, Block.UPDATE_CLIENTS);
							placed = true;
						}
					}
				}
			}
		}
		return placed;
	}

	/** The two noise fields that shape one layer's bands. */
	public record Noise(SimplexNoise height, SimplexNoise thickness) {
	}

	private static final Map<Long, Noise> NOISES = new ConcurrentHashMap<>();
	private static final long NONE = Long.MIN_VALUE;

	/** One layer's noise fields, built per (seed, index) on first use and cached. */
	public static Noise noise(long seed, int index) {
		long key = seed * 31L + index;
		// The whole cache is cleared once it exceeds 64 entries, and dropped entries are rebuilt
		// on demand.
		if (NOISES.size() > 64) {
			NOISES.clear(); // keep the cache bounded; entries are rebuilt on demand
		}
		return NOISES.computeIfAbsent(key, k -> {
			// Using index + 1 keeps index 0 from leaving the seed unchanged. Both fields draw from
			// one RandomSource, so the thickness field differs from the height field.
			RandomSource random = RandomSource.create(seed ^ (23529676525L * (index + 1)));
			return new Noise(new SimplexNoise(random), new SimplexNoise(random));
		});
	}

	/** The {@code [bottom, top]} y-range a layer fills at this column, or null wherever it is
	 * pinched out. */
	public static int[] band(Noise noise, Layer layer, int x, int z) {
		long band = packedBand(noise, layer, x, z);
		// The high 32 bits hold the bottom and the low 32 bits hold the top.
		return band == NONE ? null : new int[] {(int) (band >> 32), (int) band};
	}

	/** {@code [bottom | top]} packed into one long, or {@link #NONE} if the layer is absent. */
	private static long packedBand(Noise noise, Layer layer, int x, int z) {
		// shifted and stretched so the layer pinches out where the noise is low
		double t = (noise.thickness().get(x * THICKNESS_SCALE, z * THICKNESS_SCALE) + 0.15) * 1.4;
		// For example, noise -0.15 gives t = 0, which pinches the layer out. Noise 0.5 gives t =
		// 0.91, so thickness 12 becomes 11. Noise at or above about 0.564 yields the full
		// thickness.
		int thickness = (int) Math.round(layer.thickness * Math.min(1.0, t));
		if (thickness <= 0) {
			return NONE;
		}

		double midY = (layer.minY + layer.maxY) / 2.0;
		double wander = (layer.maxY - layer.minY) / 2.0;
		// The centre wanders by at most wander - thickness / 2, so the band stays within [minY,
		// maxY] give or take rounding. For example, minY -40, maxY 0 and thickness 10 give a
		// centre between -35 and -5. A thickness wider than the range makes the factor negative.
		int centre = (int) Math.round(
				midY + (wander - thickness / 2.0)
						* Math.clamp(noise.height().get(x * HEIGHT_SCALE, z * HEIGHT_SCALE), -1.0, 1.0));

		int bottom = centre - thickness / 2;
		int top = bottom + thickness - 1;
		// The top is masked so its sign bits cannot overwrite the bottom. The bottom comes back
		// via >> 32 and the top via an (int) cast.
		return ((long) bottom << 32) | (top & 0xFFFFFFFFL);
	}
}
