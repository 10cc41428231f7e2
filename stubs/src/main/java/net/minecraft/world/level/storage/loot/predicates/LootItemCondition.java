// Stand-in for the host: a condition on a loot context; the stand-in reads minecraft:killed_by_player, minecraft:all_of and
// minecraft:entity_properties (the type of the entity the loot is for), and takes every other condition as true.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition {
    Codec<Holder<LootItemCondition>> CODEC = Typed.CODEC.xmap(Holder::<LootItemCondition>direct, holder -> (Typed) holder.value());

    boolean test(LootContext context);

    /**
     * A condition by its type: killed_by_player holds when a player dealt the killing blow, all_of when each of its terms
     * holds, entity_properties when the entity the loot is for is of the predicate's type.
     */
    record Typed(String type, List<Typed> terms, Optional<Identifier> entityType) implements LootItemCondition {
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
                Identifier.CODEC.fieldOf("type").codec().optionalFieldOf("predicate").forGetter(Typed::entityType))
                .apply(instance, Typed::new));

        @Override
        public boolean test(LootContext context) {
            return switch (type) {
                case "minecraft:killed_by_player" -> context.getOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER) != null;
                case "minecraft:all_of" -> terms.stream().allMatch(term -> term.test(context));
                case "minecraft:entity_properties" -> {
                    Entity entity = context.getOptionalParameter(LootContextParams.THIS_ENTITY);
                    yield entity != null && entityType.map(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())::equals).orElse(true);
                }
                default -> true;
            };
        }
    }
}
