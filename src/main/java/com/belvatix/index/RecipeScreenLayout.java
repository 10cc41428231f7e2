/*
 * Computes the recipe screen's panel geometry from screen size, tab and station counts and the
 * laid-out cards, then hit-tests mouse positions against it. layout uses RecipeLayout.fit to
 * choose how many cards start at first, sizes the body to them, centers the panel, and places
 * tabs, header widgets, cards and footer buttons as Rects in one Layout. click walks that Layout
 * in a fixed order to name the element under the mouse. Nothing is stored between calls, so click
 * needs a Layout built from the same laid list it is given.
 */
package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import com.belvatix.index.OverlayLayout.Rect;

/** The recipe screen's panel arithmetic, kept as plain data. */
public final class RecipeScreenLayout {
    public static final int EDGE = 6;
    public static final int TAB = 24;
    public static final int TAB_STEP = TAB + 2;
    public static final int HEADER = 20;
    public static final int FOOTER = 14;
    public static final int GAP = 4;
    public static final int BUTTON = 12;
    public static final int PAGE_BUTTON = 10;
    public static final int ICON = 16;
    public static final int WIDTH = RecipeLayout.WIDTH + EDGE * 2;
    public static final int MAX_STATIONS = 4;
    public static final int MIN_BODY = 40;

    /**
     * The fixed vertical space around the body (edges, tab row, header, gaps and footer) is 82
     * pixels in total.
     */
    public static final int CHROME = EDGE + TAB + GAP + HEADER + GAP + GAP + FOOTER + EDGE;

    public static int maxPanelHeight(int screenHeight) {
        // The panel is capped at 300 pixels and at 16 less than the screen height, but never goes
        // below the chrome plus MIN_BODY: a 240-high screen gives 224, and a 100-high screen still
        // gives 122, which is taller than the screen.
        return Math.max(CHROME + MIN_BODY, Math.min(screenHeight - 16, 300));
    }

    public static int pageHeight(int screenHeight) {
        // With a 224-high panel this leaves 224 - 82 = 142 pixels of card space per page.
        return maxPanelHeight(screenHeight) - CHROME;
    }

    public record Layout(Rect panel, int firstTab, List<Rect> tabs,
                         Rect header, Rect back, Rect icon, Rect title, List<Rect> stations,
                         int first, int shown, List<Rect> cards, Rect body, int scroll,
                         Rect footer, Rect pagePrev, Rect pageNext) {
        /** Only one card can exceed the page; shorter pages cannot scroll. */
        public int maxScroll() {
            return cards.size() == 1 ? Math.max(0, cards.getFirst().height() - body.height()) : 0;
        }
    }

    public static Layout layout(int screenWidth, int screenHeight, int tabCount, int tab, int stationCount, List<RecipeLayout.Laid> laid, int first) {
        return layout(screenWidth, screenHeight, tabCount, tab, stationCount, laid, first, 0);
    }

    public static Layout layout(int screenWidth, int screenHeight, int tabCount, int tab,
                                int stationCount, List<RecipeLayout.Laid> laid, int first, int scroll) {
        int pageHeight = pageHeight(screenHeight);
        // An empty list shows no cards; otherwise fit returns at least one card, even one taller
        // than the page.
        int shown = laid.isEmpty() ? 0 : RecipeLayout.fit(laid, first, pageHeight, GAP);
        // The body fits the shown cards, but never below the minimum or above a page.
        int bodyHeight = Math.max(MIN_BODY, Math.min(pageHeight, RecipeLayout.height(laid, first, shown, GAP)));
        int height = CHROME + bodyHeight;
        int x = (screenWidth - WIDTH) / 2;
        // Clamping to 0 keeps an oversized panel's top on screen rather than above it.
        int y = Math.max(0, (screenHeight - height) / 2);
        var panel = new Rect(x, y, WIDTH, height);

        int tabSlots = Math.min(tabCount, 6);
        // At most six tabs get rects, in a window that keeps the selected tab near the middle:
        // with 10 tabs and tab 7 it starts at min(7 - 3, 10 - 6) = 4, showing tabs 4 to 9; with
        // tab 1 it clamps to 0.
        int firstTab = Math.max(0, Math.min(tab - tabSlots / 2, tabCount - tabSlots));
        var tabs = new ArrayList<Rect>(tabSlots);
        for (int i = 0; i < tabSlots; i++) tabs.add(new Rect(x + EDGE + i * TAB_STEP, y + EDGE, TAB, TAB));

        var header = new Rect(x + EDGE, y + EDGE + TAB + GAP, RecipeLayout.WIDTH, HEADER);
        var back = new Rect(header.x() + GAP, header.y() + GAP, BUTTON, BUTTON);
        var icon = new Rect(back.right() + GAP, header.y() + 2, ICON, ICON);

        int stationSlots = Math.min(stationCount, MAX_STATIONS);
        var stations = new ArrayList<Rect>(stationSlots);
        for (int i = 0; i < stationSlots; i++) {
            // Station icons are right-aligned in the header, 17 pixels apart, so the last ends GAP
            // pixels from the right edge; stations beyond MAX_STATIONS get no rect.
            stations.add(new Rect(header.right() - GAP - (stationSlots - i) * (ICON + 1), header.y() + 2, ICON, ICON));
        }
        int title_right = stations.isEmpty() ? header.right() - GAP : stations.getFirst().x() - GAP;
        // The title takes the space between the item icon and the first station, or the header
        // edge, and its width never goes negative.
        var title = new Rect(icon.right() + GAP, header.y() + 6, Math.max(0, title_right - icon.right() - GAP), 9);

        var body = new Rect(x + EDGE, header.bottom() + GAP, RecipeLayout.WIDTH, bodyHeight);
        int maxScroll = shown == 1 ? laid.get(first).height() : 0;
        // Only a single shown card can scroll. The offset is clamped to between 0 and the card
        // height minus the body height, so a 200-high card in a 142-high body scrolls 0 to 58, and
        // a page of several cards always gets 0.
        scroll = Math.max(0, Math.min(scroll, maxScroll - body.height()));
        var cards = new ArrayList<Rect>(shown);
        // Cards stack down from the body's top, moved up by the scroll, with GAP between them; a
        // scrolled card may reach past the body.
        int cardY = body.y() - scroll;
        for (int i = first; i < first + shown; i++) {
            cards.add(new Rect(x + EDGE, cardY, RecipeLayout.WIDTH, laid.get(i).height()));
            cardY += laid.get(i).height() + GAP;
        }
        var footer = new Rect(x + EDGE, y + height - EDGE - FOOTER, RecipeLayout.WIDTH, FOOTER);
        var pagePrev = new Rect(footer.x() + 2, footer.y() + 2, PAGE_BUTTON, PAGE_BUTTON);
        var pageNext = new Rect(footer.right() - 2 - PAGE_BUTTON, pagePrev.y(), PAGE_BUTTON, PAGE_BUTTON);
        return new Layout(panel, firstTab, tabs, header, back, icon, title, stations, first, shown, cards, body, scroll, footer, pagePrev, pageNext);
    }

    public enum Hit { NONE, BACK, TAB, STATION, PAGE_PREV, PAGE_NEXT, TRANSFER, SLOT, VIEW, PANEL }

    /**
     * index is the absolute tab index for TAB, the station position for STATION, and the recipe
     * index in laid for TRANSFER, VIEW and SLOT; slot is the position in that recipe's slots list.
     * Unused fields are -1.
     */
    public record Click(Hit hit, int index, int slot) {
        static final Click NONE = new Click(Hit.NONE, -1, -1);
        static final Click PANEL = new Click(Hit.PANEL, -1, -1);
    }

    public static Click click(Layout layout, List<RecipeLayout.Laid> laid, double mx, double my, boolean canTransfer) {
        // Every recipe gets the same answer from this predicate.
        return click(layout, laid, mx, my, recipe -> canTransfer);
    }

    public static Click click(Layout layout, List<RecipeLayout.Laid> laid, double mx, double my, IntPredicate canTransfer) {
        // Outside the panel is NONE. Tabs, the back button, stations and page buttons are tested
        // before the body, and a point on no control yields PANEL.
        if (!layout.panel().contains(mx, my)) return Click.NONE;
        for (int i = 0; i < layout.tabs().size(); i++) {
            if (layout.tabs().get(i).contains(mx, my)) return new Click(Hit.TAB, layout.firstTab() + i, -1);
        }
        if (layout.back().contains(mx, my)) return new Click(Hit.BACK, -1, -1);
        for (int i = 0; i < layout.stations().size(); i++) {
            if (layout.stations().get(i).contains(mx, my)) return new Click(Hit.STATION, i, -1);
        }
        if (layout.pagePrev().contains(mx, my)) return new Click(Hit.PAGE_PREV, -1, -1);
        if (layout.pageNext().contains(mx, my)) return new Click(Hit.PAGE_NEXT, -1, -1);
        // Because the body is tested first, any part of a scrolled card outside the body counts as
        // PANEL, not as a slot.
        if (!layout.body().contains(mx, my)) return Click.PANEL;

        for (int i = 0; i < layout.cards().size(); i++) {
            var card = layout.cards().get(i);
            if (!card.contains(mx, my)) continue;
            int index = layout.first() + i;
            var one = laid.get(index);
            // The transfer button is tested before the view and the slots, so it wins where they
            // overlap.
            if (one.craftable() && canTransfer.test(index)
                    && new Rect(card.x() + one.transferX(), card.y() + one.transferY(), BUTTON, BUTTON).contains(mx, my)) {
                return new Click(Hit.TRANSFER, index, -1);
            }
            if (one.viewHeight() > 0 && new Rect(card.x() + 5, card.y() + 5, RecipeLayout.VIEW_WIDTH, one.viewHeight()).contains(mx, my)) {
                return new Click(Hit.VIEW, index, -1);
            }
            for (int slot = 0; slot < one.slots().size(); slot++) {
                var placed = one.slots().get(slot);
                // Output tiles are OUT pixels square and other tiles CELL, taken from Placed.size.
                if (new Rect(card.x() + placed.x(), card.y() + placed.y(), placed.size(), placed.size()).contains(mx, my)) {
                    return new Click(Hit.SLOT, index, slot);
                }
            }
        }
        return Click.PANEL;
    }

    private RecipeScreenLayout() {}
}
