package com.belvatix.nature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Crater and meteorite: a shallow bowl blasted out of the ground, a rubble rim kicked up around it, and a
 *  small mass of the core block at the bottom. */
public record MeteoriteFeature(BlockState core, int minRadius, int maxRadius) implements Feature {
    /**
     * min > max is not rejected. For example, min 5 and max 3 give Math.max(1, -1) = 1, so the
     * radius is always 5.
     */
    public static final MapCodec<MeteoriteFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BlockState.CODEC.fieldOf("core").forGetter(MeteoriteFeature::core),
            Codec.intRange(2, 6).fieldOf("min_radius").forGetter(MeteoriteFeature::minRadius),
            Codec.intRange(2, 6).fieldOf("max_radius").forGetter(MeteoriteFeature::maxRadius)
    ).apply(i, MeteoriteFeature::new));

    /** What the impact throws around / leaves in the bowl's bottom. */
    private static final BlockState[] LINING = {
            Blocks.GRAVEL.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(),
            Blocks.TUFF.defaultBlockState(),
            Blocks.COARSE_DIRT.defaultBlockState()
    };

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        ChunkPos chunk = ChunkPos.containing(origin);
        // centred on the middle of the chunk
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // The top block of the column, with water ignored.
        BlockPos surface = new BlockPos(x, level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1, z);
        // Rejects underwater sites and sites within 8 of the floor. At radius 6 the deepest block
        // laid is 5 below the surface.
        if (!level.getFluidState(surface.above()).isEmpty() || surface.getY() <= level.getMinY() + 8) return false;
        // Uniform in minRadius..maxRadius inclusive.
        int radius = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
        return crater(level, random, surface, radius, core) > 0;
    }

    /** Carves the crater bowl into {@code surface}; returns the number of core blocks laid at the bottom. */
    public static int crater(WorldGenLevel level, RandomSource random, BlockPos surface, int radius, BlockState core) {
        // Radius 2 gives depth 2, radius 5 gives 3.0, and radius 6 gives 3.6.
        double depth = Math.max(2, radius * 0.6);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int reach = radius + 1;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // Jitter of 0..0.4 roughens the bowl outline.
                double d = Math.sqrt(dx * dx + dz * dz) + random.nextDouble() * 0.4;
                int columnX = surface.getX() + dx;
                int columnZ = surface.getZ() + dz;
                if (d < radius) {
                    // bowl profile: deepest at the centre, smooth at the rim
                    int bottom = surface.getY() - (int) Math.round(depth * (1 - d / radius * (d / radius)));
                    // Clears from just above the floor to 4 above the surface, including the
                    // surface block, so plants and trunks over the bowl go too. Bedrock stays.
                    for (int y = bottom + 1; y <= surface.getY() + 4; y++) {
                        pos.set(columnX, y, columnZ);
                        if (!level.getBlockState(pos).is(Blocks.BEDROCK)) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    // rubble lining of the bowl floor
                    for (int y = bottom - 1; y <= bottom; y++) {
                        pos.set(columnX, y, columnZ);
                        if (!level.getBlockState(pos).isAir() && !level.getBlockState(pos).is(Blocks.BEDROCK)) {
                            level.setBlock(pos, LINING[random.nextInt(LINING.length)], Block.UPDATE_CLIENTS);
                        }
                    }
                } else if (d < radius + 1.2 && random.nextInt(3) != 0) {
                    // rubble rim around the crater, only where there's something to rest on
                    pos.set(columnX, surface.getY() + 1, columnZ);
                    if (level.getBlockState(pos).canBeReplaced() && !level.getBlockState(pos.below()).isAir()) {
                        // Gravel or coarse dirt only.
                        level.setBlock(pos, LINING[random.nextInt(2) == 0 ? 0 : 3], Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // the body itself: a small cluster of core blocks at the crater bottom
        int bottom = surface.getY() - (int) Math.round(depth);
        int laid = 0;
        // The centre, a plus shape one layer below, and two blocks beside the centre on the floor.
        for (int[] o : new int[][]{{0, 0, 0}, {0, -1, 0}, {1, -1, 0}, {-1, -1, 0}, {0, -1, 1}, {0, -1, -1}, {1, 0, 0}, {0, 0, 1}}) {
            // The first three offsets are always tried. After that each is a coin flip, so 3 to 8
            // are laid unless bedrock is in the way. Skipped bedrock does not count toward the
            // three.
            if (laid >= 3 && random.nextInt(2) == 0) continue;
            pos.set(surface.getX() + o[0], bottom + o[1], surface.getZ() + o[2]);
            if (level.getBlockState(pos).is(Blocks.BEDROCK)) continue;
            level.setBlock(pos, core, Block.UPDATE_CLIENTS);
            laid++;
        }
        return laid;
    }
}
