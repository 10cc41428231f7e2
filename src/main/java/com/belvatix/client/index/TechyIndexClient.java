package com.belvatix.client.index;

import com.belvatix.BelvaTix;
import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.client.FluidColors;
import com.belvatix.client.knapping.KnappingClient;
import com.belvatix.index.FluidIndex;
import com.belvatix.index.IndexNet;
import com.belvatix.index.IndexPages;
import com.belvatix.index.IndexSettings;
import com.belvatix.index.IndexStations;
import com.belvatix.index.ItemIndex;
import com.belvatix.index.RecipeIndex;
import com.belvatix.lib.integration.Integrations;
import com.belvatix.lib.integration.RecipeViewers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;

import org.jspecify.annotations.Nullable;

/**
 * Client side of the Techy Index: builds the item, fluid and recipe indexes
 * and keeps them in step with the session and the settings.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class TechyIndexClient {
    private static @Nullable IndexSettings settings;

    /** The recipes last received from the server, until logout. */
    private static @Nullable RecipeMap received;
    /** Built from {@link #received}. */
    private static @Nullable RecipeIndex recipes;
    /** The item list, built from the creative search tab. */
    private static @Nullable ItemIndex items;
    /** The fluids, built along with the items. */
    private static @Nullable FluidIndex fluids;
    /** Ticks spent in a world with no screen open, counting toward the warm-up builds. */
    private static int warmTicks;
    /** Ticks the client has run for. */
    static long clientTicks;
    /** Warm-up ticks at which the items, then the recipes, are built in advance. */
    static final int WARM_ITEMS_AT = 60, WARM_RECIPES_AT = 80;
    /** What the last failed build was for, so it is not retried every frame. */
    private static @Nullable Object recipesFailedFor;
    private static @Nullable String itemsFailedFor;

    /** Tooltips the item list may read per frame. */
    static final int TOOLTIPS_PER_FRAME = 64;

    /**
     * Set when hidden items or family collapsing changed; applied on the next
     * {@link #items()} call.
     */
    private static volatile boolean listSettingsChanged;

    /** Whether the current list was built with the operator items tab. */
    private static boolean itemsOperator;

    /** What the current list was built in, to rebuild it after a language switch. */
    private static @Nullable String itemsLanguage;

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        clientTicks++;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            warmTicks = 0;
            return;
        }
        // Once past WARM_RECIPES_AT the warm-up is over. It restarts only when the player or level
        // is gone or new recipes arrive.
        if (warmTicks > WARM_RECIPES_AT) return;
        // Warm up only while no screen is open.
        if (mc.gui.screen() != null) return;
        // Only ticks with no screen open count.
        warmTicks++;
        if (!active()) {
            // Index off: end the warm-up.
            warmTicks = WARM_RECIPES_AT + 1;
            return;
        }
        // The builds fall in separate ticks. At 20 ticks a second that is after 3 and 4 seconds of
        // play without a screen.
        if (warmTicks == WARM_ITEMS_AT && items == null) items();
        // Recipes can only be built once the server has sent them.
        if (warmTicks == WARM_RECIPES_AT && recipes == null && received != null) recipes();
    }

    @SubscribeEvent
    static void onRecipesReceived(RecipesReceivedEvent event) {
        // New recipes restart the warm-up, and every index is dropped so it gets rebuilt against
        // them.
        warmTicks = 0;
        received = event.getRecipeMap();
        recipes = null;
        items = null;
        fluids = null;
        IndexBookmarks.forget();
        IndexCanMake.forget();
    }

    @SubscribeEvent
    static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        IndexWorlds.joined(Minecraft.getInstance());
        clearSearch();
    }

    /** Drops what was read from the previous world's settings. */
    static void worldContentChanged() {
        // The next settings() call reads the file again.
        settings = null;
        IndexBookmarks.fileChanged(Set.of(IndexClientSettings.BOOKMARK_GROUPS));
        listSettingsChanged = true;
    }

    /** Clears the search query and resets the overlay's modes. */
    static void clearSearch() {
        IndexSettings s = settings();
        // Saves only when there was a query, so a clear search writes nothing.
        if (!s.query.isEmpty()) {
            s.query = "";
            save();
        }
        IndexOverlay.resetModes();
    }

    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs before IndexWorlds.left, while the held settings are still the world's.
        clearSearch();
        IndexWorlds.left();
        setOwned(List.of());
        IndexSuggest.forget();
        received = null;
        recipes = null;
        items = null;
        fluids = null;
        // Failure markers are cleared so the next session tries again.
        itemsFailedFor = null;
        recipesFailedFor = null;
        IndexBookmarks.forget();
        IndexOverlay.forget();
        IndexActions.forget();
        IndexCanMake.forget();
        IndexPlanScreen.CHOSEN.clear();
        ClientMachineRecipes.set(RecipeMap.EMPTY);
        KnappingClient.forget();
    }

    public static IndexSettings settings() {
        if (settings == null) settings = IndexClientSettings.read();
        return settings;
    }

    /** Saves what {@link #settings()} holds, where it exists. */
    public static void save() {
        if (settings != null) IndexClientSettings.write(settings);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Hands the update to the client thread through execute, so owned and ownedVersion change
        // there.
        IndexNet.OWNED.onClient(owned -> Minecraft.getInstance().execute(() -> setOwned(owned.items())));
        // Re-read the settings whenever the file changes.
        IndexClientSettings.FILE.onChange(changed -> {
            settings = null;
            IndexBookmarks.fileChanged(changed);
            // Applied to the item list on the next items() call.
            if (changed.contains(IndexClientSettings.HIDDEN_ITEMS)
                    || changed.contains(IndexClientSettings.COLLAPSE_FAMILIES)) {
                listSettingsChanged = true;
            }
        });
        RecipeViewers.register("techy_index", true, new RecipeViewers.Viewer() {
            @Override
            public boolean available() {
                return active() && Minecraft.getInstance().level != null;
            }

            @Override
            public boolean show(ItemStack stack, boolean uses) {
                return IndexActions.show(stack, uses);
            }
        });
    }

    /** Whether the index is enabled for the current recipe viewer setup. */
    public static boolean active() {
        return IndexSettings.enabled(com.belvatix.lib.integration.Integrations::isLoaded,
                Integrations.mode(Integrations.RECIPE_VIEWER.id()));
    }

    /** Whatever exists now, without building anything. */
    public static @Nullable RecipeIndex builtRecipes() {
        return recipes;
    }

    /** Builds the recipe index once recipes were received and there is a level. */
    public static @Nullable RecipeIndex recipes() {
        Minecraft mc = Minecraft.getInstance();
        // The failure marker is compared by identity, so any new RecipeMap, even an equal one, is
        // tried again.
        if (recipes == null && received != null && mc.level != null && recipesFailedFor != received) {
            long start = System.nanoTime();
            try {
                // In singleplayer, the integrated server's registries.
                var server = mc.getSingleplayerServer();
                // In singleplayer the integrated server's registries are used, otherwise the
                // client level's.
                RegistryAccess registries = server != null ? server.registryAccess() : mc.level.registryAccess();
                recipes = RecipeIndex.build(received, SlotDisplayContext.fromLevel(mc.level),
                        new IndexPages.Sources(registries, ClientMachineRecipes::get, ClientMachineRecipes::get));
                // Whole milliseconds, truncated: 2_500_000 ns logs as 2 ms.
                BelvaTix.LOGGER.info("[Techy Index] {} recipes indexed in {} ms",
                        recipes.size(), (System.nanoTime() - start) / 1_000_000);
            } catch (RuntimeException e) {
                // Not retried for the same recipes.
                recipesFailedFor = received;
                recipes = null;
                BelvaTix.LOGGER.error("[Techy Index] Could not index the recipes", e);
            }
        }
        return recipes;
    }

    /** Hides the items listed by id ("item:") or by mod ("mod:"). */
    static void applyHidden(ItemIndex items) {
        // The predicate keeps this copy, so any later change to HIDDEN_ITEMS needs another
        // applyHidden call.
        Set<String> hidden = new HashSet<>(IndexClientSettings.HIDDEN_ITEMS.get());
        if (hidden.isEmpty()) {
            items.setHidden(stack -> false);
            return;
        }
        items.setHidden(stack -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // For example "item:minecraft:stone" hides one item, and "mod:minecraft" hides every
            // item of that namespace.
            return hidden.contains("item:" + id)
                    || hidden.contains("mod:" + id.getNamespace());
        });
    }

    /** Toggles hiding the item or its whole mod and tells the player. */
    static void toggleHidden(ItemStack stack, boolean wholeMod) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String key = wholeMod ? "mod:" + id.getNamespace() : "item:" + id;
        List<String> hidden = new ArrayList<>(IndexClientSettings.HIDDEN_ITEMS.get());
        // remove returns true when the key was present. So now is true exactly when the item
        // becomes hidden.
        boolean now = !hidden.remove(key);
        if (now) hidden.add(key);
        save();
        IndexClientSettings.HIDDEN_ITEMS.set(List.copyOf(hidden));
        // Applied at once rather than waiting for the next items() call.
        if (items != null) applyHidden(items);
        IndexOverlay.researchSoon();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendOverlayMessage(Component.translatable(now
                    ? "index.belvatix.hidden" : "index.belvatix.unhidden",
                    wholeMod
                            ? Component.literal(IndexTooltips.modName(id.getNamespace()))
                            : stack.getHoverName()));
        }
    }

    /**
     * Toggles collapsing for all families, or, while collapsing is on, for the
     * family at the index.
     */
    static void toggleFamily(int index, boolean all) {
        if (items == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (all) {
            boolean now = !items.collapses();
            save();
            IndexClientSettings.COLLAPSE_FAMILIES.set(now);
            items.setCollapse(now);
            if (mc.player != null) {
                mc.player.sendOverlayMessage(Component.translatable(now
                        ? "index.belvatix.families_collapsed" : "index.belvatix.families_shown"));
            }
        } else {
            // Single families toggle only while collapsing is on. When nothing changed, no new
            // search is asked for.
            if (!items.collapses() || !items.toggleFamily(index)) return;
        }
        IndexOverlay.researchSoon();
    }

    /** The owned items the server sent. */
    private static Set<Item> owned = Set.of();
    /** Bumped on every change of {@link #owned}. */
    private static int ownedVersion;

    /** Replaces the owned items, skipping ids that are not registered. */
    static void setOwned(List<Identifier> items) {
        // Items are compared by identity.
        Set<Item> now = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Identifier id : items) {
            // Ids missing from the item registry are dropped silently.
            BuiltInRegistries.ITEM.getOptional(id).ifPresent(now::add);
        }
        owned = now;
        // Bumped on every call, even when the set is unchanged.
        ownedVersion++;
    }

    static Set<Item> owned() {
        return owned;
    }

    static int ownedVersion() {
        return ownedVersion;
    }

    public static @Nullable ItemIndex items() {
        Minecraft mc = Minecraft.getInstance();
        // Checked once per client tick unless the list settings changed.
        long tick = clientTicks;
        // At most one full check per client tick, unless the list settings changed.
        if (items != null && tick == itemsCheckedAt && !listSettingsChanged) return items;
        // itemsCheckedAt starts at Long.MIN_VALUE, so the first call always checks.
        itemsCheckedAt = tick;
        String language = mc.getLanguageManager().getSelected();
        // The operator tab counts only when the option is on and the player has gamemaster
        // permission.
        boolean operator = mc.player != null
                && mc.options.operatorItemsTab().get()
                && mc.player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        if (items != null && operator != itemsOperator) {
            items = null;
            fluids = null;
        }
        // The names depend on the language.
        if (items != null && !language.equals(itemsLanguage)) {
            items = null;
            fluids = null;
        }
        // While no list exists the flag stays set. A fresh build applies the hidden items and
        // collapsing itself.
        if (listSettingsChanged && items != null) {
            listSettingsChanged = false;
            applyHidden(items);
            items.setCollapse(IndexClientSettings.COLLAPSE_FAMILIES.get());
            IndexOverlay.researchSoon();
        }
        if (items == null && mc.level != null && mc.player != null
                && !(language + operator).equals(itemsFailedFor)) {
            try {
                buildItems(mc, language, operator);
            } catch (RuntimeException e) {
                // Not retried for the same language and operator state.
                itemsFailedFor = language + operator;
                items = null;
                fluids = null;
                BelvaTix.LOGGER.error("[Techy Index] Could not build the item list", e);
            }
        }
        return items;
    }

    /** The client tick {@link #items()} last checked at. */
    private static long itemsCheckedAt = Long.MIN_VALUE;

    private static void buildItems(Minecraft mc, String language, boolean operator) {
        // When the creative tabs were rebuilt, refresh their search trees too.
        if (CreativeModeTabs.tryRebuildTabContents(mc.level.enabledFeatures(), operator,
                mc.level.registryAccess()) && mc.getConnection() != null) {
            SessionSearchTrees trees = mc.getConnection().searchTrees();
            CreativeModeTabs.allTabs().stream().filter(CreativeModeTab::hasSearchBar).forEach(tab -> {
                // Each tab's display items are copied once and given to both the tooltip tree and
                // the tag tree.
                List<ItemStack> list = List.copyOf(tab.getDisplayItems());
                trees.updateCreativeTooltips(mc.level.registryAccess(), list,
                        CreativeModeTabSearchRegistry.getNameSearchKey(tab));
                trees.updateCreativeTags(list,
                        CreativeModeTabSearchRegistry.getTagSearchKey(tab));
            });
        }
        // Recorded before building. If the build throws, items stays null and the failure marker
        // blocks a retry.
        itemsOperator = operator;
        // Single copies, leaving the tab's stacks untouched.
        List<ItemStack> shown = new ArrayList<>();
        for (ItemStack stack : CreativeModeTabs.searchTab().getDisplayItems()) {
            // Stacks are counted as one, whatever count the tab shows.
            shown.add(stack.copyWithCount(1));
        }
        items = new ItemIndex(shown, stack -> stack.getHoverName().getString(),
                mod -> ModList.get().getModContainerById(mod)
                        .map(c -> c.getModInfo().getDisplayName()).orElse(mod),
                stack -> {
                    // Tooltip text, read when asked for.
                    Minecraft now = Minecraft.getInstance();
                    // Tooltips are read lazily, possibly after the level is gone; that case gives
                    // an empty text.
                    if (now.level == null) return "";
                    return String.join(" ", stack.getTooltipLines(
                            Item.TooltipContext.of(now.level), now.player, TooltipFlag.NORMAL)
                            .stream().map(Component::getString).toList());
                },
                IndexExtras.tabNames());
        itemsLanguage = language;
        // At most TOOLTIPS_PER_FRAME tooltips are read per frame, so a long list does not read
        // every tooltip at once.
        items.setTooltipBudget(TOOLTIPS_PER_FRAME);
        applyHidden(items);
        // Families are grouped by the item's station.
        items.setFamilies(stack -> IndexStations.stationOf(stack.getItem()));
        items.setCollapse(IndexClientSettings.COLLAPSE_FAMILIES.get());
        fluids = new FluidIndex(FluidIndex.listed(BuiltInRegistries.FLUID),
                fluid -> FluidColors.name(fluid).getString(),
                mod -> ModList.get().getModContainerById(mod)
                        .map(c -> c.getModInfo().getDisplayName()).orElse(mod));
    }

    /** The fluid index, built along with the items. */
    public static @Nullable FluidIndex fluids() {
        // Fluids come from the item build, so this stays null whenever items() cannot build.
        if (fluids == null) items();
        return fluids;
    }

    private TechyIndexClient() {
    }
}
