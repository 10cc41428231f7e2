// Stand-in for the host: the ore feature (minecraft:ore): a small body of blocks set into the ground its targets name.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** Reads targets (a rule test, tag_match or block_match, and the state it gives) and size. */
public record OreFeature(List<Target> targets, int size) implements Feature {
    /** Which blocks a target replaces: those of a tag (tag_match) or one block (block_match). */
    public record RuleTest(TagKey<Block> tag, Block block) {
        private static final Map<Identifier, MapCodec<RuleTest>> TYPES = Map.of(
                Identifier.withDefaultNamespace("tag_match"), Identifier.CODEC.fieldOf("tag")
                        .xmap(id -> new RuleTest(TagKey.create(Registries.BLOCK, id), null), r -> r.tag().location()),
                Identifier.withDefaultNamespace("block_match"), BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block")
                        .xmap(b -> new RuleTest(null, b), RuleTest::block));

        static final Codec<RuleTest> CODEC = Identifier.CODEC
                .validate(t -> TYPES.containsKey(t) ? DataResult.success(t)
                        : DataResult.error(() -> "rule test " + t + " is not read by the stand-in"))
                .dispatch("predicate_type", r -> Identifier.withDefaultNamespace(r.tag() != null ? "tag_match" : "block_match"), TYPES::get);

        boolean test(BlockState state) {
            return tag != null ? state.is(tag) : state.is(block);
        }
    }

    public record Target(RuleTest target, BlockState state) {
        static final Codec<Target> CODEC = RecordCodecBuilder.create(i -> i.group(
                RuleTest.CODEC.fieldOf("target").forGetter(Target::target),
                BlockState.CODEC.fieldOf("state").forGetter(Target::state)
        ).apply(i, Target::new));
    }

    public static final MapCodec<OreFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Target.CODEC.listOf().fieldOf("targets").forGetter(OreFeature::targets),
            Codec.intRange(0, 64).fieldOf("size").forGetter(OreFeature::size)
    ).apply(i, OreFeature::new));

    static {
        BuiltInRegistries.FEATURE_TYPE.register(Identifier.withDefaultNamespace("ore"), CODEC);
    }

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    /** A walk of size steps from the origin, each step to a random neighbour: each block passed that a target matches takes its state. */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        BlockPos pos = origin;
        for (int i = 0; i < size; i++) {
            BlockState here = level.getBlockState(pos);
            for (Target t : targets) {
                if (t.target().test(here)) {
                    level.setBlock(pos, t.state(), Block.UPDATE_CLIENTS);
                    placed = true;
                    break;
                }
            }
            pos = pos.relative(Direction.values()[random.nextInt(6)]);
        }
        return placed;
    }
}
