// Stand-in for the host: the creative tabs in their display order, and the search tab.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Lists registered tabs plus the search tab last; tryRebuildTabContents does nothing for unchanged
 * parameters, else rebuilds each category tab and fills search with their stacks, skipping repeats
 * by item and components.
 */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs");
    private static final CreativeModeTab SEARCH = CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.search")).type(CreativeModeTab.Type.SEARCH).build();
    private static CreativeModeTab.ItemDisplayParameters cachedParameters;

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
    }

    public static CreativeModeTab searchTab() { return SEARCH; }

    public static List<CreativeModeTab> allTabs() {
        List<CreativeModeTab> all = new ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(all::add);
        all.add(SEARCH);
        return all;
    }

    public static List<CreativeModeTab> tabs() {
        return allTabs().stream().filter(tab -> tab.getType() == CreativeModeTab.Type.CATEGORY).toList();
    }

    public static boolean tryRebuildTabContents(FeatureFlagSet features, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(features, hasPermissions, holders);
        if (cachedParameters != null && Objects.equals(cachedParameters, parameters)) return false;
        cachedParameters = parameters;
        List<ItemStack> everything = new ArrayList<>();
        for (CreativeModeTab tab : tabs()) {
            tab.buildContents(parameters);
            for (ItemStack stack : tab.getDisplayItems()) {
                if (everything.stream().noneMatch(s -> ItemStack.isSameItemSameComponents(s, stack))) everything.add(stack);
            }
        }
        SEARCH.setDisplayItems(everything);
        return true;
    }
}
