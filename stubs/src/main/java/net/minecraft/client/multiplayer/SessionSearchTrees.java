// Stand-in for the host: the creative search trees of a session, by key.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class SessionSearchTrees {
    public record Key(String name) {
    }

    public final Map<Key, List<ItemStack>> tooltips = new HashMap<>();
    public final Map<Key, List<ItemStack>> tags = new HashMap<>();

    /**
     * Only stores a copy of the stacks and ignores the registries, unlike the host, which builds a
     * search tree.
     */
    public void updateCreativeTooltips(HolderLookup.Provider registries, List<ItemStack> stacks, Key key) {
        tooltips.put(key, List.copyOf(stacks));
    }

    public void updateCreativeTags(List<ItemStack> stacks, Key key) {
        tags.put(key, List.copyOf(stacks));
    }
}
