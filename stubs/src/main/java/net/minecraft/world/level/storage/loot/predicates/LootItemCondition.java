// Stand-in for the host: a condition on a loot context; the stand-in reads minecraft:killed_by_player and takes every other condition as true.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition {
    Codec<Holder<LootItemCondition>> CODEC = Codec.STRING.optionalFieldOf("condition", "").xmap(
            type -> Holder.<LootItemCondition>direct(new Typed(type)),
            holder -> holder.value() instanceof Typed typed ? typed.type() : "").codec();

    boolean test(LootContext context);

    /** A condition by its type: killed_by_player holds when a player dealt the killing blow. */
    record Typed(String type) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return !type.equals("minecraft:killed_by_player") || context.getOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER) != null;
        }
    }
}
