/*
 * Shows a searchable list of the options reachable from a parent options screen and opens the
 * chosen one. init gathers every result once into all, builds the query box and back button, and
 * calls filter. filter re-ranks all against query into shown and clamps scroll. Typing, scrolling
 * and resizing all go through that same scroll clamp. Rendering draws the rows from scroll onward
 * and highlights the matched text. A click or Enter passes a result to open, and closing returns
 * to the parent screen.
 */
package com.belvatix.client.lib;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class OptionsSearchScreen extends Screen {

    /**
     * Height of one result row in pixels. Each row holds a name line and a location line below it.
     */
    private static final int ROW = 24;
    private static final int TOP = 50;

    /**
     * Colours are ARGB. MARK and HOVER are semi-transparent so the text drawn over them stays
     * readable.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA0A0A0;
    private static final int MARK = 0x70FFD27A;
    private static final int HOVER = 0x30FFFFFF;

    private final OptionsScreen parent;
    private String query;
    private List<OptionsSearch.Result> all = List.of();
    private List<OptionsSearch.Result> shown = List.of();
    private int scroll;
    private @Nullable EditBox box;

    public OptionsSearchScreen(OptionsScreen parent, String query) {
        super(Component.translatable("gui.belvatix.options_search.title"));
        this.parent = parent;
        this.query = query;
    }

    /**
     * Keeps a 10 pixel margin on narrow windows and caps the width at 400. For example, width 300
     * gives 280, and width 500 gives 400 with left() at 50.
     */
    private int panelWidth() {
        return Math.min(this.width - 20, 400);
    }

    private int left() {
        return (this.width - panelWidth()) / 2;
    }

    /**
     * Reserves 34 pixels at the bottom for the back button, never going below one row. For
     * example, height 240 gives (240 - 34 - 50) / 24 = 6 rows.
     */
    private int visibleRows() {
        return Math.max(1, (this.height - 34 - TOP) / ROW);
    }

    @Override
    protected void init() {
        this.all = OptionsSearch.results(this.parent);

        // The previous box is passed in when init runs again, such as on a resize. The value is
        // then reset from query on the next lines.
        this.box = new EditBox(this.font, this.width / 2 - 120, 22, 240, 16, this.box,
            Component.translatable("gui.belvatix.options_search.hint"));
        this.box.setHint(Component.translatable("gui.belvatix.options_search.hint"));
        this.box.setMaxLength(128);
        this.box.setValue(this.query);
        // The responder is attached after setValue, so the initial value does not trigger it. The
        // equality check skips re-ranking and scroll resets when the text has not changed.
        this.box.setResponder(text -> {
            if (text.equals(this.query)) {
                return;
            }
            this.query = text;
            this.scroll = 0;
            filter();
        });
        this.addRenderableWidget(this.box);
        this.setInitialFocus(this.box);

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, b -> this.onClose())
            .bounds(this.width / 2 - 100, this.height - 26, 200, 20).build());

        // Needed because the responder is not called for the initial value, so shown would
        // otherwise stay empty.
        filter();
    }

    private void filter() {
        this.shown = SettingsSearch.rank(this.all, r -> new SettingsSearch.Doc(r.name(), r.where(), "", r.description()), this.query);
        // Clamps scroll to the range 0 to size - visibleRows. With 4 results and 6 rows this gives
        // max(0, min(scroll, -2)) = 0.
        this.scroll = Math.max(0, Math.min(this.scroll, this.shown.size() - visibleRows()));
    }

    /**
     * The target is recorded before the result's screen is built. If open returns null, the
     * current screen stays up.
     */
    private void open(OptionsSearch.Result result) {
        OptionsSearch.pointAtNext(result.option(), result.name());
        Screen next = result.open().apply(this);
        if (next != null) {
            this.minecraft.gui.setScreen(next);
        }
    }

    /**
     * Maps a point to an index in shown, or -1. For example, mouseY 100 is row (100 - 50) / 24 =
     * 2, which with scroll 3 gives index 5 if shown has more than 5 entries.
     */
    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < left() || mouseX >= left() + panelWidth() || mouseY < TOP) {
            return -1;
        }
        int i = (int) ((mouseY - TOP) / ROW);
        return i < visibleRows() && this.scroll + i < this.shown.size() ? this.scroll + i : -1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(this.font, this.title, this.width / 2, 8, TEXT);

        // With no terms, only a prompt is drawn. Rows, hover and the range label are suppressed
        // even if shown is not empty.
        List<String> terms = SettingsSearch.terms(this.query);
        int left = left();
        if (terms.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("gui.belvatix.options_search.type"), this.width / 2, TOP + 6, DIM);
        } else if (this.shown.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("gui.belvatix.options_search.nothing"), this.width / 2, TOP + 6, DIM);
        } else {
            String count = Component.translatable("gui.belvatix.settings.matches", this.shown.size()).getString();
            graphics.text(this.font, count, left, TOP - 10, DIM, false);
        }

        int hovered = terms.isEmpty() ? -1 : rowAt(mouseX, mouseY);
        for (int i = 0; !terms.isEmpty() && i < visibleRows() && this.scroll + i < this.shown.size(); i++) {
            OptionsSearch.Result result = this.shown.get(this.scroll + i);
            int y = TOP + i * ROW;
            if (this.scroll + i == hovered) {
                graphics.fill(left - 2, y, left + panelWidth() + 2, y + ROW - 1, HOVER);
            }
            String name = this.font.plainSubstrByWidth(result.name(), panelWidth() - 4);
            // The highlight is filled before the text is drawn, so the text stays on top. The
            // strings are cut to the panel width first, so the spans match what is visible.
            mark(graphics, name, terms, left + 2, y + 3);
            graphics.text(this.font, name, left + 2, y + 3, TEXT, true);
            String where = this.font.plainSubstrByWidth(result.where(), panelWidth() - 4);
            mark(graphics, where, terms, left + 2, y + 13);
            graphics.text(this.font, where, left + 2, y + 13, DIM, false);
        }
        if (!terms.isEmpty() && this.shown.size() > visibleRows()) {
            // For example, scroll 6, 6 rows and 20 results gives "7-12 / 20", right-aligned above
            // the list.
            String where = (this.scroll + 1) + "-" + Math.min(this.shown.size(), this.scroll + visibleRows()) + " / " + this.shown.size();
            graphics.text(this.font, where, left + panelWidth() - this.font.width(where), TOP - 10, DIM, false);
        }

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void mark(GuiGraphicsExtractor graphics, String text, List<String> terms, int x, int y) {
        for (int[] span : SettingsSearch.spans(text, terms)) {
            int from = x + this.font.width(text.substring(0, span[0]));
            // Only the span end is clamped to the text length before measuring. The box is widened
            // one pixel to the left and top.
            int to = x + this.font.width(text.substring(0, Math.min(span[1], text.length())));
            graphics.fill(from - 1, y - 1, to, y + 9, MARK);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the box and the back button get the click first, and rows are tested
        // only if they ignore it.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        int row = SettingsSearch.terms(this.query).isEmpty() ? -1 : rowAt(event.x(), event.y());
        // Only button 1 opens a row.
        if (row >= 0 && event.button() == 1) {
            open(this.shown.get(row));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves two rows, and the sign of scrollY sets the direction. The event
        // is always consumed.
        this.scroll -= (int) Math.signum(scrollY) * 2;
        this.scroll = Math.max(0, Math.min(this.scroll, this.shown.size() - visibleRows()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.box != null) {
            // Escape first clears a non-empty query. Only an empty box lets Escape fall through to
            // the default handling.
            if (event.isEscape() && !this.box.getValue().isEmpty()) {
                this.box.setValue("");
                this.setFocused(this.box);
                return true;
            }
            if (event.key() == 9/*F*/ && event.hasControlDownWithQuirk()) {
                this.setFocused(this.box);
                this.box.moveCursorToEnd(false);
                return true;
            }
            // Enter and keypad Enter open the top-ranked result only while the box has focus and the
            // query has terms.
            if ((event.key() == 40 || event.key() == 88/*keypad Enter*/)
                && this.getFocused() == this.box && !this.shown.isEmpty() && !SettingsSearch.terms(this.query).isEmpty()) {
                open(this.shown.get(0));
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
