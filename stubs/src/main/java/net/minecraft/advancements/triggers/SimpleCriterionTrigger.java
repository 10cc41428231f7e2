// Stand-in for the host: a criterion trigger whose instances test a player-side condition.
package net.minecraft.advancements.triggers;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    protected void trigger(ServerPlayer player, Predicate<T> test) {
    }

    public interface SimpleInstance {
        Optional<Holder<LootItemCondition>> player();
    }
}
