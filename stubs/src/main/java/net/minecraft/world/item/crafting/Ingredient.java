// Stand-in for the host: what may fill one recipe slot (items, a tag, or a custom test).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.common.crafting.IngredientType;
import java.util.Map;
import java.util.LinkedHashMap;
import com.mojang.serialization.DynamicOps;

public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<Ingredient> SINGLE = Codec.STRING.comapFlatMap(Ingredient::parse, Ingredient::write);

    // A custom ingredient: an object whose "type" names a registered ingredient type, the rest its fields.
    private static final Codec<Ingredient> CUSTOM = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            if (input.custom == null) return DataResult.error(() -> "Not a custom ingredient");
            @SuppressWarnings("unchecked")
            IngredientType<ICustomIngredient> type = (IngredientType<ICustomIngredient>) input.custom.getType();
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("type", ops.createString(NeoForgeRegistries.INGREDIENT_TYPES.getKey(type).toString()));
            return type.codec().encode(input.custom, ops, fields).map(ops::createMap);
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T typeField = map.get("type");
                if (typeField == null) return DataResult.error(() -> "No ingredient type");
                return ops.getStringValue(typeField).flatMap(name -> {
                    Identifier id = Identifier.tryParse(name);
                    IngredientType<?> type = id == null ? null : NeoForgeRegistries.INGREDIENT_TYPES.getValue(id);
                    if (type == null) return DataResult.error(() -> "Unknown ingredient type: " + name);
                    return type.codec().decode(ops, map).map(Ingredient::new);
                });
            });
        }
    };

    /**
     * Encoding here always goes through the single-string form, so an ingredient of several items,
     * or a custom one, is written as only its first item's id, while the game writes a list or the
     * custom object; also an empty list parses to an empty ingredient and "minecraft:air" is
     * accepted, both of which the game's codec rejects.
     */
    public static final Codec<Ingredient> CODEC = Codec.withAlternative(Codec.withAlternative(SINGLE,
            SINGLE.listOf().xmap(Ingredient::merge, i -> List.of(i))), CUSTOM);

    /**
     * Sends each ingredient as a flat list of item ids, so a tag or a custom ingredient arrives as
     * a plain item list, while the game keeps tag references and custom ingredients.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            List<Holder<Item>> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) items.add(BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buf))));
            return new Ingredient(listed(items));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            List<Holder<Item>> items = ingredient.items().toList();
            ByteBufCodecs.VAR_INT.encode(buf, items.size());
            for (Holder<Item> item : items) ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.ITEM.getId(item.value()));
        }
    };

    private final HolderSet<Item> values;
    private final ICustomIngredient custom;

    private Ingredient(HolderSet<Item> values) {
        this.values = values;
        this.custom = null;
    }

    public Ingredient(ICustomIngredient custom) {
        this.values = null;
        this.custom = custom;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(listed(Arrays.stream(items).map(i -> BuiltInRegistries.ITEM.wrapAsHolder(i.asItem())).toList()));
    }

    public static Ingredient of(HolderSet<Item> items) {
        return new Ingredient(items);
    }

    private static HolderSet<Item> listed(List<Holder<Item>> items) {
        List<Holder<Item>> copy = List.copyOf(items);
        return () -> copy;
    }

    private static DataResult<Ingredient> parse(String text) {
        if (text.startsWith("#")) {
            Identifier id = Identifier.tryParse(text.substring(1));
            if (id == null) return DataResult.error(() -> "Not a tag id: " + text);
            return DataResult.success(new Ingredient(
                    BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.ITEM)
                            .getOrThrow(TagKey.create(Registries.ITEM, id))));
        }
        Identifier id = Identifier.tryParse(text);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item: " + text);
        return DataResult.success(of(BuiltInRegistries.ITEM.getValue(id)));
    }

    private static String write(Ingredient ingredient) {
        if (ingredient.values instanceof HolderSet.Named<Item> named) return "#" + named.key().location();
        return ingredient.items().findFirst().map(h -> BuiltInRegistries.ITEM.getKey(h.value()).toString()).orElse("minecraft:air");
    }

    private static Ingredient merge(List<Ingredient> parts) {
        List<Holder<Item>> all = new ArrayList<>();
        for (Ingredient part : parts) part.items().forEach(all::add);
        return new Ingredient(listed(all));
    }

    @Override
    public boolean test(ItemStack stack) {
        if (custom != null) return custom.test(stack);
        Item item = stack.getItem();
        for (Holder<Item> holder : values) {
            if (holder.value() == item) return true;
        }
        return false;
    }

    public Stream<Holder<Item>> items() {
        return custom != null ? custom.items() : values.stream();
    }

    public boolean isEmpty() {
        return custom == null && values.size() == 0;
    }

    public ICustomIngredient getCustomIngredient() { return custom; }

    public SlotDisplay display() {
        if (custom != null) return custom.display();
        if (values instanceof HolderSet.Named<Item>) return new SlotDisplay.TagSlotDisplay(values);
        return new SlotDisplay.Composite(values.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }

    @Override
    public String toString() {
        return custom != null ? "Ingredient{" + custom + "}" : "Ingredient{" + write(this) + "}";
    }
}
