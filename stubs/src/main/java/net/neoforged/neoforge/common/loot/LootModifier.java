// Stand-in for the host: a loot modifier with a condition and a priority read from its data file.
package net.neoforged.neoforge.common.loot;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final Optional<Holder<LootItemCondition>> conditions;
    protected final int priority;

    protected LootModifier(Optional<Holder<LootItemCondition>> conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    /**
     * Reads conditions as one optional condition here; NeoForge requires a conditions list and
     * changes loot only when all of them hold.
     */
    protected static <T extends LootModifier> Products.P2<T, Optional<Holder<LootItemCondition>>, Integer> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(m -> m.conditions),
                Codec.INT.optionalFieldOf("priority", 1000).forGetter(m -> m.priority));
    }

    public int priority() {
        return priority;
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (conditions.isPresent() && !conditions.get().value().test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
