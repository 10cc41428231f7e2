// Stand-in for the host: a condition on a loot context; the stand-in reads minecraft:killed_by_player, all_of, any_of,
// inverted, entity_properties (the type of the entity the loot is for), match_tool (the tool's items or item tag and
// its enchantments), random_chance, survives_explosion and block_state_property, and takes every other condition as true.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition {
    Codec<Holder<LootItemCondition>> CODEC = Typed.CODEC.xmap(Holder::<LootItemCondition>direct, holder -> (Typed) holder.value());

    boolean test(LootContext context);

    /**
     * A predicate's entity type (entity_properties), or items by id or #tag (match_tool: one or a list) and the
     * enchantments the item must carry ("predicates": {"minecraft:enchantments": [{"enchantments": ID}]}).
     */
    record Predicate(Optional<Identifier> type, List<String> items, List<Identifier> enchantments) {
        private static final Codec<List<String>> ITEMS = Codec.withAlternative(Codec.STRING.listOf(), Codec.STRING.xmap(List::of, List::getFirst));
        private static final Codec<Identifier> ENCHANTMENT = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("enchantments").forGetter(id -> id)).apply(instance, id -> id));
        private static final Codec<List<Identifier>> ENCHANTMENTS = RecordCodecBuilder.create(instance -> instance.group(
                ENCHANTMENT.listOf().optionalFieldOf("minecraft:enchantments", List.of()).forGetter(ids -> ids)).apply(instance, ids -> ids));
        public static final Codec<Predicate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.optionalFieldOf("type").forGetter(Predicate::type),
                ITEMS.optionalFieldOf("items", List.of()).forGetter(Predicate::items),
                ENCHANTMENTS.optionalFieldOf("predicates", List.of()).forGetter(Predicate::enchantments))
                .apply(instance, Predicate::new));

        public boolean matches(ItemStack stack) {
            ItemEnchantments carried = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Identifier enchantment : enchantments) {
                if (carried.keySet().stream().noneMatch(holder -> holder.is(enchantment))) return false;
            }
            if (items.isEmpty()) return true;
            for (String item : items) {
                if (item.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, Identifier.parse(item.substring(1))))
                        : BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(Identifier.parse(item))) return true;
            }
            return false;
        }
    }

    /** block_state_property's block and the property values the broken state must have. */
    record StateCheck(Optional<Identifier> block, Map<String, String> properties) {
        static final MapCodec<StateCheck> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.optionalFieldOf("block").forGetter(StateCheck::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of()).forGetter(StateCheck::properties))
                .apply(instance, StateCheck::new));

        boolean matches(BlockState state) {
            if (block.isPresent() && !block.get().equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) return false;
            for (Map.Entry<String, String> e : properties.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
                if (property == null || !valueName(state, property).equals(e.getValue())) return false;
            }
            return true;
        }

        private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
            return property.getName(state.getValue(property));
        }
    }

    /**
     * A condition by its type: killed_by_player holds when a player dealt the killing blow, all_of when each of its terms
     * holds, any_of when one does, inverted when its term does not, entity_properties when the entity the loot is for is
     * of the predicate's type, match_tool when the tool is one of the predicate's items
     * and carries its enchantments, random_chance by its chance,
     * survives_explosion always (the stand-in's loot has no explosions), block_state_property when the broken block is
     * the named one in the given states.
     */
    record Typed(String type, List<Typed> terms, Optional<Typed> term, Optional<Predicate> predicate, float chance, StateCheck state)
            implements LootItemCondition {
        // The terms are conditions too, so the list reads through this codec once it is made.
        private static final Codec<Typed> TERM = new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Typed input) {
                return Typed.CODEC.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<Typed> parse(DynamicOps<T> ops, T input) {
                return Typed.CODEC.parse(ops, input);
            }
        };

        static final Codec<Typed> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("condition", "").forGetter(Typed::type),
                TERM.listOf().optionalFieldOf("terms", List.of()).forGetter(Typed::terms),
                TERM.optionalFieldOf("term").forGetter(Typed::term),
                Predicate.CODEC.optionalFieldOf("predicate").forGetter(Typed::predicate),
                Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Typed::chance),
                StateCheck.CODEC.forGetter(Typed::state))
                .apply(instance, Typed::new));

        @Override
        public boolean test(LootContext context) {
            return switch (type) {
                case "minecraft:killed_by_player" -> context.getOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER) != null;
                case "minecraft:all_of" -> terms.stream().allMatch(term -> term.test(context));
                case "minecraft:any_of" -> terms.stream().anyMatch(term -> term.test(context));
                case "minecraft:inverted" -> !term.orElseThrow().test(context);
                case "minecraft:entity_properties" -> {
                    Entity entity = context.getOptionalParameter(LootContextParams.THIS_ENTITY);
                    yield entity != null && predicate.flatMap(Predicate::type).map(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())::equals).orElse(true);
                }
                case "minecraft:match_tool" -> {
                    ItemStack tool = context.getOptionalParameter(LootContextParams.TOOL);
                    yield tool != null && predicate.map(p -> p.matches(tool)).orElse(true);
                }
                case "minecraft:random_chance" -> context.getLevel().getRandom().nextFloat() < chance;
                case "minecraft:block_state_property" -> {
                    BlockState broken = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
                    yield broken != null && state.matches(broken);
                }
                default -> true;
            };
        }
    }
}
