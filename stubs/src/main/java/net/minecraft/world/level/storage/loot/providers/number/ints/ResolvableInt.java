// Stand-in for the host: an int that may depend on a loot context.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.function.Function;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import org.jspecify.annotations.Nullable;

public interface ResolvableInt {
    int resolve(@Nullable LootContext context);

    record Constant(int value) implements ResolvableInt {
        @Override
        public int resolve(@Nullable LootContext context) {
            return value;
        }
    }

    static <T> int getFromItem(ItemStack stack, DataComponentType<T> type, Function<T, ResolvableInt> getter,
                               @Nullable LootContext context, int fallback) {
        T component = stack.get(type);
        if (component == null) return fallback;
        ResolvableInt value = getter.apply(component);
        return value == null ? fallback : value.resolve(context);
    }
}
