// Stand-in for the host: an ingredient matching items that carry given data components.
package net.neoforged.neoforge.common.crafting;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DataComponentIngredient implements ICustomIngredient {
    private final HolderSet<Item> items;
    private final DataComponentPatch components;
    private final boolean strict;

    public DataComponentIngredient(HolderSet<Item> items, DataComponentPatch components, boolean strict) {
        this.items = items;
        this.components = components;
        this.strict = strict;
    }

    public DataComponentPatch components() {
        return components;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (!items.contains(stack.typeHolder())) return false;
        if (strict) return stack.getComponentsPatch().equals(components);
        for (Map.Entry<DataComponentType<?>, Optional<Object>> entry : components.entrySet()) {
            Object have = stack.get(entry.getKey());
            if (!java.util.Objects.equals(have, entry.getValue().orElse(null))) return false;
        }
        return true;
    }

    @Override
    public Stream<Holder<Item>> items() {
        return items.stream();
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        throw new UnsupportedOperationException("The stand-in has no codec for component ingredients");
    }
}
