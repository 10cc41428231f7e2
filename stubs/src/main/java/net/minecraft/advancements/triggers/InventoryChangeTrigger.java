// Stand-in for the host: fires when a player's inventory changes; each of the criterion's items must be carried.
package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, Inventory inventory) {
        // The player condition is never tested here; the game checks it.
        trigger(player, instance -> instance.matches(inventory));
    }

    public record TriggerInstance(Optional<Holder<LootItemCondition>> player, List<LootItemCondition.Predicate> items)
            implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * Slots conditions go unread; the game also tests full, empty and occupied slot counts.
         */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
                LootItemCondition.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                LootItemCondition.Predicate.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(TriggerInstance::items)
        ).apply(i, TriggerInstance::new));

        boolean matches(Inventory inventory) {
            for (LootItemCondition.Predicate item : items) {
                boolean carried = false;
                for (int slot = 0; slot < inventory.getContainerSize() && !carried; slot++)
                    carried = !inventory.getItem(slot).isEmpty() && item.matches(inventory.getItem(slot));
                if (!carried) return false;
            }
            return true;
        }
    }
}
