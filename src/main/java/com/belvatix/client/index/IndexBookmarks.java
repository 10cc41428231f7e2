/*
 * Keeps one decoded `BookmarkGroups` in memory, built lazily from three client settings and
 * written back to them after every change. A `version` counter rises on each load, save, external
 * settings change and `forget`. Callers compare it to notice that their bookmark view is stale,
 * and the per-recipe `recipeHas` cache is cleared the same way. The `saving` flag makes
 * `fileChanged` ignore change reports during `save()`, so our own writes do not throw the cache
 * away. A second cache maps saved recipe ids to the recipes of the current `RecipeIndex` and is
 * rebuilt whenever that index object changes.
 */
package com.belvatix.client.index;

import com.belvatix.index.BookmarkGroups;
import com.belvatix.index.EntryKey;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.RecipeIndex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Client-side view of the saved bookmark groups: toggles, group operations,
 * and lookup of saved recipe ids back to full {@link IndexRecipe} objects.
 * Keys are EntryKey-encoded.
 */
final class IndexBookmarks {

    /**
     * Null means not yet decoded, or dropped after an outside change.
     */
    private static @Nullable BookmarkGroups groups;
    /**
     * Only ever increases, so any difference from a remembered value means the bookmarks may have
     * changed.
     */
    private static int version;
    /**
     * True only while `save()` is writing settings.
     */
    private static boolean saving;

    /**
     * Decodes from the grouped lines plus the flat item and recipe lists. `version` goes up on
     * each fresh decode.
     */
    static BookmarkGroups groups() {
        if (groups == null) {
            groups = BookmarkGroups.decode(IndexClientSettings.BOOKMARK_GROUPS.get(),
                    IndexClientSettings.BOOKMARKS.get(), IndexClientSettings.RECIPE_BOOKMARKS.get());
            ++version;
            // Saves without group data are written once in the grouped form.
            if (IndexClientSettings.BOOKMARK_GROUPS.get().isEmpty() && groups.count() > 0) {
                // `groups` is already assigned at this point, so `save()` sees a non-null
                // snapshot.
                save();
            }
        }
        return groups;
            }

    /**
     * Readers cache their own copy of this number and redraw or rebuild when it differs.
     */
    static int version() {
        return version;
            }

    /** Drops the cached groups when their settings changed outside our own save. */
    static void fileChanged(java.util.Set<?> changed) {
        // Changes reported while `save()` is running are our own writes and are ignored.
        if (saving) {
            return;
            }
        if (changed.contains(IndexClientSettings.BOOKMARK_GROUPS)
                || changed.contains(IndexClientSettings.BOOKMARKS)
                || changed.contains(IndexClientSettings.RECIPE_BOOKMARKS)) {
            // Setting this to null forces a fresh decode on the next `groups()` call.
            groups = null;
            ++version;
                }
            }

    private static void save() {
        // Held locally so that the `finally` block puts the same groups back as the cache, even if
        // a write throws.
        BookmarkGroups snapshot = groups;
        if (snapshot == null) {
            return;
                }
        // The bump comes before any write, so readers see a new version for every save.
        ++version;
        saving = true;
        try {
            // The flat item and recipe lists are written before the grouped lines.
            java.util.List<String> items = snapshot.itemIds();
            java.util.List<String> recipes = snapshot.recipeIds();
            com.belvatix.index.IndexSettings settings = TechyIndexClient.settings();
            settings.bookmarks.clear();
            settings.bookmarks.addAll(items);
            // Persists the flat item list through the index settings, separately from the two
            // client settings below.
            TechyIndexClient.save();
            // Each setting is replaced only when its contents differ, with an unmodifiable copy of
            // the new list.
            if (!IndexClientSettings.RECIPE_BOOKMARKS.get().equals(recipes)) {
                IndexClientSettings.RECIPE_BOOKMARKS.set(java.util.List.copyOf(recipes));
                    }
            java.util.List<String> lines = snapshot.encode();
            if (!IndexClientSettings.BOOKMARK_GROUPS.get().equals(lines)) {
                IndexClientSettings.BOOKMARK_GROUPS.set(java.util.List.copyOf(lines));
                    }
        } finally {
            saving = false;
            groups = snapshot;
                }
            }

    static boolean has(String key) {
        return groups().has(key);
    }

    /** Returns the new state. */
    static boolean toggle(String key) {
        // New bookmarks go into group 0, the general group. This path always saves.
        boolean now = groups().toggle(key, 0);
        save();
        return now;
    }

    /** Bookmark state of one recipe id; EntryKey-encoded underneath. */
    static boolean has(Identifier recipe) {
        // Forces the groups to load first, so that a decode bumps `version` before the cache check
        // below.
        groups();
        // Starts at -1, so the first call always clears. A save bumps `version`, so after a toggle
        // the next lookup recomputes. Each id is then remembered until the version changes again.
        if (hasVersion != version) {
            hasVersion = version;
            recipeHas.clear();
                }
        return recipeHas.computeIfAbsent(recipe, id -> has(EntryKey.recipe(id.toString())));
            }

    private static final Map<Identifier, Boolean> recipeHas = new HashMap<>();
    private static int hasVersion = -1;

    static boolean toggle(Identifier recipe) {
        return toggle(EntryKey.recipe(recipe.toString()));
            }

    // Group operations: each change is saved at once.

    static void move(String key, int group) {
        // `move` returns true only when something changed, and only then is a save written.
        if (groups().move(key, group)) {
            save();
                }
            }

    static void copyGroup(int group) {
        Minecraft mc = Minecraft.getInstance();
        // Puts the shared text of the group on the clipboard. For group 0, `name(group)` returns
        // the translated general name, so that label is what gets shared.
        mc.keyboardHandler.setClipboard(groups().share(group, name(group).getString()));
        if (mc.player != null) {
            mc.player.sendOverlayMessage(net.minecraft.network.chat.Component
                    .translatable("index.belvatix.group_copied", name(group)));
                }
            }

    static void pasteGroup() {
        Minecraft mc = Minecraft.getInstance();
        // A negative result means nothing could be pasted, so nothing is saved. Otherwise the
        // index of the new group is used to name it and count its keys in the message.
        int made = groups().paste(mc.keyboardHandler.getClipboard(),
                Component.translatable("index.belvatix.group_shared").getString());
        if (made >= 0) {
            save();
                }
        if (mc.player != null) {
            mc.player.sendOverlayMessage(made >= 0
                    ? net.minecraft.network.chat.Component.translatable(
                    "index.belvatix.group_pasted", name(made), groups().group(made).keys().size())
                    : net.minecraft.network.chat.Component.translatable(
                    "index.belvatix.group_paste_none"));
                }
            }

    /**
     * Always saves and returns the new group's index.
     */
    static int create(String name) {
        int made = groups().create(name);
        save();
        return made;
    }

    static void rename(int group, String name) {
        if (groups().rename(group, name)) {
            save();
                }
            }

    static void delete(int group) {
        if (groups().delete(group, true)) {
            save();
                }
            }

    static void toggleCollapsed(int group) {
        BookmarkGroups bookmarks = groups();
        // Indexes outside the group list are ignored and nothing is saved.
        if (group < 0 || group >= bookmarks.size()) {
            return;
                }
        bookmarks.setCollapsed(group, !bookmarks.group(group).collapsed());
        save();
            }

    /** A group's name for display; group 0 uses the translated general name. */
    static net.minecraft.network.chat.Component name(int group) {
        // Only the other groups show their stored name, as literal text.
        return group == 0 ? Component.translatable("index.belvatix.group_general")
                : Component.literal(groups().group(group).name());
            }

    /** Opens a single saved recipe. */
    static void open(IndexRecipe recipe) {
        // Opens in recipes mode, not usages, with a list of just this recipe, focused on its
        // `shownBy` icon.
        IndexNavigation.open(parent
                -> new IndexRecipeScreen(parent, shownBy(recipe), false, List.of(recipe)));
            }

    /**
     * Filled from every category of `mappedFrom`. `mappedFrom` is compared by identity, so a new
     * index object triggers a rebuild even if it holds the same recipes.
     */
    private static final Map<Identifier, IndexRecipe> byId = new HashMap<>();
    private static @Nullable RecipeIndex mappedFrom;

    /** Saved id to full recipe, rebuilt when the index instance changes. */
    static @Nullable IndexRecipe find(Identifier id) {
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null) {
            return null;
                }
        if (index != mappedFrom) {
            byId.clear();
            for (com.belvatix.index.IndexCategory category : index.categories()) {
                for (IndexRecipe recipe : index.recipes(category)) {
                    // `putIfAbsent` keeps the first recipe met for a repeated id, in category
                    // order.
                    byId.putIfAbsent(recipe.id(), recipe);
                        }
                    }
            mappedFrom = index;
                }
        return byId.get(id);
            }

    /** Clears the recipe lookup so it is rebuilt on next use. */
    static void forget() {
        // Bumping `version` here also clears `recipeHas` on its next use.
        byId.clear();
        mappedFrom = null;
        ++version;
            }

    /**
     * Icon stack for a recipe: its first output item or fluid bucket,
     * else the category icon, else paper.
     */
    static ItemStack shownBy(IndexRecipe recipe) {
        // Checks output slots in order, and the first usable one wins. Items take precedence over
        // the fluid within a slot. A fluid counts only when its bucket stack is non-empty;
        // otherwise the search moves on to the next slot.
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            if (!slot.items().isEmpty()) {
                return slot.items().getFirst();
                    }
            if (slot.fluid() != null && !new ItemStack(slot.fluid().getBucket()).isEmpty()) {
                return new ItemStack(slot.fluid().getBucket());
                    }
                }
        // If no output slot qualifies, the category icon is used, and paper when that icon is
        // empty.
        ItemStack icon = recipe.category().icon();
        return icon.isEmpty() ? new ItemStack(Items.PAPER) : icon;
            }

    private IndexBookmarks() {}
        }
