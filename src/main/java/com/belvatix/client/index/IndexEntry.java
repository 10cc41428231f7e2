/*
 * Resolves an entry key, split by EntryKey into a kind and an id, into an item, fluid or recipe
 * entry, and builds the keys of item and fluid entries from their registry ids. resolve returns
 * null for any key that does not parse or names nothing the list shows, instead of throwing.
 */
package com.belvatix.client.index;

import com.belvatix.index.EntryKey;
import com.belvatix.index.FluidIndex;
import com.belvatix.index.IndexRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** An entry of the list: an item, a fluid or a recipe. */
record IndexEntry(String key, ItemStack stack, @Nullable Fluid fluid, @Nullable IndexRecipe recipe) {
    /** Turns a key into the thing it stands for, or {@code null} if it stands for nothing. */
    static @Nullable IndexEntry resolve(String key) {
        String kind = EntryKey.kind(key);
        Identifier id = kind == null ? null : Identifier.tryParse(EntryKey.id(key));
        // Returning here also keeps a null kind out of the switch, where a null string would
        // throw.
        if (id == null) {
            return null;
        }
        switch (kind) {
            case "item" -> {
                // Checked first, so an unknown id gives null instead of whatever getValue returns
                // for a missing id.
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    return null;
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
                // Air and empty stacks are never listed.
                return stack.isEmpty() || stack.is(Items.AIR) ? null : new IndexEntry(key, stack, null, null);
            }
            case "fluid" -> {
                if (!BuiltInRegistries.FLUID.containsKey(id)) {
                    return null;
                }
                Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
                // Only fluids FluidIndex lists are kept, each shown by its bucket.
                return FluidIndex.listed(fluid)
                        ? new IndexEntry(key, new ItemStack(fluid.getBucket()), fluid, null)
                        : null;
            }
            case "recipe" -> {
                IndexRecipe recipe = IndexBookmarks.find(id);
                return recipe == null ? null : new IndexEntry(key, IndexBookmarks.shownBy(recipe), null, recipe);
            }
            default -> {
                return null;
            }
        }
    }

    /** The key of an item entry. */
    static String keyOf(ItemStack stack) {
        // Builds the same kind of key the item case of resolve reads back, from the item's
        // registry id.
        return EntryKey.item(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    /** The key of a fluid entry. */
    static String keyOf(Fluid fluid) {
        return EntryKey.fluid(BuiltInRegistries.FLUID.getKey(fluid).toString());
    }
}
