// Stand-in for the host: the mining rules an item carries.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    private static final Codec<String> TAG_CODEC = Codec.STRING;
    private static final Codec<List<Block>> LIST_CODEC = BuiltInRegistries.BLOCK.byNameCodec().listOf();

    private static final Codec<HolderSet<Block>> BLOCKS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, HolderSet<Block> blocks) {
            if (blocks instanceof HolderSet.Named<Block> named) return TAG_CODEC.encodeStart(ops, "#" + named.key().location());
            return LIST_CODEC.encodeStart(ops, blocks.stream().map(Holder::value).toList());
        }

        @Override
        public <T> DataResult<HolderSet<Block>> parse(DynamicOps<T> ops, T input) {
            DataResult<String> text = TAG_CODEC.parse(ops, input);
            // Any string is read as a tag here, so a lone block id such as "minecraft:stone" fails
            // with "Not a block tag", while the game's block-set codec also takes a single id in
            // place of a list.
            if (text.isSuccess()) return parseTag(text.getOrThrow());
            return LIST_CODEC.parse(ops, input).map(Tool::listed);
        }
    };

    public static final Codec<Tool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Rule.CODEC.listOf().fieldOf("rules").forGetter(Tool::rules),
            Codec.FLOAT.optionalFieldOf("default_mining_speed", 1.0F).forGetter(Tool::defaultMiningSpeed),
            Codec.INT.optionalFieldOf("damage_per_block", 1).forGetter(Tool::damagePerBlock),
            Codec.BOOL.optionalFieldOf("can_destroy_blocks_in_creative", true).forGetter(Tool::canDestroyBlocksInCreative)
    ).apply(i, Tool::new));

    private static DataResult<HolderSet<Block>> parseTag(String text) {
        Identifier id = text.startsWith("#") ? Identifier.tryParse(text.substring(1)) : null;
        if (id == null) return DataResult.error(() -> "Not a block tag: " + text);
        return DataResult.success(BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK)
                .getOrThrow(TagKey.create(Registries.BLOCK, id)));
    }

    private static HolderSet<Block> listed(List<Block> blocks) {
        List<Holder<Block>> holders = blocks.stream().map(BuiltInRegistries.BLOCK::wrapAsHolder).toList();
        return () -> holders;
    }

    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.matches(state)) return rule.speed().get();
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.matches(state)) return rule.correctForDrops().get();
        }
        return false;
    }

    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
                BLOCKS_CODEC.fieldOf("blocks").forGetter(Rule::blocks),
                Codec.FLOAT.optionalFieldOf("speed").forGetter(Rule::speed),
                Codec.BOOL.optionalFieldOf("correct_for_drops").forGetter(Rule::correctForDrops)
        ).apply(i, Rule::new));

        boolean matches(BlockState state) {
            return blocks.stream().anyMatch(h -> h.value() == state.getBlock());
        }

        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(HolderSet<Block> blocks) {
            return new Rule(blocks, Optional.empty(), Optional.of(false));
        }
    }
}
