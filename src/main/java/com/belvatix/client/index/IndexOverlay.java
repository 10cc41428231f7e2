package com.belvatix.client.index;

import com.mojang.blaze3d.platform.InputConstants;
import com.belvatix.client.MachineScreen;
import com.belvatix.index.BookmarkRows;
import com.belvatix.index.FluidIndex;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.IndexSettings;
import com.belvatix.index.ItemIndex;
import com.belvatix.index.OverlayLayout;
import com.belvatix.index.SearchMode;
import com.belvatix.index.SearchQuery;
import com.belvatix.lib.integration.Integrations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.jspecify.annotations.Nullable;

/**
 * The index panel beside container screens: its layout, drawing, and how clicks, keys,
 * drags and scrolls on it are answered. Every event is checked against the screen the
 * pane was laid for.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class IndexOverlay {

    static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("belvatix", "techy_index"));

    /**
     * In the GUI conflict context these keys are active only while a screen is open.
     */
    public static final KeyMapping RECIPES = new KeyMapping(
            "key.belvatix.index_recipes", KeyConflictContext.GUI, InputConstants.Type.KEYBOARD,
            21, CATEGORY);
    public static final KeyMapping USES = new KeyMapping(
            "key.belvatix.index_uses", KeyConflictContext.GUI, InputConstants.Type.KEYBOARD,
            24, CATEGORY);
    public static final KeyMapping BOOKMARK = new KeyMapping(
            "key.belvatix.index_bookmark", KeyConflictContext.GUI, InputConstants.Type.KEYBOARD,
            4, CATEGORY);
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.belvatix.index_toggle", KeyConflictContext.GUI, InputConstants.Type.KEYBOARD,
            18, CATEGORY);

    /**
     * These are text colors, passed straight to the font and the edit box.
     */
    static final int TEXT = -2564380, ACCENT = -10304282, DIM = -5721928;

    private static @Nullable Screen screen;
    /**
     * A zero-size layout stands in until the first container opens, so pane is never null.
     */
    private static OverlayLayout.Pane pane = OverlayLayout.layout(0, 0,
            new OverlayLayout.Rect(0, 0, 0, 0), 1, 1);
    private static @Nullable EditBox search;
    private static final ItemIndex.IntList results = new ItemIndex.IntList();
    private static final ItemIndex.IntList fluidResults = new ItemIndex.IntList();
    private static String searched = "\0";
    private static @Nullable ItemIndex searchedIn;
    private static @Nullable FluidIndex searchedFluidsIn;
    private static ItemIndex.Sort searchedSort;
    private static @Nullable SearchQuery searchedQuery;
    private static boolean searchedDescending;
    private static FluidIndex.Filter searchedFilter = FluidIndex.Filter.BOTH;
    private static int itemCount, fluidCount;

    /** What the panel is showing. */
    private enum View { ALL, BOOKMARKS, RECENTS }

    /** Each bookmark group's entries, resolved once and refilled only when the list changes. */
    private static final List<List<IndexEntry>> groupEntries = new ArrayList<>();
    /** The bookmark rows, laid again when the bookmarks or the column count change. */
    private static BookmarkRows rows = BookmarkRows.lay(new int[0], new boolean[0], 1);
    /**
     * -1 can never match a real version or column count, so the first call always lays.
     */
    private static int laidVersion = -1, laidColumns = -1;
    /** Recently viewed entries, resolved again when the recents change. */
    private static final List<IndexEntry> recentEntries = new ArrayList<>();
    private static int recentsSeen = -1;

    private static boolean recentsShown;
    private static int page;
    private static int hovered = -1;
    private static boolean dragging;
    /** Set when the pane took a press, so the matching release is swallowed too. */
    private static boolean swallowed;
    /** Another recipe viewer is loaded, so the pane stays hidden. */
    private static boolean yielding;

    private static OverlayLayout.Rect laidFor = new OverlayLayout.Rect(0, 0, 0, 0);
    private static double dragX, dragY;
    private static int dragColumns, dragRows;

    @SubscribeEvent
    static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The category is registered before the keys that name it.
        event.registerCategory(CATEGORY);
        for (var key : List.of(RECIPES, USES, BOOKMARK, TOGGLE)) event.register(key);
    }

    /**
     * The search box keeps its text between screens: it is filled from the saved query
     * each time a container opens.
     */
    @SubscribeEvent
    static void onInit(ScreenEvent.Init.Post event) {
        // Only the screen that is actually current gets a pane.
        if (event.getScreen() != Minecraft.getInstance().gui.screen()) return;
        // Both are cleared before the container check, so opening a screen that isn't a container
        // leaves no pane behind. The screen == event.getScreen() checks in every handler then
        // ignore it.
        screen = null;
        search = null;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container) || !TechyIndexClient.active()) return;
        screen = event.getScreen();

        var view = TechyIndexClient.settings();
        // With another recipe viewer loaded, leave the space to it.
        yielding = Integrations.RECIPE_VIEWER.externalMods().stream().anyMatch(Integrations::isLoaded);
        // The search box is null at this point, so containerRect passes no rectangle of our own to
        // widen.
        laidFor = containerRect(container);
        pane = OverlayLayout.layout(container.width, container.height, laidFor, view.columns, view.rows);

        var font = Minecraft.getInstance().font;
        var box = pane.search();
        // Resetting the width key makes fitHint fit the hint for the new box, even when the new
        // box has the same width as the last one.
        hintFor = -1;
        // The text is centred vertically in the search bar: a bar 18 high puts the text 5 below
        // its top. The width is kept at 1 or more for a very narrow bar.
        search = new EditBox(font, box.x() + 4, box.y() + (box.height() - 8) / 2,
                Math.max(1, box.width() - 8), 9,
                Component.translatable("index.belvatix.search"));
        search.setBordered(false);
        search.setTextColor(TEXT);
        search.setMaxLength(128);
        // The value is set before the responder is attached, so restoring the saved query doesn't
        // reset the page.
        search.setValue(view.query);
        // Size the box to the text field and fit the hint to that width.
        search.setWidth(searchWidth(box));
        fitHint();
        // Each edit is written straight back to the settings. That is why the next screen's box,
        // filled from view.query, shows the same text.
        search.setResponder(query -> {
            TechyIndexClient.settings().query = query;
            page = 0;
        });
        // A hidden or yielding pane keeps its box invisible, so the box takes no clicks or keys.
        search.visible = paneShown();
        event.addListener(search);

        // Force the bookmarks and recents to be resolved again for the new pane.
        laidVersion = -1;
        recentsSeen = -1;
        // A menu left open from the previous screen would answer for the wrong one.
        IndexGroupMenu.close();
    }

    /** The width of the search text field. */
    private static int searchWidth(OverlayLayout.Rect box) {
        return pane.searchText().width();
    }

    /** How many lens buttons sit in the search bar. */
    static final int MODES = 4;

    /** The sprite name of each lens, in display order. Hover appends `_hover`, on appends `_on`. */
    private static final String[] MODE_NAMES = {"can_make", "hidden", "tab", "tooltips"};

    /** The lens the search is looking through. Session-scoped, like the view it searches. */
    private static SearchMode mode = SearchMode.ALL;

    /** Turn every lens off. */
    static void resetModes() {
        // The tab name and the page go with the mode, so no lens is left half on.
        mode = SearchMode.ALL;
        modeTab = "";
        tooltipMode = false;
        page = 0;
    }

    /** Which creative tab the {@code TAB} lens is reading, held by its translated name. */
    private static String modeTab = "";

    /** Whether the tooltip lens is on. Session-scoped, like the others. */
    private static boolean tooltipMode;

    /** The rectangle of one lens button, however the panel is laid this frame. */
    private static OverlayLayout.Rect modeRect(OverlayLayout.Rect box, int button) {
        return pane.mode(button);
    }

    private static int modeAt(OverlayLayout.Rect box, double mx, double my) {
        for (int i = 0; i < MODES; i++) if (modeRect(box, i).contains(mx, my)) return i;
        return -1;
    }

    private static boolean modeOn(int button) {
        return switch (button) {
            case 0 -> mode == SearchMode.CAN_MAKE;
            case 1 -> mode == SearchMode.HIDDEN;
            case 2 -> mode == SearchMode.TAB;
            default -> tooltipMode;
        };
    }

    private static void modeButton(GuiGraphicsExtractor graphics, Font font,
                                   OverlayLayout.Rect at, int button, boolean on, boolean over) {
        // Sprite names are built as "mode_" plus the lens name, then "_on" or "_hover". On wins
        // over hover.
        sprite(graphics, "mode_" + MODE_NAMES[button] + (on ? "_on" : over ? "_hover" : ""), at);
    }

    /** Turn a lens on or off; the tab lens first asks which tab. */
    private static void clickMode(int button, double mx, double my) {
        switch (button) {
            case 0 -> mode = mode == SearchMode.CAN_MAKE ? SearchMode.ALL : SearchMode.CAN_MAKE;
            case 1 -> mode = mode == SearchMode.HIDDEN ? SearchMode.ALL : SearchMode.HIDDEN;
            case 2 -> {
                if (mode == SearchMode.TAB) {
                    mode = SearchMode.ALL;
                    modeTab = "";
                } else {
                    // The tab lens turns on only once a tab is picked from the menu. Until then
                    // the mode is left as it was.
                    IndexGroupMenu.forChoices(creativeTabs(), name -> {
                        mode = SearchMode.TAB;
                        modeTab = name;
                        modeTabLanguage = Minecraft.getInstance().options.languageCode;
                        page = 0;
                    }, mx, my);
                }
            }
            // The tooltip lens is a separate flag, so it can be on alongside any other mode.
            default -> tooltipMode = !tooltipMode;
        }
        page = 0;
    }

    /** The names of every category tab with something on it, in tab order. */
    private static List<String> creativeTabs() {
        List<String> names = new ArrayList<>();
        for (CreativeModeTab tab : CreativeModeTabs.tabs()) {
            if (tab.getType() == CreativeModeTab.Type.CATEGORY
                    && !tab.getDisplayItems().isEmpty()) names.add(tab.getDisplayName().getString());
        }
        return names;
    }

    /**
     * The language the tab name was read under. The tab lens turns off once the language
     * changes, since the stored name no longer matches.
     */
    private static String modeTabLanguage = "";

    private static Component modeTooltip(int button) {
        return switch (button) {
            case 0 -> Component.translatable(mode == SearchMode.CAN_MAKE
                    ? "index.belvatix.mode_can_make_on" : "index.belvatix.mode_can_make");
            case 1 -> Component.translatable(mode == SearchMode.HIDDEN
                    ? "index.belvatix.mode_hidden_on" : "index.belvatix.mode_hidden");
            case 2 -> mode == SearchMode.TAB
                    ? Component.translatable("index.belvatix.mode_tab_on", modeTab)
                    : Component.translatable("index.belvatix.mode_tab");
            default -> Component.translatable(tooltipMode
                    ? "index.belvatix.mode_tooltips_on" : "index.belvatix.mode_tooltips");
        };
    }

    /** The query the typed text and lenses spell, rebuilt only when one of them changes. */
    private static SearchQuery effective = SearchQuery.typed("", SearchMode.ALL, "", false);
    private static String effectiveFor = "";
    private static SearchMode effectiveMode = SearchMode.ALL;
    private static String effectiveTab = "";
    private static boolean effectiveTooltips;

    private static SearchQuery effectiveQuery(String typed) {
        // The tab lens holds a translated tab name, so a language switch would leave it filtering
        // by a name that no tab has any more. It is dropped here, before the query is built.
        if (mode == SearchMode.TAB
                && !modeTabLanguage.equals(Minecraft.getInstance().options.languageCode)) {
            mode = SearchMode.ALL;
            modeTab = "";
        }
        if (!typed.equals(effectiveFor) || mode != effectiveMode || !modeTab.equals(effectiveTab)
                || tooltipMode != effectiveTooltips) {
            // A new SearchQuery object is made only when the typed text or a lens changes. refresh
            // compares queries by reference, so returning the same object each frame is what stops
            // it from searching again on every frame.
            effective = SearchQuery.typed(typed, mode, modeTab, tooltipMode);
            effectiveFor = typed;
            effectiveMode = mode;
            effectiveTab = modeTab;
            effectiveTooltips = tooltipMode;
        }
        return effective;
    }

    @SubscribeEvent
    static void onClosing(ScreenEvent.Closing event) {
        if (event.getScreen() != screen) return;
        screen = null;
        search = null;
        hovered = -1;
        dragging = false;
    }

    private static void follow() {
        if (!(screen instanceof AbstractContainerScreen<?> container)) return;
        var now = containerRect(container);
        // The pane is laid again only when the container's rectangle moves. For example, opening
        // the recipe book or gaining an effect shifts it.
        if (now.equals(laidFor)) return;
        laidFor = now;
        var view = TechyIndexClient.settings();
        pane = OverlayLayout.layout(container.width, container.height, now, view.columns, view.rows);
        placeSearch();
    }

    /** Move and resize the search box to match the pane after it was laid again. */
    private static void placeSearch() {
        if (search == null) return;
        var box = pane.search();
        search.setX(box.x() + 4);
        search.setY(box.y() + (box.height() - 8) / 2);
        search.setWidth(searchWidth(box));
        fitHint();
        search.visible = paneShown();
    }

    private static int hintFor = -1;

    private static int searchVersion;

    /** Fit the hint text to the box's width; refit only when the width changes. */
    private static void fitHint() {
        // The hint is refit only when the box's width changes, not on every placement.
        if (search == null || search.getWidth() == hintFor) return;
        hintFor = search.getWidth();
        var font = Minecraft.getInstance().font;
        search.setHint(Component.literal(OverlayLayout.fitText(
                Component.translatable("index.belvatix.search_hint").getString(),
                hintFor, font::width)));
    }

    /** Whether the screen's recipe book is showing. */
    private static boolean bookOpen(AbstractContainerScreen<?> container) {
        // Only recipe book screens can have a book. The first RecipeBookComponent child decides.
        if (!(container instanceof AbstractRecipeBookScreen)) return false;
        for (var child : container.children()) {
            if (child instanceof RecipeBookComponent<?> book) {
                return book.isVisible();
            }
        }
        return false;
    }

    /**
     * The rectangle the pane is laid against: the container, widened by the areas a
     * machine screen draws outside itself, by the effect list beside the inventory, and
     * by an open recipe book.
     */
    private static OverlayLayout.Rect containerRect(AbstractContainerScreen<?> container) {
        var rect = new OverlayLayout.Rect(
                container.getLeftPos(), container.getTopPos(),
                container.getImageWidth(), container.getImageHeight());
        if (container instanceof MachineScreen<?> machine) {
            var outside = new ArrayList<OverlayLayout.Rect>();
            for (var area : machine.outsideAreas()) {
                outside.add(new OverlayLayout.Rect(area.getX(), area.getY(),
                        area.getWidth(), area.getHeight()));
            }
            // The search box's own rectangle goes along with the machine's outside areas. It is
            // null until the box exists.
            var ours = search == null ? null : new OverlayLayout.Rect(
                    search.getX(), search.getY(), search.getWidth(), search.getHeight());
            rect = OverlayLayout.widen(rect, outside, ours);
        }
        // With potion effects active, the inventory's effect list takes the space to the right.
        if ((container instanceof InventoryScreen
                        || container instanceof CreativeModeInventoryScreen)
                && Minecraft.getInstance().player != null
                && !Minecraft.getInstance().player.getActiveEffects().isEmpty()) {
            // The rectangle is stretched to the screen's right edge, so the pane can't be laid
            // over the effect list. A container at x 100 on a screen 400 wide becomes 300 wide.
            rect = new OverlayLayout.Rect(rect.x(), rect.y(), container.width - rect.x(), rect.height());
        }
        return OverlayLayout.withRecipeBook(rect, container.width, container.height, bookOpen(container));
    }

    private static boolean showing() {
        // Unlike paneShown, this also needs the screen to still be the current one. A screen left
        // behind under another keeps its state but draws and answers nothing.
        return screen != null && Minecraft.getInstance().gui.screen() == screen && paneShown();
    }

    /** The pane wants to be up and no one else does, as opposed to {@link #showing}. */
    private static boolean paneShown() {
        return pane.visible() && !TechyIndexClient.settings().hidden && !yielding;
    }

    private static int matchedVersion = -1;
    private static final Set<Item> matched = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * These are fill colors for the dimmed slots and the held-item outline.
     */
    private static final int DIM_SLOT = -1609559016, HELD_OUTLINE = -1056972688;

    /**
     * While the search box is focused with a query, dim the container slots holding
     * items the search did not match.
     */
    private static void dimOthers(GuiGraphicsExtractor graphics) {
        // Dimming applies only in the full list, with a focused non-blank query, and not when only
        // fluids are listed.
        if (search == null || !search.isFocused() || TechyIndexClient.settings().query.isBlank()
                || view() != View.ALL || IndexClientSettings.LIST_FILTER.get() == FluidIndex.Filter.FLUIDS) return;
        if (!(screen instanceof AbstractContainerScreen<?> container)) return;
        var items = TechyIndexClient.items();
        // The matched set must come from a search over this same index, or it would point at the
        // wrong items.
        if (items == null || searchedIn != items) return;

        // The matched set is rebuilt only after a new search, not on every frame. It is an
        // identity set of Items, so all stacks of one item share one answer.
        if (matchedVersion != searchVersion) {
            matchedVersion = searchVersion;
            matched.clear();
            for (int i = 0; i < itemCount; i++) matched.add(items.get(results.get(i)).getItem());
            // Members folded into a family count as matched too.
            var folded = items.folded();
            for (int i = 0; i < folded.size(); i++) matched.add(items.get(folded.get(i)).getItem());
        }
        // Everything matched: nothing to dim.
        if (itemCount + items.folded().size() >= items.size()) return;

        for (var slot : container.getMenu().slots) {
            if (!slot.hasItem() || !slot.isActive() || matched.contains(slot.getItem().getItem())) continue;
            int x = container.getLeftPos() + slot.x, y = container.getTopPos() + slot.y;
            // A 16 by 16 fill covers exactly the item area of the slot.
            graphics.fill(x, y, x + 16, y + 16, DIM_SLOT);
        }
    }

    /** Outline the container slots holding the item under the cursor in the pane. */
    private static void outlineHeld(GuiGraphicsExtractor graphics) {
        if (hovered < 0 || !(screen instanceof AbstractContainerScreen<?> container)) return;
        int i = page * pane.perPage() + hovered;
        // In the full list, indices past the items and fluids are empty cells. The other views
        // return an empty stack for them instead.
        if (i >= itemCount + fluidCount && view() == View.ALL) return; // an empty cell
        // A fluid has no slot to point at.
        var want = fluidAt(i) != null ? ItemStack.EMPTY : stackAt(i);
        if (want.isEmpty()) return;

        for (var slot : container.getMenu().slots) {
            if (!slot.isActive() || !slot.hasItem() || !slot.getItem().is(want.getItem())) continue;
            int x = container.getLeftPos() + slot.x, y = container.getTopPos() + slot.y;
            // Four 1-pixel strips just outside the 16 by 16 item area form an 18 by 18 outline:
            // top and bottom rows at y-1 and y+16, then the left and right columns between them.
            graphics.fill(x - 1, y - 1, x + 17, y, HELD_OUTLINE);
            graphics.fill(x - 1, y + 16, x + 17, y + 17, HELD_OUTLINE);
            graphics.fill(x - 1, y, x, y + 16, HELD_OUTLINE);
            graphics.fill(x + 16, y, x + 17, y + 16, HELD_OUTLINE);
        }
    }

    @SubscribeEvent
    static void onRender(ScreenEvent.Render.Foreground event) {
        if (screen == null || event.getScreen() != screen) return;
        // The pane is laid again before the showing check, so a moved container is followed even
        // on the frame the pane becomes visible.
        follow();
        if (!showing()) return;

        var graphics = event.getGuiGraphics();
        dimOthers(graphics);
        var font = Minecraft.getInstance().font;
        var view = TechyIndexClient.settings();
        int total = refresh();
        var shown = view();
        int perPage = pane.perPage();
        int pages = OverlayLayout.pages(total, perPage);
        // Page is kept between 0 and the last page. With no entries, max(0, pages - 1) pins it at
        // 0. A list that shrank pulls an old page back in range.
        page = Math.clamp(page, 0, Math.max(0, pages - 1));

        var frame = pane.frame();
        var head = pane.header();
        var box = pane.search();
        double mx = event.getMouseX(), my = event.getMouseY();

        float alpha = opacity();
        sprite(graphics, "panel", frame, alpha);
        sprite(graphics, "header", head, alpha);
        sprite(graphics, search != null && search.isFocused() ? "search_selected" : "search", box, alpha);
        for (int i = 0; i < MODES; i++) {
            var at = modeRect(box, i);
            modeButton(graphics, font, at, i, modeOn(i), at.contains(mx, my));
        }
        if (search != null) {
            // Tint the text when a query finds nothing in the full list.
            search.setTextColor(total == 0 && shown == View.ALL && !view.query.isBlank()
                    ? IndexColors.bad(NO_RESULTS) : TEXT);
        }

        if (search != null && search.visible) {
            // Clip the box to its text field.
            var text = pane.searchText();
            // The scissor stops long text or the cursor from spilling over the lens buttons beside
            // the text field.
            graphics.enableScissor(text.x(), text.y(), text.right(), text.bottom());
            search.extractRenderState(graphics, (int) mx, (int) my, event.getPartialTick());
            graphics.disableScissor();
        }
        IndexGlyphs.filter(graphics, pane.filter(), IndexClientSettings.LIST_FILTER.get(), pane.filter().contains(mx, my));

        var previous = pane.previous();
        sprite(graphics, previous.contains(mx, my) ? "list_prev_hover" : "list_prev", previous);
        var next = pane.next();
        sprite(graphics, next.contains(mx, my) ? "list_next_hover" : "list_next", next);
        var bookmarks = pane.bookmarks();
        String star = (shown == View.BOOKMARKS ? "bookmark_on" : "bookmark") + (bookmarks.contains(mx, my) ? "_hover" : "");
        sprite(graphics, star, bookmarks);
        IndexGlyphs.clock(graphics, pane.recents(), shown == View.RECENTS, pane.recents().contains(mx, my));
        var sort = pane.sort();
        String sortText = sortLabel(view);
        // When the label doesn't fit, only its first character is shown.
        if (pane.compact() || font.width(sortText) > sort.width()) sortText = sortText.substring(0, 1);
        // The sort field can be zero-width in a narrow pane.
        if (sort.width() > 0) {
            graphics.text(font, sortText, sort.x(), head.y() + 4, sort.contains(mx, my) ? TEXT : ACCENT, false);
        }

        String count = pageLabel(page, pages);
        int room = pane.recents().x() - 3 - sort.right();
        // The label "3/12" falls back to "3" when it is too wide, and it is drawn only if even
        // that fits. It is right-aligned 3 pixels left of the recents button.
        if (font.width(count) > room) count = Integer.toString(page + 1);
        if (font.width(count) <= room) {
            int countX = pane.recents().x() - 3 - font.width(count);
            graphics.text(font, count, countX, head.y() + 4, DIM, false);
            if (shown == View.ALL && mx >= countX && mx < countX + font.width(count)
                    && my >= head.y() + 2 && my < head.y() + 13) {
                // Hovering the page label tells how many items and fluids were found.
                graphics.setTooltipForNextFrame(Component.translatable("index.belvatix.found",
                        itemCount, fluidCount), (int) mx, (int) my);
            }
        }

        // Hovered is set before outlineHeld and the grid loop, because both read it and the click
        // and key handlers use the value from the last frame.
        hovered = pane.cellAt(mx, my);
        outlineHeld(graphics);
        // Bookmarks are drawn by rows rather than by cells, because a heading fills a whole row.
        if (shown != View.BOOKMARKS) for (int i = 0; i < perPage; i++) {
            int entry = page * perPage + i;
            if (entry >= total) break;
            int x = pane.cellX(i), y = pane.cellY(i);
            if (i == hovered) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("slot_hover"), x - 1, y - 1, 18, 18);
            var fluid = fluidAt(entry);
            if (fluid != null) {
                IndexFluids.draw(graphics, fluid, x, y);
                continue;
            }
            graphics.item(stackAt(entry), x, y);
            if (closedFamilyAt(entry)) graphics.text(font, "+", x - 1, y - 2, ACCENT, true);
        } else drawBookmarks(graphics, font);

        // The resize grip lights up while hovered or dragged.
        var grip = pane.handle();
        sprite(graphics, dragging || grip.contains(mx, my) ? "resize_hover" : "resize", grip);

        if (search != null) {
            // Drawn after the grid so it sits above it.
            IndexSuggest.render(graphics, font, search, box, (int) mx, (int) my);
        }
        // An open group menu covers the panel; nothing under it gets a tooltip.
        if (IndexGroupMenu.isOpen()) {
            IndexGroupMenu.render(graphics, font, (int) mx, (int) my, event.getPartialTick());
            return;
        }
        // No tooltips while a stack is carried or something is being dragged.
        var carrying = screen instanceof AbstractContainerScreen<?> open
                && !open.getMenu().getCarried().isEmpty();
        // Only the first matching area gives a tooltip, in the order checked below.
        if (!dragging && !carrying && !IndexExtras.draggingItem()) {
            int entry = page * perPage + hovered;
            if (hovered >= 0 && entry < total) {
                entryTooltip(graphics, font, entry, (int) mx, (int) my);
            } else if (sort.contains(mx, my)) {
                graphics.setTooltipForNextFrame(Component.translatable("index.belvatix.sort_tooltip"), (int) mx, (int) my);
            } else if (bookmarks.contains(mx, my)) {
                graphics.setTooltipForNextFrame(Component.translatable(shown == View.BOOKMARKS
                        ? "index.belvatix.show_all" : "index.belvatix.show_bookmarks"), (int) mx, (int) my);
            } else if (pane.recents().contains(mx, my)) {
                graphics.setTooltipForNextFrame(Component.translatable(shown == View.RECENTS
                        ? "index.belvatix.show_all" : "index.belvatix.show_recents"), (int) mx, (int) my);
            } else if (pane.filter().contains(mx, my)) {
                // Explain what the current filter shows.
                graphics.setComponentTooltipForNextFrame(font,
                        FILTER_HELP.get(IndexClientSettings.LIST_FILTER.get()), (int) mx, (int) my);
            } else if (modeAt(box, mx, my) >= 0) {
                graphics.setTooltipForNextFrame(modeTooltip(modeAt(box, mx, my)), (int) mx, (int) my);
            } else if (box.contains(mx, my) && search != null && !search.isFocused()) {
                // Explain the search syntax while the box is unfocused.
                graphics.setComponentTooltipForNextFrame(font, SEARCH_HELP, (int) mx, (int) my);
            }
        }
    }

    private static final List<Component> SEARCH_HELP = List.of(
            Component.translatable("index.belvatix.search_help_title"),
            Component.translatable("index.belvatix.search_help_mod").withStyle(ChatFormatting.GRAY),
            Component.translatable("index.belvatix.search_help_tag").withStyle(ChatFormatting.GRAY),
            Component.translatable("index.belvatix.search_help_buttons").withStyle(ChatFormatting.GRAY));

    /** The help shown over the filter button for each filter setting. */
    private static final Map<FluidIndex.Filter, List<Component>> FILTER_HELP =
            new EnumMap<>(Map.of(
                    FluidIndex.Filter.BOTH, filterHelp("index.belvatix.filter_both"),
                    FluidIndex.Filter.ITEMS, filterHelp("index.belvatix.filter_items"),
                    FluidIndex.Filter.FLUIDS, filterHelp("index.belvatix.filter_fluids")));

    private static List<Component> filterHelp(String key) {
        return List.of(Component.translatable(key),
                Component.translatable("index.belvatix.filter_hint").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The bookmark view: a heading row per group, followed by rows of its bookmarks. A
     * page shows as many laid rows as the pane has.
     */
    private static void drawBookmarks(GuiGraphicsExtractor graphics, Font font) {
        var grid = pane.grid();
        int cols = pane.columns();
        int perPage = pane.rows();
        int firstRow = page * perPage;
        var all = rows.rows();

        for (int r = 0; r < perPage && firstRow + r < all.size(); r++) {
            var row = all.get(firstRow + r);
            // Rows are 18 pixels apart, the same pitch as the item cells.
            int y = grid.y() + r * 18;
            if (row.heading()) {
                // A heading spans the row, so hovering any cell in row r lights it. With 9
                // columns, cells 18 to 26 all light row 2.
                boolean over = hovered >= 0 && hovered / cols == r;
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(over ? "heading_hover" : "heading"), grid.x() + 1, y + 2, grid.width() - 2, 14, opacity());
                IndexGlyphs.fold(graphics, grid.x() + 5, y + 6, headings.get(row.group()).collapsed());
                IndexGlyphs.folder(graphics, grid.x() + 11, y + 5);
                var heading = headings.get(row.group());
                graphics.text(font, heading.name(), grid.x() + 21, y + 5, TEXT, false);
                graphics.text(font, heading.size(),
                        grid.right() - 3 - font.width(heading.size()), y + 5, DIM, false);
            } else {
                var entries = groupEntries.get(row.group());
                for (int c = 0; c < row.count(); c++) {
                    int cell = r * cols + c;
                    int x = pane.cellX(cell), sy = pane.cellY(cell);
                    if (cell == hovered) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("slot_hover"), x - 1, sy - 1, 18, 18);
                    IndexEntry entry = entries.get(row.first() + c);
                    if (entry.fluid() != null) IndexFluids.draw(graphics, entry.fluid(), x, sy);
                    else graphics.item(entry.stack(), x, sy);
                }
            }
        }
    }

    /** A heading's parts, kept apart so clipping the name can't eat the size. */
    private record Heading(String name, String size, boolean collapsed) {}

    /** One heading per bookmark group, in group order. */
    private static final List<Heading> headings = new ArrayList<>();

    /** How many craftable recipes make and use each item. */
    private static final Map<Item, int[]> COUNTS = new IdentityHashMap<>();

    /** The index the counts came out of, so a rebuilt index doesn't keep stale ones. */
    private static @Nullable Object countsFor;

    private static List<Component> countsLine(ItemStack stack) {
        var recipes = TechyIndexClient.builtRecipes();
        if (recipes == null) return List.of();
        // The counts are tied to one recipe set, by reference. A rebuilt set clears them, so no
        // item keeps counts from the old one.
        if (countsFor != recipes) {
            COUNTS.clear();
            countsFor = recipes;
        }
        // Each item holds two numbers, made and used, counted once from craftable recipes only.
        // Later tooltips read them from the map.
        int[] counts = COUNTS.computeIfAbsent(stack.getItem(), item -> new int[] {
                (int) recipes.recipesFor(item).stream().filter(r -> r.category().layout().craftable()).count(),
                (int) recipes.usesOf(item).stream().filter(r -> r.category().layout().craftable()).count() });
        int made = counts[0], used = counts[1];
        // Items with no craftable recipe either way get no count line at all.
        if (made == 0 && used == 0) return List.of();
        return List.<Component>of(Component.translatable("index.belvatix.counts",
                made, used).withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void entryTooltip(GuiGraphicsExtractor graphics, Font font, int entry, int mx, int my) {
        // A heading shows the group's name, size and what can be done with it.
        if (view() == View.BOOKMARKS) {
            var cell = rows.at(entry);
            if (cell.heading()) {
                graphics.setComponentTooltipForNextFrame(font, List.of(
                        IndexBookmarks.name(cell.group()),
                        Component.translatable("index.belvatix.group_count", groupEntries.get(cell.group()).size())
                                .withStyle(ChatFormatting.GRAY),
                        Component.translatable("index.belvatix.group_hint").withStyle(ChatFormatting.DARK_GRAY),
                        Component.translatable("index.belvatix.group_move_hint").withStyle(ChatFormatting.DARK_GRAY)),
                        mx, my);
                return;
            }
        }
        var recipe = entryAt(entry);
        var fluid = fluidAt(entry);
        if (fluid != null) {
            IndexTooltips.showFluid(graphics, font, fluid, 0,
                    List.<Component>of(Component.translatable("index.belvatix.fluid_entry").withStyle(ChatFormatting.AQUA)), mx, my);
        } else if (recipe != null && recipe.recipe() != null) {
            // Mark a bookmarked recipe as such.
            IndexTooltips.show(graphics, font, recipe.stack(),
                    List.<Component>of(Component.translatable("index.belvatix.recipe_bookmark").withStyle(ChatFormatting.GOLD)), mx, my);
        } else {
            var stack = stackAt(entry);
            if (stack.isEmpty()) return;
            var info = countsLine(stack);
            if (closedFamilyAt(entry)) {
                // Say how many family members the fold hides.
                var items = TechyIndexClient.items();
                info = new ArrayList<>(info);
                info.add(Component.translatable("index.belvatix.family_more",
                        items == null ? 0 : items.familySize(results.get(entry)) - 1).withStyle(ChatFormatting.DARK_AQUA));
            }
            IndexTooltips.show(graphics, font, stack, withPreview(stack, info), mx, my);
        }
    }

    /** Each item's preview lines, held until the index, the language or the bucket setting changes. */
    private static final Map<Item, List<Component>> PREVIEWS =
            new IdentityHashMap<>();
    private static @Nullable Object previewsFor;

    /** The language and bucket setting the previews were built under. */
    private static String previewsLook = "";

    /**
     * Adds the item's first craftable recipe, with its inputs and outputs, to the tooltip
     * while shift is held, or a hint that it is there otherwise.
     */
    private static List<Component> withPreview(ItemStack stack,
                                               List<Component> lines) {
        var recipes = TechyIndexClient.builtRecipes();
        if (recipes == null) return lines;
        // The key joins the bucket setting and the language code. A change to either clears every
        // cached preview, since both go into the text.
        String look = IndexClientSettings.FLUID_BUCKETS.get() + Minecraft.getInstance().options.languageCode;
        if (previewsFor != recipes || !look.equals(previewsLook)) {
            PREVIEWS.clear();
            previewsFor = recipes;
            previewsLook = look;
        }
        // An item with no craftable recipe caches an empty list, so its recipes are not searched
        // again on later hovers.
        var preview = PREVIEWS.computeIfAbsent(stack.getItem(), item -> {
            IndexRecipe made = recipes.recipesFor(item).stream().filter(r -> r.category().layout().craftable()).findFirst().orElse(null);
            if (made == null) return List.of();
            var held = new ArrayList<Component>(3);
            held.add(Component.translatable("index.belvatix.preview_made_in",
                    Component.translatable(made.category().titleKey())).withStyle(ChatFormatting.GRAY));
            String inputs = IndexExtras.slots(made.inputs(), false);
            String outputs = IndexExtras.slots(made.outputs(), true);
            // A "-" from slots means there is nothing to list, and that line is left out.
            if (!inputs.equals("-")) held.add(Component.literal(" " + inputs).withStyle(ChatFormatting.DARK_GRAY));
            if (!outputs.equals("-")) held.add(Component.literal(" → " + outputs).withStyle(ChatFormatting.DARK_GRAY));
            return List.copyOf(held);
        });
        if (preview.isEmpty()) return lines;
        var with = new ArrayList<>(lines);
        // Shift only chooses which lines are added. The cached preview is the same either way.
        if (Minecraft.getInstance().hasShiftDown()) with.addAll(preview);
        else with.add(Component.translatable("index.belvatix.preview_hint").withStyle(ChatFormatting.DARK_GRAY));
        return with;
    }

    private static final Map<String, Identifier> SPRITES = new HashMap<>();

    static Identifier sprite(String name) {
        // Each Identifier is built once per sprite name and reused on every frame.
        return SPRITES.computeIfAbsent(name, n -> Identifier.fromNamespaceAndPath("belvatix", "index/" + n));
    }

    /** Draws a sprite over the whole rectangle. */
    static void sprite(GuiGraphicsExtractor graphics, String name, OverlayLayout.Rect at) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(name), at.x(), at.y(), at.width(), at.height());
    }

    /** Draws a sprite over the whole rectangle at the given alpha. */
    static void sprite(GuiGraphicsExtractor graphics, String name, OverlayLayout.Rect at, float alpha) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(name), at.x(), at.y(), at.width(), at.height(), alpha);
    }

    /** The panel's alpha, from the opacity setting. */
    static float opacity() {
        return OverlayLayout.panelAlpha(TechyIndexClient.settings().opacity);
    }

    /** Draws the panel sprite over the given area. */
    static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("panel"), x, y, width, height);
    }

    private static int sortTextKey = -1;
    private static @Nullable Language sortLanguage;
    private static @Nullable String sortCached;

    /** The sort button's text, rebuilt only when the sort or the language changes. */
    private static String sortLabel(IndexSettings view) {
        // Each sort and direction pair gets its own key: ordinal 2 descending gives 5, ascending
        // gives 4.
        int key = view.sort.ordinal() * 2 + (view.descending ? 1 : 0);
        var language = Language.getInstance();
        // The language is compared by instance, so loading another language rebuilds the label.
        if (sortCached == null || key != sortTextKey || language != sortLanguage) {
            sortTextKey = key;
            sortLanguage = language;
            sortCached = I18n.get("index.belvatix.sort_" + view.sort.name().toLowerCase(Locale.ROOT))
                    + (view.descending ? "↓" : "↑");
        }
        return sortCached;
    }

    private static View view() {
        // Recents take precedence over the bookmark setting. Leaving recents brings back whichever
        // of bookmarks or all was shown before.
        if (recentsShown) return View.RECENTS;
        return TechyIndexClient.settings().bookmarksShown ? View.BOOKMARKS : View.ALL;
    }

    private static int labelPage = -1, labelPages = -1;
    private static String label = "";

    /** The page label, rebuilt only when its inputs change. */
    private static String pageLabel(int page, int pages) {
        if (page != labelPage || pages != labelPages) {
            labelPage = page;
            labelPages = pages;
            // The label is one-based: page 0 of 4 reads "1/4".
            label = (page + 1) + "/" + pages;
        }
        return label;
    }

    /** Drop everything built from the index. */
    static void forget() {
        searchedIn = null;
        searchedFluidsIn = null;
        searched = "\0";
        results.clear();
        fluidResults.clear();
        fluidCount = 0;
        itemCount = 0;
        groupEntries.clear();
        recentEntries.clear();
        laidVersion = -1;
        recentsSeen = -1;
        PREVIEWS.clear();
        previewsFor = null;
        COUNTS.clear();
        countsFor = null;
    }

    /**
     * Pending tooltips are read in small timed batches; the search is rerun when they are
     * done, or every few batches, so new tooltip matches show up.
     */
    private static int tooltipFrames;
    private static long tooltipsReadAt;
    /** How many tooltip batches pass between reruns of the search. */
    private static final int TOOLTIP_SEARCH_FRAMES = 8;

    static final int NO_RESULTS = 0xFFFF6060;

    /** Re-run the search when the index, the query, the filter or the sort changes, then answer how many entries there are. */
    private static int refresh() {
        var view = TechyIndexClient.settings();
        switch (view()) {
            case BOOKMARKS -> {
                layBookmarks();
                return rows.cells();
            }
            case RECENTS -> {
                lookUpRecents();
                return recentEntries.size();
            }
            default -> { }
        }
        var items = TechyIndexClient.items();
        if (items == null) return 0;
        var fluids = TechyIndexClient.fluids();
        var filter = IndexClientSettings.LIST_FILTER.get();
        boolean tooltipsCame = false;
        // Read pending tooltips only while item results are shown.
        if (items.tooltipsPending() && items == searchedIn && filter != FluidIndex.Filter.FLUIDS) {
            // At most every 8 ms, for at most 2 ms and 64 tooltips.
            if (System.nanoTime() - tooltipsReadAt > 8_000_000L) {
                tooltipsReadAt = System.nanoTime();
                long until = tooltipsReadAt + 2_000_000L;
                boolean done = false;
                // Reads go in batches of 8 and stop at the first of three limits: the index
                // reports it is done, 64 have been asked for, or the 2 ms budget is used up.
                for (int read = 0; read < 64 && !done && System.nanoTime() < until; read += 8) {
                    done = items.readTooltips(8);
                }
                // The search runs again when reading finishes, or on every eighth frame that read
                // tooltips. New tooltip matches appear in steps rather than causing a search on
                // every batch.
                tooltipsCame = done || ++tooltipFrames % TOOLTIP_SEARCH_FRAMES == 0;
            }
        }
        var query = effectiveQuery(view.query);
        // The can-make lens depends on the open screen's contents, so ask whether they changed.
        boolean canMakeCame = mode == SearchMode.CAN_MAKE && filter != FluidIndex.Filter.FLUIDS
                && IndexCanMake.refresh(items, screen);
        // Every input is compared by reference or value against the last search. researchSoon and
        // forget clear searchedIn to force the next call down this branch.
        if (items != searchedIn || fluids != searchedFluidsIn || filter != searchedFilter
                || query != searchedQuery || view.sort != searchedSort || view.descending != searchedDescending
                || tooltipsCame || canMakeCame) {
            // Fluids only: no item results.
            if (filter != FluidIndex.Filter.FLUIDS) items.search(query, view.sort, view.descending, results);
            else results.clear();
            if (filter != FluidIndex.Filter.ITEMS && fluids != null)
                fluids.search(query, view.sort, view.descending, fluidResults);
            else fluidResults.clear();
            searchedIn = items;
            searchedFluidsIn = fluids;
            searchedFilter = filter;
            searched = view.query;
            searchedQuery = query;
            searchedSort = view.sort;
            searchedDescending = view.descending;
            itemCount = results.size();
            // Bumping the version is what makes dimOthers rebuild its matched set; without it the
            // dimmed slots would keep following an older search.
            searchVersion++;
            fluidCount = fluidResults.size();
        }
        return itemCount + fluidCount;
    }

    /**
     * Lay the bookmarks out into groups, headings and rows. Keys that no longer resolve
     * are skipped. Laid again only when the bookmarks' version or the column count changes.
     */
    private static void layBookmarks() {
        var groups = IndexBookmarks.groups();
        // The groups are read before the version check. Laying again happens only when the
        // bookmarks change or a resize alters the column count.
        if (IndexBookmarks.version() == laidVersion && pane.columns() == laidColumns) return;
        groupEntries.clear();
        headings.clear();
        int[] sizes = new int[groups.size()];
        boolean[] collapsed = new boolean[groups.size()];
        var font = Minecraft.getInstance().font;
        for (int g = 0; g < groups.size(); g++) {
            var entries = new ArrayList<IndexEntry>();
            for (var key : groups.group(g).keys()) {
                var entry = IndexEntry.resolve(key);
                if (entry != null) entries.add(entry);
            }
            groupEntries.add(entries);
            sizes[g] = entries.size();
            collapsed[g] = groups.group(g).collapsed();
            // Clip the name, never the size, to fit the heading.
            String size = Integer.toString(entries.size());
            // The room is what is left after the name's 21-pixel offset, a 6-pixel margin and the
            // size text. The size is therefore always shown whole.
            int room = pane.grid().width() - 21 - 6 - font.width(size);
            String name = IndexBookmarks.name(g).getString();
            if (font.width(name) > room) {
                // If not even the ellipsis fits, the name is left out entirely rather than shown
                // as a lone "…".
                name = room <= font.width("…") ? ""
                        : font.plainSubstrByWidth(name, room - font.width("…")) + "…";
            }
            headings.add(new Heading(name, size, groups.group(g).collapsed()));
        }
        rows = BookmarkRows.lay(sizes, collapsed, pane.columns());
        laidVersion = IndexBookmarks.version();
        laidColumns = pane.columns();
    }

    /** Resolve the recently viewed keys into entries. */
    private static void lookUpRecents() {
        var keys = IndexNavigation.recentKeys();
        // Resolved again only when the recents change.
        if (IndexNavigation.recentsVersion() == recentsSeen) return;
        recentEntries.clear();
        for (var key : keys) {
            var entry = IndexEntry.resolve(key);
            if (entry != null) recentEntries.add(entry);
        }
        recentsSeen = IndexNavigation.recentsVersion();
    }

    /** The entry a bookmarks or recents cell holds, or none. */
    private static @Nullable IndexEntry entryAt(int index) {
        // The full list holds no stored entries, so only bookmarks and recents answer here.
        return switch (view()) {
            case BOOKMARKS -> {
                var cell = rows.at(index);
                // A heading holds no entry.
                yield cell.bookmark() ? groupEntries.get(cell.group()).get(cell.entry()) : null;
            }
            case RECENTS -> index >= 0 && index < recentEntries.size() ? recentEntries.get(index) : null;
            case ALL -> null;
        };
    }

    private static @Nullable Fluid fluidAt(int entry) {
        if (view() != View.ALL) {
            var stored = entryAt(entry);
            return stored == null ? null : stored.fluid();
        }
        // Fluid results follow the item results.
        var fluids = TechyIndexClient.fluids();
        // Fluid results follow the item results. With 10 items, entry 12 is fluid result 2.
        int f = entry - itemCount;
        return fluids == null || f < 0 || f >= fluidCount ? null : fluids.get(fluidResults.get(f));
    }

    /** Whether the cell shows a folded family with more members. */
    private static boolean closedFamilyAt(int entry) {
        var items = TechyIndexClient.items();
        if (view() != View.ALL || items == null || !items.collapses()
                || entry < 0 || entry >= itemCount) return false;
        int at = results.get(entry);
        // The plus marker and the count of hidden members appear only for a family with more than
        // one member that is folded shut.
        return items.familySize(at) > 1 && !items.isFamilyOpen(at);
    }

    /** The stack under a list cell, whatever view we're in. */
    private static ItemStack stackAt(int entry) {
        if (view() != View.ALL) {
            var stored = entryAt(entry);
            return stored == null ? ItemStack.EMPTY : stored.stack();
        }
        var items = TechyIndexClient.items();
        return items == null || entry < 0 || entry >= itemCount
                ? ItemStack.EMPTY : items.get(results.get(entry));
    }

    /**
     * High priority lets the pane answer and cancel before normal-priority listeners see the
     * press.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // The flag is cleared on every press, so a release only follows the press just before it.
        swallowed = false;
        if (screen == null || event.getScreen() != screen) return;
        // A left click on a machine's recipe area shows its recipe types, and goes no further.
        if (screen instanceof MachineScreen<?> clicked
                && MouseButtons.of(event.getButton()) == OverlayLayout.Button.LEFT
                && clicked.getMenu().getCarried().isEmpty()
                && (search == null || !search.isMouseOver(event.getMouseX(), event.getMouseY()))) {
            var types = clicked.recipeTypesAt(event.getMouseX(), event.getMouseY());
            if (!types.isEmpty() && IndexExtras.showTypes(types, clicked.getTitle())) {
                event.setCanceled(true);
                return;
            }
        }
        follow();
        if (!showing()) return;
        int total = refresh();
        // Clicks on group headings and bookmark group actions stay with the pane.
        if (view() == View.BOOKMARKS && groupClick(event)) {
            if (search != null && search.isFocused()) search.setFocused(false);
            swallowed = true;
            event.setCanceled(true);
            return;
        }

        var click = OverlayLayout.click(pane, event.getMouseX(), event.getMouseY(),
                MouseButtons.of(event.getButton()), page, total);
        var view = TechyIndexClient.settings();
        boolean right = MouseButtons.isRight(event.getButton());
        switch (click.action()) {
            case PASS -> {
                // A left click on a lens toggles it instead of reaching the search box.
                int lens = search != null && search.visible && !right && MouseButtons.of(event.getButton()) == OverlayLayout.Button.LEFT
                        ? modeAt(pane.search(), event.getMouseX(), event.getMouseY()) : -1;
                if (lens >= 0) {
                    clickMode(lens, event.getMouseX(), event.getMouseY());
                    swallowed = true;
                    event.setCanceled(true);
                    return;
                }
                if (search != null && search.visible && !right
                        && MouseButtons.of(event.getButton()) == OverlayLayout.Button.LEFT
                        && pane.search().contains(event.getMouseX(), event.getMouseY())) {
                    event.getScreen().setFocused(search);
                    search.setFocused(true);
                    // Only one text box keeps the focus.
                    for (var child : event.getScreen().children()) {
                        if (child instanceof EditBox other && other != search && other.isFocused()) {
                            other.setFocused(false);
                        }
                    }
                    // Tell the box whether this is a double click.
                    long now = Util.getMillis();
                    // Two clicks within 250 ms count as a double click. The time is then reset to
                    // 0, so a third quick click starts over instead of counting as a second
                    // double.
                    boolean twice = now - lastSearchClick < DOUBLE_CLICK_MS;
                    lastSearchClick = twice ? 0 : now;
                    search.onClick(event.getMouseButtonEvent(), twice);
                    // Hand the following drag to the box, so it selects text.
                    selectingSearch = true;
                    swallowed = true;
                    event.setCanceled(true);
                    return;
                }
                // Clicking elsewhere drops the focus but keeps the text.
                if (search != null && search.isFocused()
                        && !pane.search().contains(event.getMouseX(), event.getMouseY())) {
                    search.setFocused(false);
                }
                return;
            }
            case DRAG -> {
                // The start point and size are kept, so onDrag measures each move from where the
                // drag began, not from the last move.
                dragging = true;
                dragX = event.getMouseX();
                dragY = event.getMouseY();
                dragColumns = pane.columns();
                dragRows = pane.rows();
            }
            case PREVIOUS -> turnPage(-1);
            case NEXT -> turnPage(1);
            case BOOKMARKS -> {
                // Pressing the star while recents are up always lands on bookmarks instead of
                // toggling them off.
                view.bookmarksShown = !view.bookmarksShown || recentsShown;
                recentsShown = false;
                page = 0;
                TechyIndexClient.save();
            }
            case RECENTS -> {
                // Right click clears the recents.
                if (right) IndexNavigation.clearRecents();
                else {
                    recentsShown = !recentsShown;
                    page = 0;
                }
            }
            case FILTER -> {
                // Right click steps back through the filters.
                var filters = FluidIndex.Filter.values();
                int at = IndexClientSettings.LIST_FILTER.get().ordinal();
                TechyIndexClient.save();
                // floorMod wraps both ways: stepping back from the first filter goes to the last,
                // and stepping forward from the last goes to the first.
                IndexClientSettings.LIST_FILTER.set(filters[Math.floorMod(at + (right ? -1 : 1), filters.length)]);
                page = 0;
            }
            case SORT -> {
                // The sort cycles through every value and wraps back to the first.
                view.sort = ItemIndex.Sort.values()[(view.sort.ordinal() + 1) % ItemIndex.Sort.values().length];
                TechyIndexClient.save();
            }
            case REVERSE_SORT -> {
                view.descending = !view.descending;
                TechyIndexClient.save();
            }
            // A fluid opens its own view, a bookmarked recipe opens that recipe, and anything else
            // goes through the stack press.
            case RECIPES, USES -> open(click.item(), click.action() == OverlayLayout.Action.USES, event.getMouseX(), event.getMouseY());
            case MODE -> clickMode(click.item(), event.getMouseX(), event.getMouseY());
            default -> { }
        }
        // Any click the pane took also ends typing in the box.
        if (search != null && search.isFocused()) {
            search.setFocused(false);
        }
        // The pane took the click; keep it and its release from the screen behind.
        swallowed = true;
        event.setCanceled(true);
    }

    private static void open(int item, boolean uses, double mx, double my) {
        var fluid = fluidAt(item);
        var entry = entryAt(item);
        if (fluid != null) {
            // The query is remembered before the fluid view opens.
            IndexExtras.remember(TechyIndexClient.settings().query);
            IndexActions.show(fluid, uses);
        } else if (entry != null && entry.recipe() != null) {
            IndexBookmarks.open(entry.recipe());
        } else {
            var stack = stackAt(item);
            if (!stack.isEmpty()) IndexExtras.press(stack, item, uses, mx, my);
        }
    }

    /**
     * Clicks that manage a group: left on a heading folds it, right opens its menu;
     * middle or shift-right on a bookmark opens the bookmark's menu.
     *
     * @return Whether the event was one of ours and must not reach the screen behind.
     */
    private static boolean groupClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // The grip is left out, so a drag that starts over a heading can still resize the pane.
        if (pane.handle().contains(event.getMouseX(), event.getMouseY())) return false;
        int cell = pane.cellAt(event.getMouseX(), event.getMouseY());
        if (cell < 0) return false;
        var at = rows.at(page * pane.perPage() + cell);
        boolean right = MouseButtons.isRight(event.getButton());
        boolean left = MouseButtons.of(event.getButton()) == OverlayLayout.Button.LEFT;
        if (at.heading()) {
            if (left) IndexBookmarks.toggleCollapsed(at.group());
            else if (right) IndexGroupMenu.forGroup(at.group(), event.getMouseX(), event.getMouseY());
            // Any button on a heading counts as taken, so a middle click there doesn't reach the
            // screen either.
            return true;
        }
        if (at.bookmark() && (event.getButton() == 2
                || (right && Minecraft.getInstance().hasShiftDown()))) {
            IndexGroupMenu.forBookmark(groupEntries.get(at.group()).get(at.entry()).key(), event.getMouseX(), event.getMouseY());
            return true;
        }
        return false;
    }

    /**
     * Drags: a selection that began in the search box goes to the box; a drag on the grip
     * resizes the pane.
     */
    @SubscribeEvent
    static void onDrag(ScreenEvent.MouseDragged.Pre event) {
        if (selectingSearch) {
            var box = searchBox();
            if (box != null && box.isFocused()) {
                box.mouseDragged(event.getMouseButtonEvent(), event.getDragX(), event.getDragY());
                event.setCanceled(true);
                return;
            }
            // The box lost focus or is gone; stop handing it drags.
            selectingSearch = false;
        }
        if (!dragging || screen == null || !(screen instanceof AbstractContainerScreen<?> container)) return;
        int[] size = OverlayLayout.dragged(dragColumns, dragRows, event.getMouseX() - dragX, event.getMouseY() - dragY, pane.left());
        // Columns are capped at 40 and rows at 60 before layout.
        size[0] = Math.min(size[0], 40);
        size[1] = Math.min(size[1], 60);
        var view = TechyIndexClient.settings();
        if (size[0] != view.columns || size[1] != view.rows) {
            // Keep only a size at which the pane can still be shown.
            var resized = OverlayLayout.layout(container.width, container.height,
                    containerRect(container), size[0], size[1]);
            // A size is taken only if the pane can still be shown at it. The layout's own columns
            // and rows are stored, since they may differ from what was asked.
            if (resized.visible()) {
                view.columns = resized.columns();
                view.rows = resized.rows();
                pane = resized;
                placeSearch();
            }
        }
        // Every move during a resize is canceled, even one that didn't change the size, so the
        // screen behind never sees the drag.
        event.setCanceled(true);
    }

    @SubscribeEvent
    static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // Any release ends a text selection, whether or not the pane took the press.
        selectingSearch = false;
        // A release whose press the pane took is swallowed too.
        if (swallowed) {
            swallowed = false;
            event.setCanceled(true);
        }
        if (!dragging) return;
        dragging = false;
        // Settings are saved once when a resize ends, not on every move.
        TechyIndexClient.save();
        event.setCanceled(true);
    }

    /** When the search box was last clicked, to tell a double click. */
    private static long lastSearchClick;

    private static boolean selectingSearch;

    /** Two clicks on the search box closer than this count as a double click. */
    private static final long DOUBLE_CLICK_MS = 250L;

    @SubscribeEvent
    static void onScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!showing() || !pane.grid().contains(event.getMouseX(), event.getMouseY())) return;
        if (event.getScrollDeltaY() == 0) return;
        // Scrolling up goes back a page and scrolling down goes forward.
        turnPage(event.getScrollDeltaY() > 0 ? -1 : 1);
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (screen == null || event.getScreen() != screen) return;
        var key = event.getKeyEvent();
        boolean typing = search != null && search.canConsumeInput();
        if (OverlayLayout.keyGoesToSearch(typing, key.key() == 41)) {
            search.keyPressed(key);
            event.setCanceled(true);
            return;
        }
        // While any text box takes input, none of the pane's shortcuts fire, so typing their
        // letters never toggles the pane or opens a view.
        if (typing || typingElsewhere(event.getScreen())) return;
        var view = TechyIndexClient.settings();
        // Toggling is blocked while another recipe viewer is loaded, since the pane stays hidden
        // then anyway.
        if (TOGGLE.matches(key) && !key.hasControlDownWithQuirk() && !yielding) {
            view.hidden = !view.hidden;
            if (search != null) search.visible = paneShown();
            TechyIndexClient.save();
            event.setCanceled(true);
            return;
        }
        if (IndexExtras.pressed(IndexNavigation.FORWARD, key) && IndexNavigation.forward(event.getScreen())) {
            event.setCanceled(true);
            return;
        }
        var fluid = hoveredFluid();
        var entry = hoveredEntry();
        // A hovered fluid wins over any stack, so the keys below act on the fluid.
        var stack = fluid != null ? ItemStack.EMPTY : hoveredStack();
        // Fold or unfold the hovered family; with shift, every family.
        if (IndexExtras.FAMILY.matches(key) && showing() && hovered >= 0 && view() == View.ALL
                && !key.hasControlDownWithQuirk()) {
            int i = hoveredIndex();
            // With shift, every family is toggled at once. Without it, only the hovered family is,
            // and only when the cell holds an item result.
            if (key.hasShiftDown()) TechyIndexClient.toggleFamily(-1, true);
            else if (i >= 0 && i < itemCount) TechyIndexClient.toggleFamily(results.get(i), false);
            event.setCanceled(true);
            return;
        }
        if (fluid == null && stack.isEmpty()) return;
        if (RECIPES.matches(key) || USES.matches(key)) {
            boolean uses = USES.matches(key);
            if (fluid != null) IndexActions.show(fluid, uses);
            else IndexActions.show(stack, uses);
            event.setCanceled(true);
        } else if (BOOKMARK.matches(key) && !key.hasControlDownWithQuirk()) {
            // The key comes from the stored entry first, so a bookmarked recipe toggles itself
            // rather than its result stack.
            String bookmark = entry != null ? entry.key()
                    : fluid != null ? IndexEntry.keyOf(fluid) : IndexEntry.keyOf(stack);
            IndexBookmarks.toggle(bookmark);
            event.setCanceled(true);
        } else if (IndexExtras.HIDE.matches(key) && fluid == null && !stack.isEmpty()
                && !key.hasControlDownWithQuirk()) {
            TechyIndexClient.toggleHidden(stack, key.hasShiftDown());
            event.setCanceled(true);
        }
    }

    /** Make the next refresh search again. */
    static void researchSoon() {
        // No ItemIndex equals null, so the next refresh searches again.
        searchedIn = null;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (screen == null || event.getScreen() != screen) return;
        // An open group menu gets typed characters before the search box does.
        if (IndexGroupMenu.charTyped(event.getCharacterEvent())) {
            event.setCanceled(true);
            return;
        }
        if (search != null && search.canConsumeInput()) {
            search.charTyped(event.getCharacterEvent());
            event.setCanceled(true);
        }
    }

    /** The entry index under the cursor in the pane, or -1. */
    private static int hoveredIndex() {
        if (!showing() || hovered < 0) return -1;
        int i = page * pane.perPage() + hovered;
        // Refresh is called so the bound check uses the current total rather than the total from
        // the last frame.
        return i >= 0 && i < refresh() ? i : -1;
    }

    private static @Nullable Fluid hoveredFluid() {
        int i = hoveredIndex();
        // Outside the pane, a screen that reports its own hovered fluid is asked.
        if (i < 0) return screen instanceof IndexHovered shown ? shown.indexHoveredFluid() : null;
        return fluidAt(i);
    }

    private static @Nullable IndexEntry hoveredEntry() {
        int i = hoveredIndex();
        return i < 0 ? null : entryAt(i);
    }

    /** The stack under the cursor: in the pane, then on the screen, then in a slot. */
    private static ItemStack hoveredStack() {
        int i = hoveredIndex();
        if (i >= 0) return stackAt(i);
        // An empty cell of the pane hides whatever is behind it.
        if (showing() && hovered >= 0) return ItemStack.EMPTY;
        if (screen instanceof IndexHovered shown && !shown.indexHovered().isEmpty()) return shown.indexHovered();
        if (screen instanceof AbstractContainerScreen<?> container
                && container.getHoveredSlot() != null && container.getHoveredSlot().hasItem()) {
            return container.getHoveredSlot().getItem();
        }
        return ItemStack.EMPTY;
    }

    static boolean on(Screen at) {
        return screen != null && at == screen && showing();
    }

    static OverlayLayout.Pane pane() {
        return pane;
    }

    /** Whether some other text input on the screen is taking keys. */
    static boolean typingElsewhere(Screen on) {
        // A screen capturing input counts as typing elsewhere unless the capture is our own
        // focused box.
        if (on.isInputCaptured() && (search == null || !search.isFocused())) return true;
        if (on.getFocused() instanceof EditBox focused && focused != search && focused.canConsumeInput()) return true;
        for (var child : on.children()) {
            if (child instanceof EditBox other && other != search && other.isFocused() && other.canConsumeInput()) {
                return true;
            }
        }
        return false;
    }

    static @Nullable EditBox searchBox() {
        return search;
    }

    static void turnPage(int by) {
        // A pane with no cells still counts one entry per page when pages are computed.
        page = OverlayLayout.page(page + by, OverlayLayout.pages(refresh(), Math.max(1, pane.perPage())));
    }

    private IndexOverlay() {}
}
