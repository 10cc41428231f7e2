/*
 * Builds the guide chapter on the item list and recipe screen as four text pages. Wherever the
 * text names a key, the key binding's current name is put in, so the pages match the player's
 * controls. chapter() formats each page through key(), and page() wraps the title, text and
 * vanilla item icons into a TextPage. Each call reads the bindings again and returns a new
 * Chapter.
 */
package com.belvatix.client.guide;

import com.belvatix.client.index.IndexOverlay;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * The chapter on the Techy Index: the item list, the recipe screen, and its keys and settings.
 */
public final class IndexChapter {

    /**
     * The chapter title as a public constant, also passed to the Chapter built at the end of
     * chapter().
     */
    public static final String TITLE = "Techy Index";

    /**
     * Key names are read as each page is built, so a binding changed afterwards appears only in
     * pages from a later call.
     */
    public static GuideContent.Chapter chapter() {
        // Each formatted call must list its key arguments in the order of the %s marks. The first
        // and last pages use recipes, uses, bookmark, toggle. The third alternates recipes, uses,
        // recipes, uses, recipes to match its sentences, so swapping two arguments would put the
        // wrong key in the text. The vanilla Items constants are plain fields, wrapped in lambdas
        // only to fit the Supplier icon type.
        List<GuideContent.Page> pages = List.of(
            page("The item list",
                 ("Open any container (your inventory, a crafting table, a machine) and every item in the game "
                  + "is listed beside it. Type in the box under it to search: words, @mod for a mod's items, "
                  + "#tag for a tag. The four icon buttons at the box's end change what the list shows: "
                  + "can make (only what you can make now from what you carry), hidden items (the ones you hid "
                  + "shown too), creative tab (pick one from a list) and tooltips (your words match tooltips "
                  + "too). A lit button works with what you type; click it again for everything.\n\n"
                  + "Left-click an item for its recipes, right-click for its uses. Over any item, in the list "
                  + "or in the container, %s shows its recipes and %s its uses. %s bookmarks it (the star shows "
                  + "only bookmarks); %s hides or shows the list.\n\n"
                  + "Drag its outer corner to resize it. Scroll over it, or use its arrows, to turn pages. "
                  + "Click the sort to change it; right-click it to reverse it.")
                 .formatted(key(IndexOverlay.RECIPES), key(IndexOverlay.USES), key(IndexOverlay.BOOKMARK),
                            key(IndexOverlay.TOGGLE)),
                 () -> Items.CRAFTING_TABLE, () -> Items.CHEST),
            page("The recipe screen",
                 "A tab for each kind of recipe along the top, the machines that make it on the right of the "
                 + "header. Click an item in a recipe for its own recipes (right-click: its uses); click a "
                 + "machine for its recipes too.\n\n"
                 + "Backspace, or the arrow in the header, goes back a screen. Esc closes the Index and the "
                 + "container under it, straight back to the game.\n\n"
                 + "Opened over a crafting grid or one of our machines, each recipe has a +: it fills the grid "
                 + "or machine from your own inventory (shift: as many sets as you have).",
                 () -> Items.CRAFTING_TABLE, () -> Items.FURNACE),
            page("More than recipes",
                 ("%s on a multiblock's controller shows how to build it: a turning view (click it for one layer "
                  + "at a time, right-click to turn it) and every part it takes. %s on a casing shows what it "
                  + "goes in.\n\n"
                  + "%s on an ore shows the veins it is found in; on oil or lava, where to drill for it. %s on a "
                  + "crushed ore shows its whole route through the machines.\n\n"
                  + "%s on any part of a material (a plate, a dust, a rod...) lists every form of it: click one "
                  + "for how it is made. Some items also have a page of what to know about them.")
                 .formatted(key(IndexOverlay.RECIPES), key(IndexOverlay.USES), key(IndexOverlay.RECIPES),
                            key(IndexOverlay.USES), key(IndexOverlay.RECIPES)),
                 () -> Items.CRAFTING_TABLE, () -> Items.FURNACE),
            page("Keys and settings",
                 ("The keys are %s, %s, %s and %s now; change them under Controls, Key Binds, Techy Index.\n\n"
                  + "The list's size, sort and bookmarks are kept in config/belvatix/index.toml. With JEI "
                  + "installed the Index stays out of the way and JEI does the job; with EMI or REI it does "
                  + "too unless recipeViewer is set to ON in config/belvatix/integrations.toml.")
                 .formatted(key(IndexOverlay.RECIPES), key(IndexOverlay.USES), key(IndexOverlay.BOOKMARK),
                            key(IndexOverlay.TOGGLE)),
                 () -> Items.BOOK));
        // The crafting table serves as the chapter icon, the same item the first three pages show.
        return new GuideContent.Chapter(TITLE, () -> Items.CRAFTING_TABLE, pages);
    }

    /** The name of the key the mapping is currently bound to, so the text follows any rebinding. */
    private static String key(KeyMapping key) {
        // getTranslatedKeyMessage returns a Component, and getString flattens it to the plain text
        // shown for the bound key.
        return key.getTranslatedKeyMessage().getString();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // The helper puts the varargs icons last, and TextPage receives title, icons, text. An
        // empty icon array gives an empty list.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: the class exposes only static methods.
     */
    private IndexChapter() {}
}
