package com.belvatix.client.index;

import com.belvatix.index.CraftPlan;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.RecipeIndex;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Entry points that open the index for an item or a fluid.
 */
public final class IndexActions {

    /**
     * Open the index showing the recipes (or usages) of this item; with
     * none found, tells the player on the action bar. Returns true when a
     * screen opened.
     */
    public static boolean show(ItemStack stack, boolean uses) {
        // With no index or an empty stack, this returns false without any message to the player.
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null || stack.isEmpty()) {
            return false;
        }
        List<IndexRecipe> found = new java.util.ArrayList<>(uses
                ? index.usesOf(stack.getItem()) : index.recipesFor(stack.getItem()));
        // A filled bucket also shows the recipes of its fluid.
        if (stack.getItem() instanceof BucketItem bucket && bucket.getContent() != Fluids.EMPTY) {
            // Fluid recipes are appended after the bucket's own recipes. Ones already found are
            // skipped, so no recipe is listed twice.
            for (IndexRecipe recipe : uses
                    ? index.usesOf(bucket.getContent()) : index.recipesFor(bucket.getContent())) {
                if (!found.contains(recipe)) {
                    found.add(recipe);
                }
            }
        }
        // A stack with changed components keeps only the recipes naming that
        // exact stack, if any do.
        if (!stack.getComponentsPatch().isEmpty()) {
            List<IndexRecipe> exact = found.stream().filter(r -> names(r, stack, uses)).toList();
            // If no recipe names the exact stack, the broader list is kept rather than showing
            // nothing.
            if (!exact.isEmpty()) {
                found = new java.util.ArrayList<>(exact);
            }
        }
        // Usages mode also lists the stations that use the item.
        if (uses) {
            // Station uses are added after the exact-stack filter, so that filter never removes
            // them.
            IndexExtras.addStationUses(index, stack, found);
        }
        boolean opened = open(stack, uses, found);
        if (opened) {
            // A filled bucket is recorded under its fluid's key, matching the key used when the
            // fluid itself is shown.
            IndexNavigation.viewed(
                    stack.getItem() instanceof BucketItem filled && filled.getContent() != Fluids.EMPTY
                            ? IndexEntry.keyOf(filled.getContent())
                            : IndexEntry.keyOf(stack));
        }
        return opened;
    }

    /** Opens the index with the recipes (or usages) of a fluid and its bucket. */
    public static boolean show(Fluid fluid, boolean uses) {
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null || fluid == Fluids.EMPTY) {
            return false;
        }
        ItemStack bucket = new ItemStack(fluid.getBucket());
        List<IndexRecipe> found = new java.util.ArrayList<>(uses
                ? index.usesOf(fluid) : index.recipesFor(fluid));
        if (!bucket.isEmpty()) {
            // Recipes may also name the bucket item itself.
            for (IndexRecipe recipe : uses
                    ? index.usesOf(bucket.getItem()) : index.recipesFor(bucket.getItem())) {
                if (!found.contains(recipe)) {
                    found.add(recipe);
                }
            }
        }
        // When the fluid has no bucket item, a plain bucket is the focus icon. The title still
        // uses the fluid's name.
        boolean opened = open(bucket.isEmpty() ? new ItemStack(Items.BUCKET) : bucket,
                uses, found, com.belvatix.client.FluidColors.name(fluid));
        if (opened) {
            IndexNavigation.viewed(IndexEntry.keyOf(fluid));
        }
        return opened;
    }

    /**
     * Does this recipe involve the exact stack (item and components) on the
     * relevant side: inputs and catalysts for usages, outputs otherwise.
     */
    private static boolean names(IndexRecipe recipe, ItemStack stack, boolean uses) {
        // For usages, both inputs and catalysts count. For recipes, only outputs count.
        List<List<IndexRecipe.Slot>> sides = uses
                ? List.of(recipe.inputs(), recipe.catalysts()) : List.of(recipe.outputs());
        for (List<IndexRecipe.Slot> slots : sides) {
            for (IndexRecipe.Slot slot : slots) {
                for (ItemStack shown : slot.items()) {
                    if (ItemStack.isSameItemSameComponents(shown, stack)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Recipes (or usages) of ANY of the given items as one list, each item
     * looked up once. The list's first entry titles the screen.
     */
    static boolean showAll(List<net.minecraft.world.item.ItemStack> stacks, boolean uses) {
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null || stacks.isEmpty()) {
            return false;
        }
        // Insertion order is kept and recipes shared by several items are dropped. The identity
        // set looks each item up only once. For example, [A, A, B] queries A and B once each.
        java.util.LinkedHashSet<IndexRecipe> found = new java.util.LinkedHashSet<>();
        java.util.Set<Item> seen = java.util.Collections
                .newSetFromMap(new java.util.IdentityHashMap<>());
        for (net.minecraft.world.item.ItemStack stack : stacks) {
            if (seen.add(stack.getItem())) {
                found.addAll(uses ? index.usesOf(stack.getItem())
                        : index.recipesFor(stack.getItem()));
            }
        }
        // getFirst cannot throw here because an empty list returned false earlier.
        return open(stacks.getFirst(), uses, new java.util.ArrayList<>(found),
                net.minecraft.network.chat.Component.translatable("index.belvatix.any_of",
                        stacks.getFirst().getHoverName()));
    }

    /**
     * The last recipe used for each item, keyed by the items that recipe
     * surely makes.
     */
    private static final Map<Item, Identifier> LAST_USED = new IdentityHashMap<>();

    /**
     * Each surely-made item points at the most recent recipe. A later recipe making the same item
     * replaces the earlier one.
     */
    static void used(IndexRecipe recipe) {
        for (ItemStack stack : CraftPlan.surelyMade(recipe)) {
            LAST_USED.put(stack.getItem(), recipe.id());
        }
    }

    /**
     * An empty output returns null without a map lookup.
     */
    static @org.jspecify.annotations.Nullable Identifier lastUsed(ItemStack output) {
        return output.isEmpty() ? null : LAST_USED.get(output.getItem());
    }

    static void forget() {
        LAST_USED.clear();
    }

    private static boolean open(ItemStack focus, boolean uses, List<IndexRecipe> found) {
        return open(focus, uses, found, focus.getHoverName());
    }

    private static boolean open(ItemStack focus, boolean uses, List<IndexRecipe> found,
                                net.minecraft.network.chat.Component name) {
        Minecraft mc = Minecraft.getInstance();
        // An empty list never opens a screen. The message is sent only when a player exists.
        if (found.isEmpty()) {
            if (mc.player != null) {
                mc.player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable(uses ? "index.belvatix.no_uses" : "index.belvatix.no_recipes", name));
            }
            return false;
        }
        IndexNavigation.open(parent -> new IndexRecipeScreen(parent, focus, uses, found, name));
        return true;
    }

    private IndexActions() {}
}
