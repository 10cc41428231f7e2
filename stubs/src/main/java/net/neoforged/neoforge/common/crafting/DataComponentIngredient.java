// Stand-in for the host: an ingredient matching items that carry given data components.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DataComponentIngredient implements ICustomIngredient {
    // "items": one item id or a list of them; "components": what a stack must carry, each through its type's codec.
    private static final Codec<List<Item>> ITEMS = Codec.withAlternative(BuiltInRegistries.ITEM.byNameCodec().listOf(),
            BuiltInRegistries.ITEM.byNameCodec().xmap(List::of, List::getFirst));

    /**
     * Items are read here only as one id or a list of ids, with no tag form, unlike NeoForge,
     * whose items field takes any item holder set.
     */
    public static final MapCodec<DataComponentIngredient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ITEMS.fieldOf("items").forGetter(d -> d.items.stream().map(Holder::value).toList()),
            DataComponentPatch.CODEC.fieldOf("components").forGetter(DataComponentIngredient::components),
            Codec.BOOL.optionalFieldOf("strict", false).forGetter(d -> d.strict)
    ).apply(i, (items, components, strict) -> new DataComponentIngredient(
            listed(items.stream().map(BuiltInRegistries.ITEM::wrapAsHolder).toList()), components, strict)));

    // Registered as neoforge:components by the start; the stand-in sends ingredients by their items alone
    // (Ingredient.CONTENTS_STREAM_CODEC), so this type has no stream codec.
    public static final IngredientType<DataComponentIngredient> TYPE = new IngredientType<>(CODEC, null);

    private final HolderSet<Item> items;
    private final DataComponentPatch components;
    private final boolean strict;

    public DataComponentIngredient(HolderSet<Item> items, DataComponentPatch components, boolean strict) {
        this.items = items;
        this.components = components;
        this.strict = strict;
    }

    private static HolderSet<Item> listed(List<Holder<Item>> items) {
        return () -> items;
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
        return TYPE;
    }
}
