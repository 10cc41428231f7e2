// Stand-in for the host: a criterion trigger whose instances test a player-side condition.
package net.minecraft.advancements.triggers;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    /** Awards every loaded advancement criterion of this trigger whose conditions decode and pass the test. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        Identifier id = BuiltInRegistries.TRIGGER_TYPE.getKey(this);
        if (id == null || player.level().getServer() == null) return;
        // Scans all loaded advancements and decodes conditions on each call; the game tests only
        // registered listeners, and the player condition too.
        for (AdvancementHolder holder : player.level().getServer().getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion> c : holder.value().criteria().entrySet()) {
                if (!c.getValue().trigger().equals(id)) continue;
                Optional<T> instance = codec().parse(JsonOps.INSTANCE, c.getValue().conditions()).result();
                if (instance.isPresent() && test.test(instance.get())) player.getAdvancements().award(holder, c.getKey());
            }
        }
    }

    public interface SimpleInstance {
        Optional<Holder<LootItemCondition>> player();
    }
}
