// Stand-in for the host: a test of the block at a position (matching_blocks, all_of, any_of), as world generation data writes it.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockPredicate {
    boolean test(WorldGenLevel level, BlockPos pos);

    Identifier type();

    /** The blocks matched: one id, a list of ids, or "#" and a block tag; each id must name a block. */
    Codec<List<String>> BLOCKS = Codec.either(Codec.STRING, Codec.STRING.listOf())
            .<List<String>>xmap(e -> e.map(List::of, l -> l), Either::right)
            .validate(names -> names.stream().allMatch(n -> n.startsWith("#") || BuiltInRegistries.BLOCK.containsKey(Identifier.parse(n)))
                    ? DataResult.success(names) : DataResult.error(() -> "unknown block in " + names));

    /** The block at pos plus offset is one of blocks. */
    record MatchingBlocks(List<String> blocks, BlockPos offset) implements BlockPredicate {
        static final MapCodec<MatchingBlocks> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BLOCKS.fieldOf("blocks").forGetter(MatchingBlocks::blocks),
                BlockPos.CODEC.optionalFieldOf("offset", BlockPos.ZERO).forGetter(MatchingBlocks::offset)
        ).apply(i, MatchingBlocks::new));

        @Override
        public boolean test(WorldGenLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos.offset(offset));
            for (String name : blocks) {
                if (name.startsWith("#") ? state.is(TagKey.create(Registries.BLOCK, Identifier.parse(name.substring(1))))
                        : state.is(BuiltInRegistries.BLOCK.getValue(Identifier.parse(name)))) return true;
            }
            return false;
        }

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("matching_blocks");
        }
    }

    /** Every one of predicates holds (all_of), or at least one (any_of). */
    record Combined(List<BlockPredicate> predicates, boolean all) implements BlockPredicate {
        @Override
        public boolean test(WorldGenLevel level, BlockPos pos) {
            for (BlockPredicate p : predicates) {
                if (p.test(level, pos) != all) return !all;
            }
            return all;
        }

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace(all ? "all_of" : "any_of");
        }
    }

    private static MapCodec<Combined> combined(boolean all) {
        return Codec.lazyInitialized(() -> CODEC).listOf().fieldOf("predicates")
                .xmap(predicates -> new Combined(predicates, all), Combined::predicates);
    }

    Map<Identifier, MapCodec<? extends BlockPredicate>> TYPES = Map.of(
            Identifier.withDefaultNamespace("matching_blocks"), MatchingBlocks.CODEC,
            Identifier.withDefaultNamespace("all_of"), combined(true),
            Identifier.withDefaultNamespace("any_of"), combined(false));

    /**
     * Reads only matching_blocks, all_of and any_of; any other type id, such as the game's not or
     * solid, fails here with an error, where the game decodes it.
     */
    Codec<BlockPredicate> CODEC = Identifier.CODEC
            .validate(t -> TYPES.containsKey(t) ? DataResult.success(t)
                    : DataResult.error(() -> "block predicate " + t + " is not read by the stand-in"))
            .dispatch("type", BlockPredicate::type, TYPES::get);
}
