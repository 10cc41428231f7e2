// Stand-in for the host: the search tree keys of creative tabs with a search bar.
package net.neoforged.neoforge.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabSearchRegistry {
    private static final Map<CreativeModeTab, SessionSearchTrees.Key> NAMES = new HashMap<>();
    private static final Map<CreativeModeTab, SessionSearchTrees.Key> TAGS = new HashMap<>();

    public static SessionSearchTrees.Key getNameSearchKey(CreativeModeTab tab) {
        return NAMES.computeIfAbsent(tab, t -> new SessionSearchTrees.Key("name:" + System.identityHashCode(t)));
    }

    public static SessionSearchTrees.Key getTagSearchKey(CreativeModeTab tab) {
        return TAGS.computeIfAbsent(tab, t -> new SessionSearchTrees.Key("tag:" + System.identityHashCode(t)));
    }

    private CreativeModeTabSearchRegistry() {
    }
}
