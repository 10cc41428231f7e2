/*
 * A NeoForge custom ingredient that accepts any non-empty stack unless its item is one of the two
 * scrap items from MachineItems. test() decides matches, and items() lists the same set from the
 * item registry. Both paths go through isScrap(), so changing the excluded items there changes
 * them everywhere. The record has no fields, so one shared instance serves both codecs.
 */
package com.belvatix.recipe;

import com.mojang.serialization.MapCodec;
import com.belvatix.machine.MachinePart;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.MachineRegistries;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/** Matches any non-empty item except the scrap items. items() excludes Air and the scrap items. */
public record AnyItemIngredient() implements ICustomIngredient {

    public static final AnyItemIngredient INSTANCE = new AnyItemIngredient();

    /**
     * The record has no fields, so these unit codecs read and write nothing and always yield
     * INSTANCE.
     */
    public static final MapCodec<AnyItemIngredient> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, AnyItemIngredient> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && !isScrap(stack.getItem());
    }

    @Override
    public Stream<Holder<Item>> items() {
        // Air is dropped here because an empty stack holds Air, and test() rejects empty stacks
        // through isEmpty(). The final map only widens the holder's generic type and changes no
        // element.
        return BuiltInRegistries.ITEM.listElements()
                .filter(h -> h.value() != Items.AIR && !isScrap(h.value()))
                .map(h -> (Holder<Item>) h);
    }

    @Override
    public boolean isSimple() {
        // Returning false makes NeoForge check this ingredient through test() instead of matching
        // against the items() list.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return MachineRegistries.ANY_ITEM.get();
    }

    private static boolean isScrap(Item item) {
        return item == MachineItems.get(MachinePart.SCRAP) || item == MachineItems.get(MachinePart.SCRAP_BOX);
    }
}
