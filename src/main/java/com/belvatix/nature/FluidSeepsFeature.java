package com.belvatix.nature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.machine.FluidDeposits;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Surfaces the fluid deposit of an overworld chunk:
 *
 *  <ul><li>oil deposits leave tar seeps on the ground (heavy and raw oil twice as often), and</li>
 *  <li>gas deposits break the surface as a few vents.</li></ul>
 *
 *  A chunk without a deposit has nothing to show. */
public record FluidSeepsFeature(BlockState tar, BlockState vent, int oilPercent, int gasPercent) implements Feature {
    public static final MapCodec<FluidSeepsFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.fieldOf("tar").forGetter(FluidSeepsFeature::tar),
            BlockState.CODEC.fieldOf("vent").forGetter(FluidSeepsFeature::vent),
            Codec.intRange(0, 100).fieldOf("oil_percent").forGetter(FluidSeepsFeature::oilPercent),
            Codec.intRange(0, 100).fieldOf("gas_percent").forGetter(FluidSeepsFeature::gasPercent)
    ).apply(i, FluidSeepsFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Deposits are only looked up for the overworld, so other dimensions get nothing.
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        ChunkPos chunk = ChunkPos.containing(origin);
        FluidDeposits.Deposit deposit = FluidDeposits.at(level.getSeed(), Level.OVERWORLD,
                level.getBiome(FluidDeposits.biomePos(level, generator.getSeaLevel(), chunk)), chunk);
        if (deposit == null) return false;
        // Seeded from the world seed and packed chunk position instead of the feature random, so a
        // chunk always gets the same spot and rolls. Multiplication binds before the XORs.
        RandomSource r = RandomSource.create(level.getSeed() ^ chunk.pack() * 0x2545F4914F6CDD1DL ^ 0x5EE9L);
        // The centre lies 3..12 blocks into the chunk. A seep radius of at most 3 and a vent
        // spread of ±3 keep every block inside columns 0..15.
        int x = chunk.getMinBlockX() + 3 + r.nextInt(10);
        int z = chunk.getMinBlockZ() + 3 + r.nextInt(10);
        boolean placed = switch (deposit.kind()) {
            // If the roll fails, placeSeep is never called and the feature reports nothing placed.
            case OIL, LIGHT_OIL -> r.nextInt(100) < oilPercent && placeSeep(level, r, tar, x, z) > 0;
            // Doubled chance capped at 100: 30 becomes 60, and 70 becomes 100.
            case HEAVY_OIL, RAW_OIL -> r.nextInt(100) < Math.min(100, oilPercent * 2)
                    && placeSeep(level, r, tar, x, z) > 0;
            case NATURAL_GAS, SOUR_GAS -> r.nextInt(100) < gasPercent
                    && placeVents(level, r, vent, x, z, 1 + r.nextInt(3)) > 0;
            // Any other deposit kind leaves no trace on the surface.
            default -> false;
        };
        return placed;
    }

    /** A ragged-edged patch of tar on the ground around (x, z); returns the number of blocks placed. */
    public static int placeSeep(WorldGenLevel level, RandomSource random, BlockState tar, int x, int z) {
        int placed = 0;
        // Radius is 2 or 3.
        int radius = 2 + random.nextInt(2);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The threshold is jittered by -1..+1 per column, which makes the edge ragged.
                // With radius 2, the column at (2, 1) has distance 5 against a threshold of 3..5,
                // so it is only taken on the highest roll.
                if (dx * dx + dz * dz > radius * radius + random.nextInt(3) - 1) continue;
                if (!ground(level, pos, x + dx, z + dz)) continue;
                if (!clearPlant(level, pos.above())) continue;
                // Flag 2 sends the change to clients without neighbour updates.
                level.setBlock(pos, tar, Block.UPDATE_CLIENTS);
                placed++;
            }
        }
        return placed;
    }

    /** Up to {@code count} vents scattered around (x, z); returns the number placed. */
    public static int placeVents(WorldGenLevel level, RandomSource random, BlockState vent, int x, int z, int count) {
        int placed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; i++) {
            // Offsets are -3..3. Two tries can pick the same column, so fewer than count vents may
            // result.
            int px = x + random.nextInt(7) - 3;
            int pz = z + random.nextInt(7) - 3;
            if (!ground(level, pos, px, pz)) continue;
            if (!clearPlant(level, pos.above())) continue;
            level.setBlock(pos, vent, Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed;
    }

    /** Moves {@code pos} to the top block of the column; true if it is natural ground with no fluid above it. */
    private static boolean ground(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z) {
        // The heightmap gives the first free y, so -1 is the top block. Leaves are ignored so a
        // canopy does not hide the ground.
        pos.set(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
        BlockState state = level.getBlockState(pos);
        // Rejects seabeds and riverbeds.
        if (!level.getFluidState(pos.above()).isEmpty()) return false;
        return state.is(BlockTags.SUBSTRATE_OVERWORLD) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || state.is(BlockTags.BASE_STONE_OVERWORLD);
    }

    /** Clears a plant (both halves of a double plant) from {@code pos}; false if fluid or something solid is there. */
    private static boolean clearPlant(WorldGenLevel level, BlockPos pos) {
        BlockState above = level.getBlockState(pos);
        if (above.isAir()) return true;
        if (!above.getFluidState().isEmpty()) return false;
        // Vegetation blocks that are not replaceable are still cleared.
        if (!above.canBeReplaced() && !(above.getBlock() instanceof VegetationBlock)) return false;
        // The upper half is removed before the lower one so it is not left standing alone. This
        // only happens when the block above really is the same plant.
        if (above.getBlock() instanceof DoublePlantBlock && above.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER
                && level.getBlockState(pos.above()).is(above.getBlock())) {
            level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        return true;
    }
}
