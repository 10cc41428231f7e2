package com.belvatix.client.index;

import com.belvatix.client.depot.DepotClientView;
import com.belvatix.client.guide.MultiblockPreview;
import com.belvatix.energy.VoltageTier;
import com.belvatix.index.FluidUnits;
import com.belvatix.index.IndexCategory;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.IndexTransfer;
import com.belvatix.index.IndexTransferMessage;
import com.belvatix.index.OverlayLayout;
import com.belvatix.index.OwnedMachines;
import com.belvatix.index.RecipeAvailability;
import com.belvatix.index.RecipeIndex;
import com.belvatix.index.RecipeInfo;
import com.belvatix.index.RecipeLayout;
import com.belvatix.index.RecipeScreenLayout;
import com.belvatix.registry.MachineMultiblocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Recipe viewer for the recipes or uses of an item, one tab per category.
 *
 * <p>The open tab shows each recipe as a card - input and output slots,
 * duration, power, multiblock preview and progress arrow - a page at a time.
 * The recipes and uses keys over a slot open that slot's recipes or uses.
 */
public class IndexRecipeScreen extends Screen {
    // packed ARGB colours
    private static final int TEXT = 0xFFD8DEE4;
    private static final int ACCENT = 0xFF62C4E6;
    private static final int DIM = 0xFFA8B0B8;
    /** Colour of the percentage on a chanced slot. */
    private static final int CHANCE = 0xFFFFD060;

    /** Screen to return to on back, or null. */
    private final @Nullable Screen parent;
    /** Item the screen was opened for; stands in for a category without an icon. */
    private final ItemStack focus;
    // parallel lists, one entry per tab in display order
    private final List<IndexCategory> tabs = new ArrayList<>();
    /** Each tab's shown recipes, sorted and filtered. */
    private final List<List<IndexRecipe>> recipes = new ArrayList<>();
    /**
     * Each tab's card layouts, index for index with recipes.
     */
    private final List<List<RecipeLayout.Laid>> laid = new ArrayList<>();
    /** Each tab's recipes in the order found, before sorting. */
    private final List<List<IndexRecipe>> asFound = new ArrayList<>();
    /**
     * Layouts index for index with asFound.
     */
    private final List<List<RecipeLayout.Laid>> foundLaid = new ArrayList<>();
    // static, so the filters carry over to the next viewer opened
    private static boolean makeableOnly;
    /**
     * Most EU/t to show recipes at, as a {@link VoltageTier} ordinal.
     * {@code -1} shows every tier, and stepping past the highest returns to it.
     */
    private static int tierCap = -1;
    /**
     * Each tab's sorted but unfiltered recipes, or null until the tab is sorted.
     * Filtering always starts from these.
     */
    private final List<List<IndexRecipe>> sortedRecipes = new ArrayList<>();
    /** {@link #laid} matching {@link #sortedRecipes}. */
    private final List<List<RecipeLayout.Laid>> sortedLaid = new ArrayList<>();
    /** Bumped when a filter changes; tabs filtered at an older value redo. */
    private static int filterGeneration;
    /**
     * Filter generation each tab was last filtered at. It starts with one entry and grows to the
     * tab count in filterTab; new entries are 0.
     */
    private int[] filteredAt = new int[1];
    /** What each recipe lacks from what is held. */
    private final Map<IndexRecipe, RecipeAvailability.Result> available = new IdentityHashMap<>();
    /** Whether the open container can take each recipe; the transfer button shows only then. */
    private final Map<IndexRecipe, Boolean> fits = new IdentityHashMap<>();
    /** Each recipe's info line, cut to fit, so it isn't measured every frame. */
    private final Map<IndexRecipe, String> infoLines = new IdentityHashMap<>();
    /**
     * Each recipe's notes wrapped to card width, made on first draw.
     */
    private final Map<IndexRecipe, List<FormattedCharSequence>> noteLines = new IdentityHashMap<>();
    /** Which tabs have been sorted. */
    private final boolean[] sortedTabs;
    /** What the player has to hand, refreshed when it changes. */
    private List<ItemStack> held = List.of();
    /** Fingerprint of {@link #held}; the caches stay while it is unchanged. */
    private int heldPrint;
    /** Client tick {@link #watchHeld} last ran on. */
    private long checkedTick = Long.MIN_VALUE;
    /** Recipe that {@link #sets} and {@link #canMake} were computed for. */
    private @Nullable IndexRecipe setsFor;
    private int sets;
    private Set<Item> canMake = Set.of();
    private String shownTitle = "";
    /** Open tab. */
    private int tab;
    /** Index of the first recipe card on the current page. */
    private int first;
    /** Pixels the page body is scrolled down. */
    private int scroll;
    /** Multiblock previews, one per recipe drawn. */
    private final Map<IndexRecipe, MultiblockPreview> previews = new IdentityHashMap<>();
    /**
     * Layout of the shown page; null when there are no tabs.
     */
    private RecipeScreenLayout.@Nullable Layout at;
    /** The category this screen lists every recipe of, if it is an "all of" screen. */
    private @Nullable IndexCategory allOf;

    /** A viewer for the recipes or uses of {@code focus}, titled by its name. */
    public IndexRecipeScreen(@Nullable Screen parent, ItemStack focus, boolean uses, List<IndexRecipe> found) {
        this(parent, focus, uses, found, focus.getHoverName());
    }

    /** {@code shown} names what was searched for, when that isn't {@code focus} alone. */
    public IndexRecipeScreen(@Nullable Screen parent, ItemStack focus, boolean uses, List<IndexRecipe> found,
                             Component shown) {
        this(parent, focus, found, Component.translatable(
                uses ? "index.belvatix.uses_of" : "index.belvatix.recipes_for", shown));
    }

    /** A viewer showing every recipe in {@code category}. */
    public static IndexRecipeScreen allOf(@Nullable Screen parent, IndexCategory category, ItemStack focus,
                                          List<IndexRecipe> all) {
        var screen = new IndexRecipeScreen(parent, focus, all,
                Component.translatable("index.belvatix.all_of",
                        Component.translatable(category.titleKey())));
        screen.allOf = category;
        return screen;
    }

    /**
     * Compared by id, so an equal category from another lookup still matches.
     */
    boolean isAllOf(IndexCategory category) {
        return allOf != null && allOf.id().equals(category.id());
    }

    private IndexRecipeScreen(@Nullable Screen parent, ItemStack focus, List<IndexRecipe> found, Component title) {
        super(title);
        this.parent = parent;
        this.focus = focus;
        // one tab per category
        for (var entry : RecipeIndex.byCategory(found).entrySet()) {
            tabs.add(entry.getKey());
            recipes.add(entry.getValue());
            // laying out only needs the note line counts; the lines are wrapped again when drawn
            Font font = Minecraft.getInstance().font;
            laid.add(entry.getValue().stream()
                    .map(r -> RecipeLayout.lay(r, note -> font.split(note, 166).size()))
                    .toList());
            // At first asFound holds the same list as recipes. sortTab later replaces the recipes
            // entry, and asFound keeps the original order.
            asFound.add(recipes.getLast());
            foundLaid.add(laid.getLast());
        }
        // One sorted flag per tab.
        sortedTabs = new boolean[tabs.size()];
    }

    @Override
    protected void init() {
        // init runs again on every resize; fit the title to the new width
        String full = title.getString();
        // Leaves 8 pixels each side. For example, at width 200 a title wider than 184 is cut to
        // 184 less the ellipsis's width, and the ellipsis is then appended. Math.max keeps the cut
        // width from going negative on tiny windows.
        shownTitle = font.width(full) <= width - 16
                ? full : font.plainSubstrByWidth(full, Math.max(0, width - 16
                        - font.width("\u2026"))) + "\u2026";
        // page backs are measured against a window size, so a resize invalidates them
        if (width != pagedWidth || height != pagedHeight) {
            pageStarts.clear();
            pagedWidth = width;
            pagedHeight = height;
        }
        relayout();
    }

    /** Re-fill the visible page for the open tab. */
    private void relayout() {
        sortTab();
        // redo the filter if it changed since this tab was last filtered
        if (filteredAt[Math.min(tab, filteredAt.length - 1)] != filterGeneration) {
            filterTab();
            first = 0;
            pageStarts.clear();
        }
        // keep the first card within the shown list
        if (tab < laid.size() && first >= laid.get(tab).size()) {
            first = 0;
        }
        layoutPage();
    }

    /**
     * Reorder the open tab's recipes, makeable first and the last used one
     * at the top, then filter them. Runs once per tab, when it is first shown.
     */
    private void sortTab() {
        // The tab is marked sorted only once a player exists. Without one, sortedRecipes has no
        // entry, filterTab does nothing, and the found order is shown.
        if (tabs.isEmpty() || sortedTabs[tab]) return;
        if (minecraft == null || minecraft.player == null) return;
        sortedTabs[tab] = true;
        // refresh what is held before checking availability
        watchHeld(true);

        List<IndexRecipe> all = asFound.get(tab);
        List<RecipeLayout.Laid> allLaid = foundLaid.get(tab);
        // The sort works on indices into the found order, so recipes and their layouts are
        // reordered in step from one order.
        List<Integer> order = new ArrayList<>(all.size());
        for (int i = 0; i < all.size(); i++) order.add(i);
        // the held kinds are the same for every recipe, so they're built once
        Set<Item> kinds = RecipeAvailability.kinds(held);
        boolean selector = circuitSelector();
        // cheap checks first; the full availability check only runs on
        // recipes that may be makeable
        order = RecipeAvailability.makeableFirst(order,
                i -> allLaid.get(i).craftable()
                        && RecipeAvailability.mayBeMakeable(all.get(i), kinds, selector)
                        && availability(all.get(i)).makeable());
        // the recipe last used for the focus goes first
        Identifier last = IndexActions.lastUsed(focus);
        if (last != null) {
            // Copied so the entry can be moved in place, whatever kind of list makeableFirst
            // returned.
            order = new ArrayList<>(order);
            for (int k = 0; k < order.size(); k++) {
                if (all.get(order.get(k)).id().equals(last)) {
                    // Only the first recipe with the last used id moves to the front; the rest
                    // keep their relative order.
                    order.addFirst(order.remove(k));
                    break;
                }
            }
        }
        recipes.set(tab, order.stream().map(all::get).toList());
        laid.set(tab, order.stream().map(allLaid::get).toList());
        // filtering starts from the sorted lists, never from an already filtered one
        while (sortedRecipes.size() < recipes.size()) { sortedRecipes.add(null); sortedLaid.add(null); }
        sortedRecipes.set(tab, recipes.get(tab));
        sortedLaid.set(tab, laid.get(tab));
        filterTab();
    }

    /** The inventory state last read, and the tick it was read on. */
    private long heldChange = Long.MIN_VALUE;
    private long heldAt;

    private void watchHeld(boolean force) {
        if (minecraft == null || minecraft.player == null) return;
        // at most once per tick unless forced
        long tick = TechyIndexClient.clientTicks;
        if (tick == checkedTick && !force) return;
        checkedTick = tick;
        Screen root = root();
        // Three change counters are folded into one long, each with its own multiplier, so a
        // change in any of them usually changes the sum. For example, 5 changes, state id 2 and
        // depot version 1 give 155 + 2_000_006 + 7_919 = 2_008_080.
        long change = minecraft.player.getInventory().getTimesChanged() * 31L
                + (root instanceof AbstractContainerScreen<?> c ? c.getMenu().getStateId() : 0) * 1_000_003L
                // a change in the depot view counts as well
                + DepotClientView.version() * 7_919L;
        // unchanged state is read again only after 20 ticks
        if (!force && change == heldChange && tick - heldAt < 20L) return;
        heldChange = change;
        heldAt = tick;
        held = IndexExtras.have(root);
        // by content, not change count: a state change that leaves what is
        // held the same keeps the caches
        int print = RecipeAvailability.fingerprint(held);
        // A forced refresh clears the caches even when the content fingerprint matches.
        if (print == heldPrint && !force) return;
        heldPrint = print;
        // everything here is derived from what is held
        available.clear();
        setsFor = null;
    }

    /** What is missing for {@code recipe}, computed once per change of what is held. */
    private RecipeAvailability.Result availability(IndexRecipe recipe) {
        // The circuit selector is read when the entry is made and stays part of the cached result
        // until held changes.
        return available.computeIfAbsent(recipe,
                r -> RecipeAvailability.check(r, held, circuitSelector()));
    }

    /** Whether the open container has a programming circuit selector; true without a container. */
    private boolean circuitSelector() {
        // With no container screen under the chain, the circuit selector counts as present.
        return !(root() instanceof AbstractContainerScreen<?> container)
                || IndexTransfer.circuitSelector(container.getMenu());
    }

    /** Whether the open container can take {@code recipe}, needing a menu and a player. */
    private boolean transferable(IndexRecipe recipe) {
        if (!(root() instanceof AbstractContainerScreen<?> container)
                || minecraft == null || minecraft.player == null) return false;
        return fits.computeIfAbsent(recipe,
                r -> IndexTransfer.fits(minecraft.player, container.getMenu(), r));
    }

    private void layoutPage() {
        if (tabs.isEmpty()) {
            at = null;
            return;
        }
        at = RecipeScreenLayout.layout(width, height, tabs.size(), tab,
                tabs.get(tab).stations().size(), laid.get(tab), first, scroll);
        // the layout clamps the scroll; keep the clamped value
        scroll = at.scroll();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        watchHeld(false);
        if (at == null) return;
        // A local copy, so the whole frame reads one layout.
        RecipeScreenLayout.Layout at = this.at;

        // panels take the overlay's opacity
        float alpha = IndexOverlay.opacity();
        IndexOverlay.sprite(graphics, "panel", at.panel(), alpha);
        // the title is over the padding between the screen edge and the panel
        // border; on a very narrow viewport there is none, so it is dropped
        if (at.panel().y() >= 12) {
            graphics.centeredText(font, shownTitle, width / 2, at.panel().y() - 10, TEXT);
        }

        // category tabs
        for (int t = 0; t < at.tabs().size(); t++) {
            OverlayLayout.Rect r = at.tabs().get(t);
            // Tabs may scroll, so a drawn tab's index is offset by firstTab.
            int index = at.firstTab() + t;
            boolean over = r.contains(mouseX, mouseY);
            IndexOverlay.sprite(graphics, index == tab ? "tab_selected"
                    : over ? "tab_hover" : "tab", r);
            graphics.item(icon(tabs.get(index)),
                    r.x() + (r.width() - 16) / 2, r.y() + (r.height() - 16) / 2);
            if (over) {
                graphics.setTooltipForNextFrame(font,
                        Component.translatable(tabs.get(index).titleKey()), mouseX, mouseY);
            }
        }

        IndexCategory category = tabs.get(tab);
        IndexOverlay.sprite(graphics, "header", at.header(), alpha);
        OverlayLayout.Rect back = at.back();
        boolean overBack = back.contains(mouseX, mouseY);
        // disabled when there is nothing to go back to
        IndexOverlay.sprite(graphics, parent == null ? "back_disabled"
                : overBack ? "back_hover" : "back", back);
        if (overBack && parent != null) {
            graphics.setTooltipForNextFrame(Component.translatable("index.belvatix.back_keys",
                    IndexExtras.BACK.getTranslatedKeyMessage(),
                    IndexNavigation.FORWARD.getTranslatedKeyMessage()), mouseX, mouseY);
        }
        graphics.item(icon(category), at.icon().x(), at.icon().y());
        // cut the category name to the title strip so it can't run under the
        // buttons beside it; cached on a key of its inputs so it isn't
        // measured every frame
        long nameKey = (long) tab << 32 | at.title().width();
        if (nameKey != shownNameKey || shownName == null) {
            shownNameKey = nameKey;
            String name = Component.translatable(category.titleKey()).getString();
            if (font.width(name) > at.title().width()) {
                name = font.plainSubstrByWidth(name, Math.max(0,
                        at.title().width() - font.width("\u2026")))
                        + "\u2026";
            }
            shownName = name;
        }
        graphics.text(font, shownName, at.title().x(), at.title().y(), TEXT, false);

        // the station row, so a machine is recognisable without reading its name
        for (int s = 0; s < at.stations().size(); s++) {
            OverlayLayout.Rect r = at.stations().get(s);
            ItemStack station = category.stations().get(s);
            graphics.item(station, r.x(), r.y());
            if (r.contains(mouseX, mouseY)) {
                IndexTooltips.show(graphics, font, station, List.of(), mouseX, mouseY);
            }
        }

        OverlayLayout.Rect footer = at.footer();

        // the cards scroll behind the fixed header/footer, so clip everything
        // that moves to the body
        graphics.enableScissor(at.panel().x(), at.body().y(), at.panel().right(), at.body().bottom());
        for (int c = 0; c < at.cards().size(); c++) {
            // Card c shows the recipe at at.first() + c in the tab's shown list.
            int i = at.first() + c;
            drawCard(graphics, recipes.get(tab).get(i), laid.get(tab).get(i), at.cards().get(c), mouseX, mouseY,
                    at.body().contains(mouseX, mouseY));
        }
        graphics.disableScissor();

        int total = recipes.get(tab).size();
        boolean canBack = first > 0;
        boolean canNext = first + at.shown() < total;
        IndexOverlay.sprite(graphics, !canBack ? "page_prev_disabled"
                : at.pagePrev().contains(mouseX, mouseY) ? "page_prev_hover" : "page_prev",
                at.pagePrev());
        IndexOverlay.sprite(graphics, !canNext ? "page_next_disabled"
                : at.pageNext().contains(mouseX, mouseY) ? "page_next_hover" : "page_next",
                at.pageNext());
        // rebuilt only when the page or the total changes
        long pagesKey = ((long) first << 40) ^ ((long) at.shown() << 20) ^ total;
        if (pagesKey != shownPagesKey || shownPages == null) {
            shownPagesKey = pagesKey;
            shownPages = at.shown() <= 1 ? (first + 1) + " / " + total
                    : (first + 1) + "-" + (first + at.shown()) + " / " + total;
            shownPagesWidth = font.width(shownPages);
        }
        graphics.text(font, shownPages, footer.x() + (footer.width() - shownPagesWidth) / 2,
                footer.y() + (footer.height() - 8) / 2, DIM, false);

        // the labels depend only on the two filters, so they're built when those change
        int filtersKey = (makeableOnly ? 1 : 0) | ((tierCap + 1) << 1);
        if (filtersKey != shownFiltersKey || shownMake == null || shownTier == null) {
            shownFiltersKey = filtersKey;
            shownMake = Component.translatable(makeableOnly
                    ? "index.belvatix.filter_makeable" : "index.belvatix.filter_all").getString();
            shownTier = (tierCap < 0
                    ? Component.translatable("index.belvatix.filter_any_tier")
                    : Component.translatable("index.belvatix.filter_tier",
                            VoltageTier.values()[tierCap].label())).getString();
            shownTierWidth = font.width(shownTier);
        }
        filterLabel(graphics, shownMake, 0, makeRect(at), false, makeableOnly, mouseX, mouseY);
        filterLabel(graphics, shownTier, shownTierWidth, tierRect(at), true, tierCap >= 0, mouseX, mouseY);
        // a filter that keeps nothing shows every recipe instead, so say so
        if (filterEmpty() && (makeRect(at).contains(mouseX, mouseY) || tierRect(at).contains(mouseX, mouseY))) {
            graphics.setTooltipForNextFrame(Component.translatable("index.belvatix.filter_none"), mouseX, mouseY);
        } else if (makeRect(at).contains(mouseX, mouseY) || tierRect(at).contains(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(Component.translatable("index.belvatix.recipe_filter_hint"), mouseX, mouseY);
        }
    }

    /** Where the "make only" toggle sits: just right of the prev page arrow. */
    private static OverlayLayout.Rect makeRect(RecipeScreenLayout.Layout at) {
        // Inset one pixel from the footer's top and bottom.
        return new OverlayLayout.Rect(at.pagePrev().right() + 3, at.footer().y() + 1,
                FILTER_W, at.footer().height() - 2);
    }

    /** Where the tier cap sits: just left of the next page arrow. */
    private static OverlayLayout.Rect tierRect(RecipeScreenLayout.Layout at) {
        return new OverlayLayout.Rect(at.pageNext().x() - 3 - FILTER_W, at.footer().y() + 1,
                FILTER_W, at.footer().height() - 2);
    }

    /** Width of the filter toggles' hit boxes. */
    private static final int FILTER_W = 40;
    /** Cached label text, rebuilt when its key changes. */
    private @Nullable String shownName, shownPages, shownMake, shownTier;
    /** Keys the cached labels were built for. */
    private long shownNameKey = -1, shownPagesKey = -1;
    private int shownPagesWidth, shownTierWidth;
    private int shownFiltersKey = -1;

    /** Size of the yes/no marks. */
    private static final int MARK = 7;
    /** Green tick and red cross of the owned mark. */
    private static final int TICK = 0xFF40C040, NOT = 0xFFE04040;

    /** Draws a filter toggle's label at half scale, right-aligned when {@code right}. */
    private void filterLabel(GuiGraphicsExtractor graphics, String text, int width, OverlayLayout.Rect r, boolean right, boolean on,
                             int mx, int my) {
        int textColour = r.contains(mx, my) ? TEXT : on ? ACCENT : DIM;

        // half scale to fit the footer
        graphics.pose().pushMatrix();
        // For a right-aligned label the origin moves to the right edge, and the text is drawn at
        // -width in half-scale units. Passing the full-scale width therefore ends the text exactly
        // at r.right(). The (height - 4) / 2 offset centres an 8-pixel line drawn at half scale.
        graphics.pose().translate(right ? (float) r.right() : r.x(), r.y() + (r.height() - 4) / 2f);
        graphics.pose().scale(0.5f, 0.5f);
        graphics.text(font, text, right ? -width : 0, 0, textColour, false);
        graphics.pose().popMatrix();
    }

    /**
     * Build just the open tab's shown list to match the current filters, from
     * the sorted list {@link #sortTab} produced.
     */
    private void filterTab() {
        if (tab >= sortedRecipes.size() || sortedRecipes.get(tab) == null) return;
        // Grows filteredAt to one entry per tab; tabs added this way read generation 0.
        if (filteredAt.length < tabs.size()) filteredAt = Arrays.copyOf(filteredAt, tabs.size());
        filteredAt[tab] = filterGeneration;
        List<IndexRecipe> recipes = sortedRecipes.get(tab);
        List<RecipeLayout.Laid> laid = sortedLaid.get(tab);
        List<IndexRecipe> onlyRecipes = new ArrayList<>();
        List<RecipeLayout.Laid> onlyLaid = new ArrayList<>();
        // keep what passes both filters
        for (int i = 0; i < recipes.size(); i++) {
            IndexRecipe recipe = recipes.get(i);
            // The makeable filter needs a craftable layout as well as nothing missing. The tier
            // filter passes recipes whose EU/t maps to no tier.
            boolean ok = (!makeableOnly || (laid.get(i).craftable() && availability(recipe).makeable()))
                    // recipes without a tier pass the tier cap
                    && (tierCap < 0
                            || RecipeInfo.tier(recipe.euPerTick()) == null
                            || RecipeInfo.tier(recipe.euPerTick()).ordinal() <= tierCap);
            if (ok) { onlyRecipes.add(recipe); onlyLaid.add(laid.get(i)); }
        }
        // a filter that keeps nothing shows every recipe rather than an empty tab
        this.recipes.set(tab, onlyRecipes.isEmpty() ? recipes : onlyRecipes);
        this.laid.set(tab, onlyRecipes.isEmpty() ? laid : onlyLaid);
    }

    /** Whether a filter is on and kept nothing of the current tab. */
    private boolean filterEmpty() {
        return (makeableOnly || tierCap >= 0)
                && tab < recipes.size() && tab < sortedRecipes.size()
                && sortedRecipes.get(tab) != null
                && recipes.get(tab) == sortedRecipes.get(tab);
    }

    /** Re-layout from scratch, for when a filter changes. */
    private void refilter() {
        // filterGeneration is static, so bumping it makes every other tab, and any other open
        // viewer, refilter on its next relayout. Filtering here first keeps relayout's own check
        // from doing it again.
        filterGeneration++;
        filterTab();
        first = 0;
        scroll = 0;
        pageStarts.clear();
        relayout();
    }

    private void drawCard(GuiGraphicsExtractor graphics, IndexRecipe recipe, RecipeLayout.Laid laid, OverlayLayout.Rect card,
                          int mouseX, int mouseY, boolean hovered) {
        // the pointer counts only inside the body
        if (!hovered) { mouseX = mouseY = Integer.MIN_VALUE; }
        IndexOverlay.sprite(graphics, card.contains(mouseX, mouseY) ? "card_hover" : "card", card,
                IndexOverlay.opacity());

        // the multiblock preview sits in its own part of the card, above the slots
        if (laid.viewHeight() > 0 && recipe.structure() != null) {
            preview(recipe).draw(graphics, font, recipe.structure(),
                    card.x() + 5, card.y() + 5,
                    136, laid.viewHeight(), mouseX, mouseY);
        }

        for (RecipeLayout.Placed placed : laid.slots()) {
            int sx = card.x() + placed.x(), sy = card.y() + placed.y();
            int ix = card.x() + placed.itemX(), iy = card.y() + placed.itemY();
            boolean over = mouseX >= sx && mouseY >= sy && mouseX < sx + placed.size() && mouseY < sy + placed.size();
            String frame = switch (placed.role()) {
                case INPUT, PRODUCT -> "slot";
                case OUTPUT -> "slot_output";
                case CATALYST -> "slot_catalyst";
            };
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    IndexOverlay.sprite(over ? frame + "_hover" : frame), sx, sy, placed.size(), placed.size());

            var slot = placed.slot();
            // a fluid draws its texture and an amount badge
            if (slot.fluid() != null) {
                IndexFluids.draw(graphics, slot.fluid(), ix, iy);
                if (slot.amount() > 0) {
                    // badges are cached per amount and unit setting
                    String mb = MB_LABELS.computeIfAbsent(
                            slot.amount() * 2 + (IndexClientSettings.FLUID_BUCKETS.get() ? 1 : 0),
                            key -> FluidUnits.badge(key / 2, (key & 1) == 1));
                    graphics.pose().pushMatrix();
                    graphics.pose().translate(ix + 17, iy + 12);
                    graphics.pose().scale(0.5f, 0.5f);
                    // Drawn at half scale with its right end at ix + 17, so the badge sits in the
                    // slot's bottom-right corner.
                    graphics.text(font, mb, -font.width(mb), 0, 0xFFFFFFFF, true);
                    graphics.pose().popMatrix();
                }
            } else {
                ItemStack stack = shown(slot);
                if (!stack.isEmpty()) {
                    graphics.item(stack, ix, iy);
                    // count and durability
                    graphics.itemDecorations(font, stack, ix, iy);
                }
            }
            if (slot.chance() < 1f) {
                // The percentage is rounded, so a chance of 0.125 shows as 13%.
                String chance = Math.round(slot.chance() * 100) + "%";
                graphics.text(font, chance,
                        sx + placed.size() - font.width(chance), sy - 1, CHANCE, true);
            }

            if (over) {
                List<Component> extra = new ArrayList<>();
                if (slot.label() != null) extra.add(slot.label().copy().withStyle(ChatFormatting.GOLD));
                if (slot.chance() < 1f) {
                    extra.add(Component.translatable("jei.belvatix.chance", Math.round(slot.chance() * 100))
                            .withStyle(ChatFormatting.GOLD));
                }
                if (placed.role() == RecipeLayout.Role.CATALYST) {
                    extra.add(Component.translatable("jei.belvatix.not_consumed").withStyle(ChatFormatting.AQUA));
                }
                if (slot.fluid() != null) {
                    IndexTooltips.showFluid(graphics, font, slot.fluid(), slot.amount(), extra, mouseX, mouseY);
                } else if (!slot.items().isEmpty()) {
                    IndexTooltips.show(graphics, font, shown(slot), extra, mouseX, mouseY);
                }
            }
        }

        // the transfer button and the missing marks need a container that
        // can take the recipe
        boolean plus = laid.craftable() && transferable(recipe);
        // Without a transfer button, nothing counts as missing, so no marks or cross are drawn.
        RecipeAvailability.Result result = plus ? availability(recipe) : RecipeAvailability.NOTHING_MISSING;
        // red fill over the slots that are short, if enabled
        boolean marks = plus && IndexClientSettings.HIGHLIGHT_MISSING.get() && !result.makeable();
        int nInput = 0, nCatalyst = 0;
        for (int p = 0; p < laid.slots().size() && marks; p++) {
            RecipeLayout.Placed placed = laid.slots().get(p);
            // outputs are left alone: they say what's made, not what is missing
            int shortBy = switch (placed.role()) {
                case INPUT -> nInput < result.inputs().length ? result.inputs()[nInput++] : 0;
                case CATALYST -> nCatalyst < result.catalysts().length ? result.catalysts()[nCatalyst++] : 0;
                default -> 0;
            };
            if (shortBy > 0) {
                graphics.fill(card.x() + placed.x() + 1, card.y() + placed.y() + 1,
                        card.x() + placed.x() + placed.size() - 1, card.y() + placed.y() + placed.size() - 1,
                        IndexColors.bad(0x80FF3030));
            }
        }

        // bookmarked recipes get a mark in the top right corner
        if (IndexBookmarks.has(recipe.id())) {
            IndexOverlay.sprite(graphics, "bookmark_on", new OverlayLayout.Rect(card.right() - 11, card.y() + 2, 9, 9));
        }

        int ny = card.y() + laid.notesY();
        // Notes are wrapped at 166 pixels, the same width the layout counted lines at, so the
        // drawn lines fill the room laid out for them.
        List<FormattedCharSequence> notes = recipe.notes().isEmpty() ? List.of() : noteLines.computeIfAbsent(recipe,
                r -> {
                    List<FormattedCharSequence> lines = new ArrayList<>();
                    for (Component note : r.notes()) {
                        lines.addAll(font.split(note, 166));
                    }
                    return lines;
                });
        for (FormattedCharSequence line : notes) {
            graphics.text(font, line, card.x() + 5, ny, TEXT, false);
            ny += 10;
        }

        if (!laid.craftable()) return;
        int ax = card.x() + laid.arrowX(), ay = card.y() + laid.arrowY();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, IndexOverlay.sprite("arrow"), ax, ay, 24, 16);
        // Ticks are turned to milliseconds at 50 ms per tick and clamped to 1-10 s; a recipe with
        // no duration cycles every 2 s. For example, 100 ticks gives a 5000 ms cycle, and 2500 ms
        // into it 24 * 2500 / 5000 = 12 pixels are filled.
        long cycle = recipe.duration() > 0 ? Math.clamp(recipe.duration() * 50L, 1000L, 10000L) : 2000L;
        int filled = (int) (24 * (System.currentTimeMillis() % cycle) / cycle);
        if (filled > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    IndexOverlay.sprite("arrow_progress"), 24, 16, 0, 0, ax, ay, filled, 16);
        }

        Boolean runs = canRun(recipe);
        // room for the info line, left of the transfer button and the owned mark
        int room = (plus ? laid.transferX() : 171) - 5 - 2 - (runs == null ? 0 : MARK + 2);
        // a line too long for the room is cut short
        String info = infoLines.computeIfAbsent(recipe, r -> {
            String full = infoLine(r);
            return font.width(full) <= room ? full
                    : font.plainSubstrByWidth(full, Math.max(0, room - font.width("…"))) + "…";
        });
        if (!info.isEmpty()) {
            int ix = card.x() + 5, iy = card.y() + laid.infoY();
            graphics.text(font, info, ix, iy, DIM, false);
            int markX = ix + font.width(info) + 2;
            if (runs != null) ownedMark(graphics, markX, iy, runs);

            // the hover carries the tier needed by name, the total energy and
            // plain language for the owned mark
            if (recipe.euPerTick() > 0 && mouseX >= ix && mouseX < markX + (runs == null ? 0 : MARK)
                    && mouseY >= iy - 1 && mouseY < iy + 9) {
                var tier = RecipeInfo.tier(recipe.euPerTick());
                List<Component> lines = new ArrayList<>(3);
                if (tier != null) lines.add(Component.translatable("index.belvatix.tier_needed", tierLabel(recipe, tier)));
                if (runs != null) lines.add(Component.translatable(runs
                                ? "index.belvatix.owned_yes" : "index.belvatix.owned_no")
                        .withStyle(runs ? IndexColors.goodText() : IndexColors.badText()));
                long total = RecipeInfo.totalEnergy(recipe.duration(), recipe.euPerTick());
                if (total > 0) lines.add(Component.translatable("index.belvatix.energy_total",
                        String.format(Locale.ROOT, "%,d", total)).withStyle(ChatFormatting.GRAY));
                graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            }
        }

        if (plus) {
            OverlayLayout.Rect button = new OverlayLayout.Rect(card.x() + laid.transferX(), card.y() + laid.transferY(),
                    12, 12);
            boolean over = button.contains(mouseX, mouseY);
            IndexOverlay.sprite(graphics, over ? "transfer_hover" : "transfer", button);
            if (!result.makeable()) cross(graphics, button);
            if (over) {
                // the set count and what can be made only change with what is held
                if (setsFor != recipe) {
                    setsFor = recipe;
                    sets = result.makeable() ? RecipeAvailability.sets(recipe, held, circuitSelector(), 64) : 0;
                    canMake = IndexExtras.canMake(result.missing(), held);
                }
                IndexTooltips.showTransfer(graphics, font, IndexExtras.missingNames(result.missing(), canMake), sets,
                        mouseX, mouseY);
            }
        }
    }

    /** Cached {@link #canRun} answers. */
    private final Map<IndexRecipe, Boolean> evaluated = new IdentityHashMap<>();

    /** Owned-machines version the tri-state evaluation cache was built against. */
    private int evaluatedFor = -1;

    /**
     * Whether an owned machine can run {@code recipe}, tri-state, without
     * re-evaluating it per card per frame.
     */
    private @Nullable Boolean canRun(IndexRecipe recipe) {
        // The cache is dropped whenever the owned-machines version moves on.
        if (evaluatedFor != TechyIndexClient.ownedVersion()) {
            evaluated.clear();
            evaluatedFor = TechyIndexClient.ownedVersion();
        }
        // containsKey rather than get, because null is a cached answer (no owned-machine verdict)
        // and get alone can't tell it from a missing entry.
        if (evaluated.containsKey(recipe)) return evaluated.get(recipe);
        Boolean eval = OwnedMachines.canRun(TechyIndexClient.owned(), recipe.category().stations(),
                RecipeInfo.tier(recipe.euPerTick()));
        evaluated.put(recipe, eval);
        return eval;
    }

    /** A tick or a cross, drawn with fills. */
    private static void ownedMark(GuiGraphicsExtractor graphics, int x, int y, boolean yes) {
        int tick = IndexColors.good(TICK), not = IndexColors.bad(NOT);
        if (yes) {
            // The tick is a 3-step stroke down and a 5-step stroke up, each 2 pixels wide. The
            // cross is two 6-step diagonals within a MARK-wide box.
            for (int i = 0; i < 3; i++) graphics.fill(x + i, y + 3 + i, x + i + 2, y + 5 + i, tick);
            for (int i = 0; i < 5; i++) graphics.fill(x + 2 + i, y + 5 - i, x + 4 + i, y + 7 - i, tick);
        } else {
            for (int i = 0; i < 6; i++) {
                graphics.fill(x + i, y + i, x + i + 2, y + i + 1, not);
                graphics.fill(x + 5 - i, y + i, x + 7 - i, y + i + 1, not);
            }
        }
    }

    /**
     * The one-line recipe status row: time, power and heat, each only when
     * present.
     */
    private static String infoLine(IndexRecipe recipe) {
        VoltageTier tier = RecipeInfo.tier(recipe.euPerTick());
        String heat = recipe.heat() > 0
                ? I18n.get(switch (RecipeInfo.heatMeaning(recipe.category())) {
                    case CASING -> "jei.belvatix.info_casing";
                    case COMPUTE -> "jei.belvatix.info_compute";
                    case HEAT -> "jei.belvatix.info_heat";
                }, recipe.heat())
                : null;
        List<String> parts = new ArrayList<>(3);
        if (recipe.duration() > 0) {
            // Ticks become seconds with one decimal, so 150 ticks shows as 7.5. Locale.ROOT keeps
            // the decimal point a dot.
            parts.add(I18n.get("index.belvatix.info_time",
                    String.format(Locale.ROOT, "%.1f", recipe.duration() / 20.0)));
        }
        if (tier != null) {
            parts.add(I18n.get("index.belvatix.info_power", recipe.euPerTick(), tierLabel(recipe, tier)));
        }
        if (heat != null && !heat.isBlank()) {
            parts.add(heat.strip());
        }
        // Parts are joined with two spaces; a recipe with none gives an empty line, and nothing is
        // drawn.
        return String.join("  ", parts);
    }

    /**
     * The tier a recipe asks for, in words. ULV reads as LV, or as steam or
     * LV where the category's multiblock can run on steam.
     */
    static String tierLabel(IndexRecipe recipe, VoltageTier tier) {
        if (tier != VoltageTier.ULV) return tier.label();
        boolean any = MachineMultiblocks.steamRuns(recipe.category().id().getPath());
        return I18n.get("jei.belvatix." + (any ? "info_steam_or_lv" : "info_lv"));
    }

    /** A red X and a shadow of it one pixel down, so it reads on the sprite and on the fill below it. */
    private static final int CROSS = 0xFFE83030, CROSS_SHADOW = 0xFF501010;

    /** Crosses out the transfer button of a recipe that can't be made yet. */
    private static void cross(GuiGraphicsExtractor graphics, OverlayLayout.Rect r) {
        int pad = 2;
        // On a 12-pixel button with 2-pixel padding, each diagonal is 8 steps. The shadow pass
        // runs first, one pixel lower, so the red pass lands on top.
        int span = Math.min(r.width(), r.height()) - 2 * pad;
        for (int pass = 0; pass < 2; pass++) {
            int colour = pass == 0 ? CROSS_SHADOW : IndexColors.bad(CROSS);
            int drop = pass == 0 ? 1 : 0;
            for (int i = 0; i < span; i++) {
                int y = r.y() + pad + i + drop;
                // two wide so the diagonal reads as a solid stroke
                int deep = i < span - 1 ? 2 : 1;
                graphics.fill(r.x() + pad + i, y, r.x() + pad + i + deep, y + 1, colour);
                graphics.fill(r.x() + r.width() - pad - i - deep, y, r.x() + r.width() - pad - i, y + 1, colour);
            }
        }
    }

    /** The preview for {@code recipe}, made once. */
    private MultiblockPreview preview(IndexRecipe recipe) {
        // One preview per recipe, kept for the screen's life, so rotation and layer survive page
        // turns.
        return previews.computeIfAbsent(recipe, r -> new MultiblockPreview().withoutParts());
    }

    /**
     * Opens the recipes or uses of what a slot holds; with shift, a slot that
     * accepts several items opens all of them.
     */
    private static void open(IndexRecipe.Slot slot, boolean uses) {
        if (slot.fluid() != null) {
            IndexActions.show(slot.fluid(), uses);
        } else {
            // shift lists every item the slot accepts, not just the one shown
            if (slot.items().size() > 1 && Minecraft.getInstance().hasShiftDown()) {
                IndexActions.showAll(slot.items(), uses);
            } else if (!slot.items().isEmpty()) {
                IndexActions.show(shown(slot), uses);
            }
        }
    }
    /** Fluid amount badges, keyed by twice the amount plus one when shown in buckets. */
    private static final Map<Integer, String> MB_LABELS = new HashMap<>();
    public static final int MAX_HISTORY = 50;

    /** A category's icon, or the focus item when it has none. */
    private ItemStack icon(IndexCategory category) {
        ItemStack icon = category.icon();
        return icon.isEmpty() ? focus : icon;
    }

    /** The rotating alternative a slot currently shows, by wall-clock second. */
    private static ItemStack shown(IndexRecipe.Slot slot) {
        if (slot.items().isEmpty()) return ItemStack.EMPTY;
        // The index comes from the wall-clock second, so every slot with the same number of
        // alternatives shows the same index at once. Drawing, clicking and bookmarking all read it
        // the same way. For example, three items cycle 0, 1, 2 a second apart.
        int i = (int) ((System.currentTimeMillis() / 1000) % slot.items().size());
        return slot.items().get(i);
    }

    /** How many recipe and plan screens are stacked at {@code screen}. */
    public static int depth(@Nullable Screen screen) {
        int depth = 0;
        // Counts links while the screen is a recipe or plan screen. For example, a recipe screen
        // over a plan screen over a container gives 2.
        for (Screen at = screen; at instanceof IndexRecipeScreen || at instanceof IndexPlanScreen; at = up(at)) {
            depth++;
        }
        return depth;
    }

    /** The first screen below the chain of recipe and plan screens at {@code screen}. */
    public static @Nullable Screen rootOf(@Nullable Screen screen) {
        Screen at = screen;
        while (at instanceof IndexRecipeScreen || at instanceof IndexPlanScreen) at = up(at);
        return at;
    }

    private static @Nullable Screen up(Screen screen) {
        return screen instanceof IndexRecipeScreen recipe ? recipe.parent
                : screen instanceof IndexPlanScreen ? ((IndexPlanScreen) screen).parent() : null;
    }

    private @Nullable Screen root() {
        return rootOf(parent);
    }

    /** Goes back through the navigation history, or else to the parent screen. */
    private void back() {
        // Used when the navigation history has no entry; callers check that parent is set.
        if (!IndexNavigation.back(this)) minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        // leaves the whole viewer chain at once; over a container screen the
        // container itself is closed
        Screen root = root();
        // Over a container, closing it drops the whole chain with it; otherwise the screen under
        // the chain is shown.
        if (root instanceof AbstractContainerScreen && minecraft.player != null) {
            minecraft.player.closeContainer();
        } else {
            minecraft.gui.setScreen(root);
        }
    }

    /** Pushed when turning forward, popped when turning back. */
    private final ArrayDeque<Integer> pageStarts = new ArrayDeque<>();

    /** Window size the {@link #pageStarts} were recorded at; a resize drops them. */
    private int pagedWidth = -1, pagedHeight = -1;

    /** Partial wheel travel, so small trackpad steps add up to a whole notch. */
    private double wheel;

    /** Pixels per wheel notch. */
    private static final int SCROLL_STEP = 20;

    /** Turns a page forward or back, starting it at the top. */
    private void turnPage(boolean forward) {
        List<RecipeLayout.Laid> page = laid.get(tab);
        RecipeScreenLayout.Layout at = this.at;
        if (at == null) return;
        scroll = 0;
        if (forward && first + at.shown() < page.size()) {
            pageStarts.push(first);
            first += at.shown();
        } else if (!forward && first > 0) {
            // back to the recorded page start, or else walk back a page's worth of cards
            first = !pageStarts.isEmpty() && pageStarts.peek() < first
                    ? pageStarts.pop()
                    : RecipeLayout.previous(page, first, RecipeScreenLayout.pageHeight(height), 4);
        }
        relayout();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // buttons 4 and 5, or the bound back/forward buttons, navigate
        if (click.button() == 4 || IndexExtras.BACK.matchesMouse(click)) {
            if (parent != null) back();
            return true;
        }
        if (click.button() == 5 || IndexNavigation.FORWARD.matchesMouse(click)) {
            IndexNavigation.forward(this);
            return true;
        }
        RecipeScreenLayout.Layout at = this.at;
        if (at == null) return super.mouseClicked(click, doubleClick);

        if (makeRect(at).contains(click.x(), click.y())) {
            makeableOnly = !makeableOnly;
            refilter();
            return true;
        }
        if (tierRect(at).contains(click.x(), click.y())) {
            int tiers = VoltageTier.values().length;
            // stepping past either end, or down from LV, returns to every tier
            boolean down = click.button() == 3;
            int lv = VoltageTier.LV.ordinal();
            // Stepping up from every tier selects LV, then each higher tier, then wraps back to
            // every tier after the highest. Button 3 steps down: from every tier it goes to the
            // highest, and from LV or below it goes back to every tier. Tiers below LV are never
            // selected.
            tierCap = down
                    ? tierCap < 0 ? tiers - 1 : tierCap <= lv ? -1 : tierCap - 1
                    : tierCap < 0 ? lv : tierCap + 1 >= tiers ? -1 : tierCap + 1;
            refilter();
            return true;
        }

        List<IndexRecipe> shown = recipes.get(tab);
        // The transfer predicate is passed in so a transfer hit registers only where the button is
        // drawn.
        RecipeScreenLayout.Click hit = RecipeScreenLayout.click(at, laid.get(tab), click.x(), click.y(),
                i -> transferable(shown.get(i)));
        // The right button opens uses instead of recipes for stations and slots; over a preview it
        // rotates instead of raising the layer.
        boolean right = MouseButtons.isRight(click.button());
        switch (hit.hit()) {
            case NONE -> { return super.mouseClicked(click, doubleClick); }
            case TAB -> showTab(hit.index());
            case BACK -> { if (parent != null) back(); }
            case STATION -> IndexActions.show(tabs.get(tab).stations().get(hit.index()), right);
            case PAGE_PREV -> turnPage(false);
            case PAGE_NEXT -> turnPage(true);
            case TRANSFER -> {
                // send the transfer and return to the container
                if (root() instanceof AbstractContainerScreen<?> container) {
                    // Shift is sent with the transfer. The viewer chain is then replaced by the
                    // container screen.
                    IndexTransferMessage.TRANSFER.sendToServer(new IndexTransferMessage(container.getMenu().containerId,
                            shown.get(hit.index()).id(), minecraft.hasShiftDown()));
                    IndexActions.used(shown.get(hit.index()));
                    minecraft.gui.setScreen(container);
                }
            }
            case SLOT -> open(laid.get(tab).get(hit.index()).slots().get(hit.slot()).slot(), right);
            case VIEW -> {
                IndexRecipe recipe = recipes.get(tab).get(hit.index());
                if (recipe.structure() != null) {
                    if (right) preview(recipe).rotate();
                    else preview(recipe).layerUp(recipe.structure());
                }
            }
            case PANEL -> {
                // only over what is drawn there, so the rest of the band stays inert
                if (at.icon().contains(click.x(), click.y()) || at.title().contains(click.x(), click.y())) {
                    IndexExtras.showCategory(tabs.get(tab), focus);
                }
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        RecipeScreenLayout.Layout at = this.at;
        if (at == null || scrollY == 0) return false;
        // add up fractional trackpad steps into whole notches
        if (Math.abs(scrollY) < 1) {
            if (Math.signum(wheel) != Math.signum(scrollY)) wheel = 0;
            wheel += scrollY;
            if (Math.abs(wheel) < 1) return true;
            scrollY = Math.signum(wheel);
            wheel = 0;
        }
        // over a multiblock preview the wheel steps through its layers
        RecipeScreenLayout.Click over = RecipeScreenLayout.click(at, laid.get(tab),
                mouseX, mouseY, false);
        IndexRecipe viewed = over.hit() == RecipeScreenLayout.Hit.VIEW
                ? recipes.get(tab).get(over.index()) : null;
        if (viewed != null && viewed.structure() != null) {
            if (scrollY > 0) {
                preview(viewed).layerUp(viewed.structure());
            } else {
                preview(viewed).layerDown();
            }
            return true;
        }

        // otherwise it scrolls the page body, and turns the page at either end
        int step = scrollY < 0 ? SCROLL_STEP : -SCROLL_STEP;
        // The body scrolls only while there is room in that direction. At either end the wheel
        // turns the page instead, and turnPage starts the new page at the top.
        if (at.maxScroll() > 0 && (scrollY < 0 ? scroll < at.maxScroll() : scroll > 0)) {
            scroll = Math.max(0, Math.min(at.maxScroll(), scroll + step));
            relayout();
            return true;
        }
        turnPage(scrollY < 0);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        if (IndexExtras.pressed(IndexNavigation.FORWARD, key)) {
            IndexNavigation.forward(this);
            return true;
        }
        if (IndexExtras.pressed(IndexExtras.BACK, key)) {
            if (parent != null) back();
            return true;
        }
        if (extraKey(key)) return true;
        boolean recipesKey = IndexOverlay.RECIPES.matches(key);
        boolean usesKey = IndexOverlay.USES.matches(key);
        // any other key gets the default handling
        if (!recipesKey && !usesKey) return super.keyPressed(key);

        RecipeScreenLayout.Layout at = this.at;
        if (at == null) return true;
        // A key has no pointer position of its own, so it is read from the mouse handler in scaled
        // GUI coordinates.
        double mx = minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
        double my = minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
        RecipeScreenLayout.Click hit = RecipeScreenLayout.click(at, laid.get(tab),
                mx, my, false);
        if (hit.hit() == RecipeScreenLayout.Hit.SLOT) {
            // opens the recipes or uses of the slot under the pointer
            open(laid.get(tab).get(hit.index()).slots().get(hit.slot()).slot(), usesKey);
        }
        return true;
    }

    /** Switch tabs and reset to the first page. */
    private void showTab(int index) {
        tab = index;
        first = 0;
        pageStarts.clear();
        scroll = 0;
        relayout();
    }

    /** Paging, tab switching, bookmarking, copying, pinning and planning by keyboard. */
    private boolean extraKey(KeyEvent key) {
        boolean prev = IndexExtras.pressed(IndexExtras.PREVIOUS_PAGE, key);
        boolean next = IndexExtras.pressed(IndexExtras.NEXT_PAGE, key);
        if (prev || next) {
            turnPage(next);
            return true;
        }
        // raw key codes: 80/79 turn a page back/forward
        if (key.key() == 80 || key.key() == 79) {
            turnPage(key.key() == 79);
            return true;
        }
        // 82/81 step to the previous/next tab
        if ((key.key() == 82 || key.key() == 81)
                && tabs.size() > 1) {
            // floorMod wraps both ways; for example, going back from tab 0 with 5 tabs lands on
            // tab 4.
            showTab(Math.floorMod(
                    tab + (key.key() == 81 ? 1 : -1), tabs.size()));
            return true;
        }
        // 74 jumps to the first page
        if (key.key() == 74) {
            first = 0;
            pageStarts.clear();
            scroll = 0;
            relayout();
            return true;
        }
        // 77 jumps to the last page
        if (key.key() == 77) {
            // Turns forward until first stops moving, at most 10_000 times. Each turn records its
            // start, so going back retraces the pages.
            for (int turns = 0; turns < 10_000; turns++) {
                int was = first;
                turnPage(true);
                if (first == was) break;
            }
            return true;
        }
        // 43 cycles the tabs, backwards with shift
        if (key.key() == 43 && tabs.size() > 1) {
            showTab(Math.floorMod(tab + (minecraft.hasShiftDown() ? -1 : 1), tabs.size()));
            return true;
        }
        // bookmarking. When the pointer is over a slot this bookmarks what the
        // slot holds; everywhere else on a card it bookmarks the recipe.
        boolean bookmark = IndexOverlay.BOOKMARK.matches(key) && !minecraft.hasControlDown();
        boolean copy = IndexExtras.pressed(IndexExtras.COPY_ID, key);
        boolean pin = IndexExtras.PIN.matches(key) && !minecraft.hasControlDown();
        boolean plan = IndexExtras.pressed(IndexExtras.PLAN, key);
        RecipeScreenLayout.Layout at = this.at;
        // Reads as (no matching key) || at == null.
        if (!bookmark && !copy && !pin && !plan || at == null) return false;

        double mx = minecraft.mouseHandler.getScaledXPos(minecraft.getWindow());
        double my = minecraft.mouseHandler.getScaledYPos(minecraft.getWindow());
        // only what is under the pointer inside the body counts
        if (!at.body().contains(mx, my)) return false;
        RecipeScreenLayout.Click hit = RecipeScreenLayout.click(at, laid.get(tab),
                mx, my, false);
        // A slot is bookmarked only when the bookmark key matched and neither pin nor plan did.
        if (bookmark && !pin && !plan && hit.hit() == RecipeScreenLayout.Hit.SLOT) {
            // a fluid bookmarks by its own key
            IndexRecipe.Slot slot = laid.get(tab).get(hit.index()).slots().get(hit.slot()).slot();
            if (slot.fluid() != null) {
                IndexBookmarks.toggle(IndexEntry.keyOf(slot.fluid()));
                return true;
            }
            ItemStack stack = shown(slot);
            // an empty slot has nothing to bookmark
            if (!stack.isEmpty()) IndexBookmarks.toggle(IndexEntry.keyOf(stack));
            return true;
        }
        for (int i = 0; i < at.cards().size(); i++) {
            if (!at.cards().get(i).contains(mx, my)) continue;
            IndexRecipe recipe = recipes.get(tab).get(at.first() + i);
            // When several keys match, copy comes first, then plan, pin and bookmark.
            if (copy && minecraft.hasShiftDown()) IndexExtras.copyText(recipe);
            else if (copy) IndexExtras.copyId(recipe);
            else if (plan) minecraft.gui.setScreen(new IndexPlanScreen(this, recipe));
            else if (pin) IndexPinned.toggle(recipe, minecraft.hasShiftDown());
            else IndexBookmarks.toggle(recipe.id());
            return true;
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the viewer is open.
        return false;
    }
}
