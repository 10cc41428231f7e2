// Stand-in for the host: the single block feature (minecraft:simple_block): one block where it can stay.
package net.minecraft.world.level.levelgen.feature;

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

/** Reads to_place (a simple state provider). */
public record SimpleBlockFeature(BlockState toPlace) implements Feature {
    public static final MapCodec<SimpleBlockFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            TreeFeature.PROVIDER.fieldOf("to_place").forGetter(SimpleBlockFeature::toPlace)
    ).apply(i, SimpleBlockFeature::new));

    static {
        BuiltInRegistries.FEATURE_TYPE.register(Identifier.withDefaultNamespace("simple_block"), CODEC);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    /** Sets the block at the origin, unless the block could not stay there (its canSurvive). */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!toPlace.canSurvive(level, origin)) return false;
        level.setBlock(origin, toPlace, Block.UPDATE_CLIENTS);
        return true;
    }
}
