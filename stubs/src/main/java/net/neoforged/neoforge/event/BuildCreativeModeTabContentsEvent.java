// Stand-in for the host: posted on the mod bus for each creative tab so mods can add and order its entries.
package net.neoforged.neoforge.event;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, List<ItemStack> entries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.entries = entries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public Collection<ItemStack> getParentEntries() {
        return new AbstractCollection<>() {
            @Override
            public Iterator<ItemStack> iterator() {
                return Collections.unmodifiableList(entries).iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }

            @Override
            public boolean contains(Object o) {
                return o instanceof ItemStack stack && indexOf(stack) >= 0;
            }
        };
    }

    private int indexOf(ItemStack stack) {
        for (int i = 0; i < entries.size(); i++)
            if (ItemStack.isSameItemSameComponents(entries.get(i), stack)) return i;
        return -1;
    }

    /**
     * The visibility is ignored here, so every stack lands in the one entry list; NeoForge keeps
     * parent-tab and search-tab entries apart by it.
     */
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty stack in creative tab " + tabKey);
        if (indexOf(stack) >= 0) throw new IllegalArgumentException("Stack already in creative tab " + tabKey + ": " + stack);
        entries.add(stack);
    }

    public void accept(ItemStack stack) {
        accept(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    /**
     * Filters the single list whatever the visibility, where NeoForge removes only from the tab
     * lists that visibility names.
     */
    public void removeIf(java.util.function.Predicate<ItemStack> filter, CreativeModeTab.TabVisibility visibility) {
        entries.removeIf(filter);
    }

    public void insertAfter(ItemStack existing, ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        int at = indexOf(existing);
        if (at < 0) throw new IllegalArgumentException("Stack not in creative tab " + tabKey + ": " + existing);
        if (indexOf(stack) >= 0) throw new IllegalArgumentException("Stack already in creative tab " + tabKey + ": " + stack);
        entries.add(at + 1, stack);
    }
}
