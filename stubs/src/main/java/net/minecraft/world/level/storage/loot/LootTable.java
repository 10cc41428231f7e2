// Stand-in for the host: a loot table, its pools of weighted entries (items, empty, alternatives) with their conditions
// and functions (set_count, copy_components).
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jspecify.annotations.Nullable;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** A pool: drawn from minRolls to maxRolls times, plus bonusRolls x luck, when all its conditions hold. */
    public record Pool(int minRolls, int maxRolls, float bonusRolls, List<LootItemCondition> conditions, List<Entry> entries) {
    }

    /**
     * An entry: an item (item not null), nothing (minecraft:empty), or minecraft:alternatives (children not empty, the
     * first child whose conditions hold stands in its place). It takes part in a draw only when its conditions hold.
     */
    public record Entry(@Nullable Item item, int weight, List<LootItemCondition> conditions, List<Function> functions, List<Entry> children) {
    }

    /**
     * A function on a drawn item, applied when its conditions hold: minecraft:set_count (copied null) sets min to max of
     * it; minecraft:copy_components (copied not null) puts the block entity's named components on it.
     */
    public record Function(int min, int max, @Nullable Set<Identifier> copied, List<LootItemCondition> conditions) {
    }

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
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

    // Each pool whose conditions hold is drawn its rolls, each draw one entry by weight among those that may drop.
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        RandomSource random = context.getLevel().getRandom();
        for (Pool pool : pools) {
            if (!allHold(pool.conditions(), context)) continue;
            int rolls = pool.minRolls() + (pool.maxRolls() > pool.minRolls() ? random.nextInt(pool.maxRolls() - pool.minRolls() + 1) : 0)
                    + (int) Math.floor(pool.bonusRolls() * context.getLuck());
            for (int i = 0; i < rolls; i++) {
                List<Entry> candidates = new ArrayList<>();
                for (Entry entry : pool.entries()) expand(entry, context, candidates);
                int total = candidates.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (Entry e : candidates) {
                    pick -= e.weight();
                    if (pick < 0) {
                        if (e.item() != null) create(e, context, output);
                        break;
                    }
                }
            }
        }
    }

    // The entries an entry stands for in a draw: itself when its conditions hold; for alternatives, its first child that does.
    private static void expand(Entry entry, LootContext context, List<Entry> out) {
        if (!allHold(entry.conditions(), context)) return;
        if (entry.children().isEmpty()) {
            out.add(entry);
            return;
        }
        for (Entry child : entry.children()) {
            List<Entry> found = new ArrayList<>();
            expand(child, context, found);
            if (!found.isEmpty()) {
                out.addAll(found);
                return;
            }
        }
    }

    private static void create(Entry e, LootContext context, Consumer<ItemStack> output) {
        ItemStack stack = new ItemStack(e.item());
        for (Function f : e.functions()) {
            if (!allHold(f.conditions(), context)) continue;
            if (f.copied() != null) copyComponents(f.copied(), stack, context);
            else stack.setCount(f.max() > f.min() ? f.min() + context.getLevel().getRandom().nextInt(f.max() - f.min() + 1) : f.min());
        }
        if (!stack.isEmpty()) output.accept(stack);
    }

    private static boolean allHold(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) if (!condition.test(context)) return false;
        return true;
    }

    // minecraft:copy_components from the block entity: the named components it collects go on the dropped item.
    private static void copyComponents(Set<Identifier> copied, ItemStack stack, LootContext context) {
        BlockEntity be = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be == null) return;
        DataComponentMap components = be.collectComponents();
        for (DataComponentType<?> type : components.keySet()) {
            if (copied.contains(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))) copy(type, components, stack);
        }
    }

    private static <T> void copy(DataComponentType<T> type, DataComponentMap from, ItemStack to) {
        to.set(type, from.get(type));
    }
}
