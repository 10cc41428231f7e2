/*
 * Declares the Index's client settings on one builder, registers the file built from it, and
 * converts them to and from a single IndexSettings object. Static fields initialise top to bottom,
 * so every setting is on BUILDER before FILE builds it. read() first moves any old properties file
 * into these settings through write(), then copies nine of them into a fresh IndexSettings.
 * write() runs saveNow inside one FILE batch, which sets only the settings whose value differs
 * from the object's. The other settings are not carried by that object and are read through their
 * own Setting.
 */
package com.belvatix.client.index;

import com.belvatix.BelvaTix;
import com.belvatix.index.FluidIndex;
import com.belvatix.index.IndexSettings;
import com.belvatix.index.ItemIndex;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingTypes;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The item list's settings, in {@code config/belvatix/index.toml}.
 */
final class IndexClientSettings {
    /**
     * Every setting below is added to this builder in declaration order, so FILE at the end must
     * stay the last static field that uses it.
     */
    static final SettingsFile.Builder BUILDER = SettingsFile
            .builder("belvatix", "index", Scope.CLIENT)
            .fileName("belvatix/index.toml")
            .header("Techy Index: the item list beside containers and the recipe screen. Whether it is used at all is",
                    "recipeViewer in belvatix/integrations.toml (auto: not when EMI or REI is installed); it is always off with JEI.")
            .version(1);

    /**
     * The upper ends of the COLUMNS and ROWS ranges; the lower end of both is 1.
     */
    static final int MAX_COLUMNS = 40;
    static final int MAX_ROWS = 60;

    /**
     * Default 9, kept between 1 and MAX_COLUMNS; ROWS below works the same way with 12 and
     * MAX_ROWS.
     */
    static final Setting<Integer> COLUMNS = BUILDER
            .comment("Columns of the item list (it shrinks to fit the screen).")
            .integer("columns", 9, 1, MAX_COLUMNS);
    static final Setting<Integer> ROWS = BUILDER
            .comment("Rows of the item list (it shrinks to fit the screen).")
            .integer("rows", 12, 1, MAX_ROWS);
    static final Setting<ItemIndex.Sort> SORT = BUILDER
            .comment("How the item list is sorted: tab (creative tab order), name, mod or kind.")
            .choice("sort", ItemIndex.Sort.TAB);
    static final Setting<Boolean> DESCENDING = BUILDER
            .comment("Sort the other way round.")
            .bool("descending", false);
    static final Setting<Boolean> HIDDEN = BUILDER
            .comment("The item list is hidden (the O key shows it).")
            .bool("hidden", false);
    static final Setting<Boolean> BOOKMARKS_SHOWN = BUILDER
            .comment("The item list shows the bookmarks instead of everything.")
            .bool("bookmarksShown", false);
    /**
     * Kept between 20 and 100, so a panel is never fully see-through.
     */
    static final Setting<Integer> OPACITY = BUILDER
            .comment("How solid the Index's panels are, in percent (100: not see-through).")
            .integer("opacity", 85, 20, 100);
    static final Setting<String> QUERY = BUILDER
            .comment("The last search.")
            .text("query", "");
    /**
     * This and the settings after it, except BOOKMARKS, are not copied by read or write; callers
     * read them straight from their Setting, as IndexColors does with COLOURBLIND.
     */
    static final Setting<List<String>> HIDDEN_ITEMS = BUILDER
            .comment("Hidden from the item list (H over an item; Shift+H: its whole mod): "
                            + "\"item:<id>\" or \"mod:<id>\". Search ! to see them.")
            .list("hiddenItems", SettingTypes.TEXT, List.of());
    static final Setting<Boolean> COLLAPSE_FAMILIES = BUILDER
            .comment("One entry for each family (an item's variants, a machine's tiers); "
                    + "G over one opens it, Shift+G switches this.")
            .bool("collapseFamilies", true);
    static final Setting<Boolean> FLUID_BUCKETS = BUILDER
            .comment("Show fluid amounts in buckets (1 B = 1,000 mB) instead of mB.")
            .bool("fluidBuckets", false);
    static final Setting<String> CURRENT_WORLD = BUILDER
            .comment("Set by the game: the world the bookmarks and the rest above belong to now (do not change).")
            .text("currentWorld", "");
    static final Setting<Boolean> WORLDS_SPLIT = BUILDER
            .comment("Set by the game: bookmarks, pins and history are kept for each world (do not change).")
            .bool("worldsSplit", false);
    static final Setting<Boolean> COLOURBLIND = BUILDER
            .comment("Colourblind marks: blue for have or can, orange for missing or cannot, "
                    + "instead of green and red.")
            .bool("colourblindMarks", false);
    static final Setting<String> PINNED = BUILDER
            .comment("The recipe pinned to the screen (P over a recipe card), by id; empty: none.")
            .text("pinnedRecipe", "");
    /**
     * The only list carried through IndexSettings: read adds these ids to s.bookmarks, and saveNow
     * writes a copy back.
     */
    static final Setting<List<String>> BOOKMARKS = BUILDER
            .comment("Bookmarked items, by id.")
            .list("bookmarks", SettingTypes.ID, List.of());
    static final Setting<List<String>> RECIPE_BOOKMARKS = BUILDER
            .comment("Bookmarked recipes, by recipe id (A over a recipe card).")
            .list("recipeBookmarks", SettingTypes.ID, List.of());
    static final Setting<Boolean> CHEAT_MODE = BUILDER
            .comment("Cheat mode: clicking an item in the list gives it to you (operators only; the server checks). "
                    + "Ctrl+O switches it.")
            .bool("cheatMode", false);
    static final Setting<Boolean> GHOST_DRAG = BUILDER
            .comment("Drag items from the list onto filter slots (logistics filters, the Auto Crafting Table's template).")
            .bool("ghostDrag", true);
    static final Setting<Boolean> HIGHLIGHT_MISSING = BUILDER
            .comment("Recipe cards mark in red what your inventory is missing for the \"+\".")
            .bool("highlightMissing", true);
    static final Setting<Boolean> STATION_USES = BUILDER
            .comment("A machine's uses (U) include every recipe it runs.")
            .bool("stationUses", true);
    /**
     * Between 0 and 100; with 0 no past searches are kept.
     */
    static final Setting<Integer> HISTORY_SIZE = BUILDER
            .comment("How many past searches the up and down arrows go through (0: none kept).")
            .integer("searchHistorySize", 20, 0, 100);
    static final Setting<List<String>> SEARCH_HISTORY = BUILDER
            .comment("Past searches, newest first.")
            .list("searchHistory", SettingTypes.TEXT, List.of());
    static final Setting<List<String>> BOOKMARK_GROUPS = BUILDER
            .comment("Bookmark groups, one line each: name|folded (1 or 0)|what is in it (item:, fluid: or recipe: ids).",
                    "The first line is always General. bookmarks and recipeBookmarks above are kept as a plain copy.")
            .list("bookmarkGroups", SettingTypes.TEXT, List.of());
    static final Setting<FluidIndex.Filter> LIST_FILTER = BUILDER
            .comment("What the item list shows: both (items, then fluids), items or fluids.")
            .choice("listFilter", FluidIndex.Filter.BOTH);
    static final Setting<Integer> RECENTS_SIZE = BUILDER
            .comment("How many recently viewed items and fluids are kept for each world or server (0: none).",
                    "The lists are in config/belvatix/index_recents/.")
            .integer("recentsSize", 20, 0, 50);

    /**
     * Built once from BUILDER and registered; write() groups its changes through this file's
     * batch.
     */
    static final SettingsFile FILE = Settings.register(BUILDER.build());

    /** Everything as one object, moving the old properties file over first if it is still there. */
    static IndexSettings read() {
        // Migrating before reading means the values of a left-over properties file are already in
        // the settings read below. Once the file is renamed, later calls return from
        // migrateOldFile at once.
        migrateOldFile();
        IndexSettings s = new IndexSettings();
        s.columns = COLUMNS.get();
        s.rows = ROWS.get();
        s.sort = SORT.get();
        s.descending = DESCENDING.get();
        s.hidden = HIDDEN.get();
        s.bookmarksShown = BOOKMARKS_SHOWN.get();
        s.query = QUERY.get();
        s.opacity = OPACITY.get();
        // The ids are added to the object's own list, so later edits to s.bookmarks do not change
        // the setting until it is written.
        s.bookmarks.addAll(BOOKMARKS.get());
        return s;
    }

    /** Writes the settings as one batch. */
    static void write(IndexSettings s) {
        FILE.batch(() -> saveNow(s));
    }

    /**
     * Each field is compared with the stored value and set only when it differs, so an unchanged
     * object causes no sets.
     */
    private static void saveNow(IndexSettings s) {
        if (COLUMNS.get() != s.columns) {
            COLUMNS.set(s.columns);
        }
        if (ROWS.get() != s.rows) {
            ROWS.set(s.rows);
        }
        // Enum values compare by identity, so != is enough here.
        if (SORT.get() != s.sort) {
            SORT.set(s.sort);
        }
        if (DESCENDING.get() != s.descending) {
            DESCENDING.set(s.descending);
        }
        if (HIDDEN.get() != s.hidden) {
            HIDDEN.set(s.hidden);
        }
        if (BOOKMARKS_SHOWN.get() != s.bookmarksShown) {
            BOOKMARKS_SHOWN.set(s.bookmarksShown);
        }
        // Strings and lists compare by content with equals; != on them would compare only
        // references.
        if (!QUERY.get().equals(s.query)) {
            QUERY.set(s.query);
        }
        if (OPACITY.get() != s.opacity) {
            OPACITY.set(s.opacity);
        }
        if (!BOOKMARKS.get().equals(s.bookmarks)) {
            // List.copyOf stores an unmodifiable copy, so later changes to s.bookmarks do not
            // reach the stored setting.
            BOOKMARKS.set(List.copyOf(s.bookmarks));
        }
    }

    /** The old properties file is read into the new settings and renamed aside. */
    private static void migrateOldFile() {
        // The old file sat in the config folder itself, not under belvatix.
        Path old = FMLPaths.CONFIGDIR.get().resolve("belvatix-index.properties");
        // No old file means nothing to move, the usual case after the first migration.
        if (!Files.exists(old)) {
            return;
        }
        Properties p = new Properties();
        // try-with-resources closes the reader whether loading, writing or renaming succeeds or
        // throws.
        try (Reader reader = Files.newBufferedReader(old)) {
            p.load(reader);
            // Writing comes before renaming: if writing throws, the old file stays where it is and
            // is tried again on the next read.
            write(IndexSettings.load(p));
            // If a file named belvatix-index.properties.migrated already exists, move throws, the
            // warning below is logged and the old file stays in place.
            Files.move(old, old.resolveSibling("belvatix-index.properties.migrated"));
            BelvaTix.LOGGER.info("Techy Index settings moved to config/belvatix/index.toml");
        } catch (IOException | RuntimeException e) {
            BelvaTix.LOGGER.warn("Could not move the old Techy Index settings", e);
        }
    }

    /**
     * Not instantiable; everything here is static.
     */
    private IndexClientSettings() {
    }
}
