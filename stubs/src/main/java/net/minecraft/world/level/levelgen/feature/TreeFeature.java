// Stand-in for the host: the plain tree feature (minecraft:tree): a straight trunk of the trunk block under a blob of the foliage block.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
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

/** Reads the trunk and foliage providers (simple state providers), the straight trunk placer and the blob foliage placer. */
public record TreeFeature(BlockState trunk, BlockState foliage, TrunkPlacer trunkPlacer, FoliagePlacer foliagePlacer)
        implements Feature {

    /**
     * Any type other than the expected one fails to decode here, whereas the game's codecs
     * dispatch over every registered state provider, trunk placer and foliage placer type.
     */
    private static Codec<String> type(String expected) {
        return Codec.STRING.validate(t -> t.equals(expected) ? DataResult.success(t)
                : DataResult.error(() -> "type " + t + " is not read by the stand-in (only " + expected + ")"));
    }

    /** A simple_state_provider: always the one state. */
    static final Codec<BlockState> PROVIDER = RecordCodecBuilder.create(i -> i.group(
            type("minecraft:simple_state_provider").fieldOf("type").forGetter(s -> "minecraft:simple_state_provider"),
            BlockState.CODEC.fieldOf("state").forGetter(s -> s)
    ).apply(i, (t, s) -> s));

    public record TrunkPlacer(int baseHeight, int randA, int randB) {
        static final Codec<TrunkPlacer> CODEC = RecordCodecBuilder.create(i -> i.group(
                type("minecraft:straight_trunk_placer").fieldOf("type").forGetter(p -> "minecraft:straight_trunk_placer"),
                Codec.intRange(0, 32).fieldOf("base_height").forGetter(TrunkPlacer::baseHeight),
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(TrunkPlacer::randA),
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(TrunkPlacer::randB)
        ).apply(i, (t, base, a, b) -> new TrunkPlacer(base, a, b)));
    }

    public record FoliagePlacer(int radius, int offset, int height) {
        /**
         * Radius and offset are plain ints in this stub, while the game reads them as int
         * providers, which also accept a distribution object in place of a number.
         */
        static final Codec<FoliagePlacer> CODEC = RecordCodecBuilder.create(i -> i.group(
                type("minecraft:blob_foliage_placer").fieldOf("type").forGetter(p -> "minecraft:blob_foliage_placer"),
                Codec.intRange(0, 16).fieldOf("radius").forGetter(FoliagePlacer::radius),
                Codec.intRange(0, 16).fieldOf("offset").forGetter(FoliagePlacer::offset),
                Codec.intRange(0, 16).fieldOf("height").forGetter(FoliagePlacer::height)
        ).apply(i, (t, radius, offset, height) -> new FoliagePlacer(radius, offset, height)));
    }

    public static final MapCodec<TreeFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            PROVIDER.fieldOf("trunk_provider").forGetter(TreeFeature::trunk),
            PROVIDER.fieldOf("foliage_provider").forGetter(TreeFeature::foliage),
            TrunkPlacer.CODEC.fieldOf("trunk_placer").forGetter(TreeFeature::trunkPlacer),
            FoliagePlacer.CODEC.fieldOf("foliage_placer").forGetter(TreeFeature::foliagePlacer)
    ).apply(i, TreeFeature::new));

    static {
        BuiltInRegistries.FEATURE_TYPE.register(Identifier.withDefaultNamespace("tree"), CODEC);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    private static boolean free(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

    /** The trunk goes up from the origin; fails, placing nothing, when a trunk cell is taken. */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int height = trunkPlacer.baseHeight() + random.nextInt(trunkPlacer.randA() + 1) + random.nextInt(trunkPlacer.randB() + 1);
        for (int y = 0; y < height; y++) {
            if (!free(level, origin.above(y))) return false;
        }
        // Unlike the game's straight trunk placer, nothing is written below the origin: no dirt
        // provider is read, so the ground under the trunk is left as it is.
        for (int y = 0; y < height; y++) level.setBlock(origin.above(y), trunk, Block.UPDATE_ALL);
        // The blob: foliagePlacer.height() layers up to the trunk's top, one narrower layer above it, corners left out.
        int top = origin.getY() + height - 1 + foliagePlacer.offset();
        for (int y = top - foliagePlacer.height() + 1; y <= top + 1; y++) {
            int r = y > top ? Math.max(foliagePlacer.radius() - 1, 0) : foliagePlacer.radius();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Corners are always left out here, whereas the game's blob placer keeps some
                    // corner blocks at random.
                    if (r > 0 && Math.abs(dx) == r && Math.abs(dz) == r) continue;
                    BlockPos at = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    if (free(level, at)) level.setBlock(at, foliage, Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }
}
