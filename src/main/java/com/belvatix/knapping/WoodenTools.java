/*
 * Keeps a fixed list of the vanilla wooden tools and, while the creative tab contents are built,
 * removes every stack of those items.
 */
package com.belvatix.knapping;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * The vanilla wooden tools, which are hidden from the creative tabs.
 */
public final class WoodenTools {
    public static final List<Item> ITEMS = List.of(
            Items.WOODEN_SWORD,
            Items.WOODEN_SHOVEL,
            Items.WOODEN_PICKAXE,
            Items.WOODEN_AXE,
            Items.WOODEN_HOE,
            Items.WOODEN_SPEAR);

    public static boolean isWoodenTool(Item item) {
        return ITEMS.contains(item);
    }

    static void removeFromCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Stacks are removed from both the parent tabs and the search tab, so they cannot be found
        // by searching either.
        event.removeIf(stack -> isWoodenTool(stack.getItem()),
                CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    private WoodenTools() {}
}
