// Stand-in for the host: the patch feature (minecraft:random_patch): its placed feature tried at scattered spots around the origin.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

/** Reads tries, xz_spread, y_spread and the placed feature, written in place: a configured feature and its block_predicate_filter placements. */
public record RandomPatchFeature(int tries, int xzSpread, int ySpread, Placed feature) implements Feature {
    /** A configured feature written in place: its type and its config. */
    static final Codec<Feature> CONFIGURED = BuiltInRegistries.FEATURE_TYPE.byNameCodec()
            .dispatch("type", Feature::codec, codec -> codec.codec().fieldOf("config"));

    /** The one placement read here, minecraft:block_predicate_filter: the feature is placed only where its predicate holds. */
    private static final Codec<BlockPredicate> FILTER = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.validate(t -> t.equals("minecraft:block_predicate_filter") ? DataResult.success(t)
                    : DataResult.error(() -> "placement " + t + " is not read by the stand-in")).fieldOf("type").forGetter(p -> "minecraft:block_predicate_filter"),
            BlockPredicate.CODEC.fieldOf("predicate").forGetter(p -> p)
    ).apply(i, (t, p) -> p));

    public record Placed(Feature feature, List<BlockPredicate> filters) {
        static final Codec<Placed> CODEC = RecordCodecBuilder.create(i -> i.group(
                CONFIGURED.fieldOf("feature").forGetter(Placed::feature),
                FILTER.listOf().optionalFieldOf("placement", List.of()).forGetter(Placed::filters)
        ).apply(i, Placed::new));
    }

    public static final MapCodec<RandomPatchFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 1024).fieldOf("tries").forGetter(RandomPatchFeature::tries),
            Codec.intRange(0, 16).fieldOf("xz_spread").forGetter(RandomPatchFeature::xzSpread),
            Codec.intRange(0, 16).fieldOf("y_spread").forGetter(RandomPatchFeature::ySpread),
            Placed.CODEC.fieldOf("feature").forGetter(RandomPatchFeature::feature)
    ).apply(i, RandomPatchFeature::new));

    static {
        BuiltInRegistries.FEATURE_TYPE.register(Identifier.withDefaultNamespace("random_patch"), CODEC);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    /** Each try picks a spot up to the spreads away (nearer ones likelier) and places the feature there if its filters hold. */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int placed = 0;
        for (int i = 0; i < tries; i++) {
            BlockPos pos = origin.offset(random.nextInt(xzSpread + 1) - random.nextInt(xzSpread + 1),
                    random.nextInt(ySpread + 1) - random.nextInt(ySpread + 1), random.nextInt(xzSpread + 1) - random.nextInt(xzSpread + 1));
            if (feature.filters().stream().allMatch(f -> f.test(level, pos)) && feature.feature().place(level, generator, random, pos)) placed++;
        }
        return placed > 0;
    }
}
