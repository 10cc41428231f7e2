// Stand-in for the host: a loot table, reduced to weighted entries drawn once per roll.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import org.jspecify.annotations.Nullable;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), 0);

    /**
     * An entry's item; {@code copied} names the block entity's components that minecraft:copy_components puts on it (null: none);
     * each draw gives {@code min} to {@code max} of it (minecraft:set_count).
     */
    public record Entry(ItemStack stack, int weight, @Nullable Set<Identifier> copied, int min, int max) {
        public Entry(ItemStack stack, int weight) {
            this(stack, weight, null, 1, 1);
        }
    }

    private final List<Entry> entries;
    private final int rolls;

    public LootTable(List<Entry> entries, int rolls) {
        this.entries = List.copyOf(entries);
        this.rolls = rolls;
    }

    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        return stack -> {
            int max = Math.max(1, stack.getMaxStackSize());
            int left = stack.getCount();
            while (left > 0) {
                int take = Math.min(max, left);
                output.accept(stack.copyWithCount(take));
                left -= take;
            }
        };
    }

    // A roll's items, then the global loot modifiers each change them in turn.
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        LootContext context = new LootContext(params);
        getRandomItemsRaw(context, out::add);
        if (params.getLevel().getServer() != null)
            for (IGlobalLootModifier modifier : params.getLevel().getServer().reloadableRegistries().lootModifiers()) out = modifier.apply(out, context);
        return out;
    }

    // minecraft:copy_components from the block entity: the named components it collects go on the dropped item.
    private static ItemStack copyComponents(Entry e, LootContext context) {
        ItemStack stack = e.stack().copy();
        BlockEntity be = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (e.copied() == null || be == null) return stack;
        DataComponentMap components = be.collectComponents();
        for (DataComponentType<?> type : components.keySet()) {
            if (e.copied().contains(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))) copy(type, components, stack);
        }
        return stack;
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        to.set(type, from.get(type));
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        int total = entries.stream().mapToInt(Entry::weight).sum();
        if (total <= 0) return;
        int count = rolls + Math.max(0, Math.round(context.getLuck()));
        for (int i = 0; i < count; i++) {
            int pick = context.getLevel().getRandom().nextInt(total);
            for (Entry e : entries) {
                pick -= e.weight();
                if (pick < 0) {
                    int items = e.max() > e.min() ? e.min() + context.getLevel().getRandom().nextInt(e.max() - e.min() + 1) : e.min();
                    if (!e.stack().isEmpty() && items > 0) output.accept(copyComponents(e, context).copyWithCount(items));
                    break;
                }
            }
        }
    }
}
