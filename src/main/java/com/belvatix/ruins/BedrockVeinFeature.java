package com.belvatix.ruins;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.material.TechMaterial;
import com.belvatix.worldgen.VeinGridFeature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places a bedrock vein's markers in the vein's {@link BedrockVeins.Planned#centre()} chunk: ore
 * blocks just above the bedrock, and a few sample blocks on the surface (in the Nether, on the
 * first open floor above the bedrock).
 */
public record BedrockVeinFeature(TechMaterial.OreHost dimension, Block ore, Block sample)
        implements Feature {

    /**
     * Read from feature config: the host dimension plus the ore and sample blocks, both by
     * registry name.
     */
    public static final MapCodec<BedrockVeinFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            VeinGridFeature.HOST_CODEC.fieldOf("dimension").forGetter(BedrockVeinFeature::dimension),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("ore").forGetter(BedrockVeinFeature::ore),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("sample").forGetter(BedrockVeinFeature::sample)
    ).apply(i, BedrockVeinFeature::new));

    /** The fewest ore markers placed in the chunk. */
    private static final int ORE_BLOCKS = 10;
    /** Spots tried for the samples; at most two are placed. */
    private static final int SAMPLE_TRIES = 4;
    private static final int FLOOR_SEARCH = 8;
    /** How far up to look for an open Nether floor. */
    private static final int NETHER_SEARCH = 64;

    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        ChunkPos chunk = ChunkPos.containing(origin);
        BedrockVeins.Planned plan = BedrockVeins.plan(level.getSeed(), dimension, chunk);
        // Only the vein's centre chunk gets markers. The rest of its field, and chunks with no
        // vein, place nothing.
        if (plan == null || !plan.centre().equals(chunk)) {
            return false;
        }
        // Seeded from the world seed and chunk, not the given random, so the markers come out the
        // same each time this chunk is generated.
        RandomSource shape = RandomSource.create(level.getSeed() ^ chunk.pack() ^ 0xdee9L);
        return placeMarkers(level, shape, chunk, ore.defaultBlockState(),
                sample.defaultBlockState(), dimension == TechMaterial.OreHost.NETHER);
    }

    /**
     * Sprinkles the ore over the chunk's bedrock and lands up to two samples. {@code underside}
     * puts the samples on the first open floor above the bedrock instead of the surface, for
     * dimensions under a roof.
     */
    private static boolean placeMarkers(
            WorldGenLevel level, RandomSource random, ChunkPos chunk,
            BlockState ore, BlockState sample, boolean underside) {
        boolean placed = false;
        // Between 10 and 14 ore tries, since nextInt(5) gives 0 to 4.
        int count = ORE_BLOCKS + random.nextInt(ORE_BLOCKS / 2);
        for (int i = 0; i < count; i++) {
            // Offsets 2 to 13 keep the ore at least two blocks inside the chunk's edges.
            int x = chunk.getMinBlockX() + 2 + random.nextInt(12);
            int z = chunk.getMinBlockZ() + 2 + random.nextInt(12);
            BlockPos at = aboveBedrock(level, x, z);
            if (at != null) {
                level.setBlock(at, ore, Block.UPDATE_CLIENTS);
                placed = true;
                // Now and then a second ore block on top, where there is rock.
                if (random.nextInt(3) == 0 && isRock(level.getBlockState(at.above()))) {
                    level.setBlock(at.above(), ore, Block.UPDATE_CLIENTS);
                }
            }
        }
        int samples = 0;
        for (int i = 0; i < SAMPLE_TRIES && samples < 2; i++) {
            // Offsets 3 to 12 keep samples further from the chunk's edges than the ore.
            int x = chunk.getMinBlockX() + 3 + random.nextInt(10);
            int z = chunk.getMinBlockZ() + 3 + random.nextInt(10);
            // In the Nether the scan starts one above minY + 8 and looks for open floor, not the
            // heightmap surface.
            BlockPos at = underside
                    ? openFloor(level, x, level.getMinY() + 8, z)
                    : new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            // A sample only goes into air without fluid where it can survive. Failed spots use up
            // one of the four tries.
            if (at != null && level.getBlockState(at).isAir()
                    && level.getFluidState(at).isEmpty() && sample.canSurvive(level, at)) {
                level.setBlock(at, sample, Block.UPDATE_CLIENTS);
                samples++;
            }
        }
        // Reports ore placement only. Samples do not change the result.
        return placed;
    }

    /** The first block above the bedrock (and bedrock ore) at {@code x, z} if it is rock, else null. */
    private static BlockPos aboveBedrock(WorldGenLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, level.getMinY(), z);
        // Steps over bedrock and bedrock ore, checking at most nine blocks. If it is still bedrock
        // at the top, the answer is null.
        for (int up = 0; up <= FLOOR_SEARCH; up++) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.BEDROCK) || state.is(Ruins.BEDROCK_ORE.get())) {
                pos.move(0, 1, 0);
                continue;
            }
            return isRock(state) ? pos.immutable() : null;
        }
        return null;
    }

    /** A solid, breakable, fluid-free block without a block entity that is not bedrock. */
    private static boolean isRock(BlockState state) {
        // A negative destroy time marks an unbreakable block, so those never count as rock.
        return !state.isAir() && state.getFluidState().isEmpty() && !state.hasBlockEntity()
                && !state.is(Blocks.BEDROCK) && state.isSolid()
                && state.getBlock().defaultDestroyTime() >= 0.0f;
    }

    /**
     * The first air block directly above a solid floor, scanning up from just above {@code
     * baseline}, or null if none is found within range.
     */
    private static BlockPos openFloor(WorldGenLevel level, int x, int baseline, int z) {
        for (int up = 1; up <= NETHER_SEARCH; up++) {
            BlockPos at = new BlockPos(x, baseline + up, z);
            // Gives up at the build limit rather than reading outside the world.
            if (level.isOutsideBuildHeight(at)) {
                return null;
            }
            if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isSolid()) {
                return at;
            }
        }
        return null;
    }
}
