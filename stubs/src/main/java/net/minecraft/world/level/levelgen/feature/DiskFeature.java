// Stand-in for the host: the disk feature (minecraft:disk): a round bed of one block laid into the matching ground.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

/** Reads state_provider (its fallback, a simple state provider; rules are not read), target, radius (a constant) and half_height. */
public record DiskFeature(BlockState state, BlockPredicate target, int radius, int halfHeight) implements Feature {
    public static final MapCodec<DiskFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            TreeFeature.PROVIDER.fieldOf("fallback").codec().fieldOf("state_provider").forGetter(DiskFeature::state),
            BlockPredicate.CODEC.fieldOf("target").forGetter(DiskFeature::target),
            Codec.intRange(0, 8).fieldOf("radius").forGetter(DiskFeature::radius),
            Codec.intRange(0, 4).fieldOf("half_height").forGetter(DiskFeature::halfHeight)
    ).apply(i, DiskFeature::new));

    static {
        BuiltInRegistries.FEATURE_TYPE.register(Identifier.withDefaultNamespace("disk"), CODEC);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    /** Within radius of the origin, and half_height above and below it, every block the target matches becomes the state. */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = halfHeight; dy >= -halfHeight; dy--) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (!target.test(level, pos)) continue;
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }
        return placed;
    }
}
