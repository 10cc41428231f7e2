/*
 * Shows a depot's stored items or fluids on the client as a paged grid, and turns clicks into
 * DepotNet requests rather than moving stacks locally. Each background pass calls rebuild, which
 * filters DepotClientView.items through a parsed SearchQuery and sorts the result into shown. The
 * grid, tooltips and clicks then index shown, or DepotClientView.fluids in fluid mode, by first
 * times COLS plus the cell. The first field is the topmost visible row, and scrolling, dragging
 * and rebuild keep it within 0..maxFirst. Registration binds the screen to its menus and routes
 * VIEW packets into DepotClientView.
 */
package com.belvatix.client.depot;

import com.belvatix.client.index.IndexFluids;
import com.belvatix.client.index.IndexHovered;
import com.belvatix.depot.Depot;
import com.belvatix.depot.DepotDeskMenu;
import com.belvatix.depot.DepotNet;
import com.belvatix.depot.DepotRegistry;
import com.belvatix.depot.DraftingDeskMenu;
import com.belvatix.depot.SatchelMenu;
import com.belvatix.index.SearchQuery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.jspecify.annotations.Nullable;

/**
 * Screen for the depot desk and the satchel: the depot's stored items or fluids in a
 * searchable, sortable, scrollable grid.
 */
public class DepotDeskScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> implements IndexHovered {

    /** Background texture and geometry of a desk screen. */
    public record Layout(Identifier sheet, int width, int height, int statusX, int statusY, int statusWidth, int rows) {
    }

    /** Layout shared by the depot desk and the satchel. */
    public static final Layout DESK = new Layout(
            Identifier.fromNamespaceAndPath("belvatix", "textures/gui/depot_desk.png"),
            194, 244, 11, 130, 172, 6);

    /**
     * Cells are 18 pixels apart, so entry i of the whole list lies in row i / 9 and column i % 9.
     */
    private static final int COLS = 9;
    /** Top-left corner of the item grid. */
    private static final int GRID_X = 9, GRID_Y = 19;
    /** Scroll bar track; the thumb is 12x15. */
    private static final int BAR_X = 174, BAR_Y = 19, BAR_H = 52, THUMB_H = 15;

    /** The sort, order and fluid toggles, down the right edge: 14-sized plates at x=173. */
    private static final int BUTTON_X = 173, BUTTON = 14;
    /**
     * Each plate spans BUTTON pixels down from its offset, so the 3-pixel gaps between plates
     * report no button.
     */
    private static final int[] BUTTON_Y = {76, 93, 110};

    private static final int TEXT = 0xFF1C2230;
    /**
     * Translucent fill laid over slots whose live amount is zero or less.
     */
    private static final int DIM = 0x99202020;
    /** Status line colours: normal, hint, and no power. */
    private static final int READOUT = 0xFFC8D4E0;
    private static final int READOUT_HINT = 0xFFF0B040;
    private static final int READOUT_BAD = 0xFFFF6A5A;

    /**
     * press cycles through these in declared order and wraps from RECENT back to COUNT; sprite and
     * tooltip keys use the lowercased names.
     */
    enum Sort { COUNT, NAME, RECENT }

    private EditBox search;
    private Sort sort = Sort.COUNT;
    private boolean descending = true;
    private boolean showFluids;
    /**
     * Index of the topmost visible grid row, not of an entry.
     */
    private int first;
    /**
     * Set by a button-1 press on the scroll bar and cleared only by a button-1 release; while set,
     * every drag moves the thumb.
     */
    private boolean dragging;

    /**
     * Snapshot of what shown was last built from. builtSort starts null, so the first rebuild
     * always sees a settings change and runs.
     */
    private long builtFor = -1L;
    private long builtAt;
    private String builtSearch = "";
    private boolean builtFluids;
    private Sort builtSort;
    private boolean builtDescending;
    /**
     * Filtered and sorted item entries. Fluids are never filtered or sorted; fluid mode reads
     * DepotClientView.fluids directly.
     */
    private final List<DepotClientView.Shown> shown = new ArrayList<>();
    /**
     * Lowercased display names per item key, filled lazily by the NAME sort and never cleared, so
     * each key's name is computed once per screen.
     */
    private final Map<Depot.ItemKey, String> names = new HashMap<>();

    /**
     * Set during extractBackground for the slot under the mouse and read back through the
     * IndexHovered methods; reset every frame.
     */
    private ItemStack hovered = ItemStack.EMPTY;
    @Nullable private Fluid hoveredFluid;
    protected final Layout layout;

    public DepotDeskScreen(M menu, Inventory inventory, Component title, Layout layout) {
        super(menu, inventory, title, layout.width(), layout.height());
        this.layout = layout;
        this.inventoryLabelY = 1000; // moves the inventory label off screen
        DepotClientView.clear(); // start from an empty view
    }

    /** Clears the client view unless the player's open menu is still this one. */
    @Override
    public void removed() {
        super.removed();
        // Comparing with containerMenu keeps the view when this screen is removed while the same
        // menu stays open.
        if (minecraft == null || minecraft.player == null || minecraft.player.containerMenu != menu) {
            DepotClientView.clear();
        }
    }

    @Override
    protected void init() {
        super.init();
        // Placed relative to leftPos and topPos, so it must follow super.init; a new box is
        // created on every init call.
        search = new EditBox(font, leftPos + 86, topPos + 4, 94, 9, Component.translatable("gui.belvatix.depot.search"));
        search.setBordered(false);
        // Caps the text that rebuild hands to SearchQuery.parse.
        search.setMaxLength(64);
        search.setTextColor(0xFFFFFFFF);
        search.setHint(Component.translatable("gui.belvatix.depot.search_hint").withStyle(ChatFormatting.DARK_GRAY));
        search.setTooltip(Tooltip.create(Component.translatable("gui.belvatix.depot.search")));
        addRenderableWidget(search);
    }

    // --- the buttons ---------------------------------------------------------

    /** The painted button under the mouse: 0 sort, 1 order, 2 fluid toggle, else none. */
    private int button(double mx, double my) {
        // The column test comes first, so a mouse outside the 14-pixel strip returns -1 without
        // checking rows.
        if (mx < leftPos + BUTTON_X || mx >= leftPos + BUTTON_X + BUTTON) {
            return -1;
        }
        for (int b = 0; b < BUTTON_Y.length; b++) {
            if (my >= topPos + BUTTON_Y[b] && my < topPos + BUTTON_Y[b] + BUTTON) {
                return b;
            }
        }
        return -1;
    }

    private String buttonSprite(int b) {
        return switch (b) {
            // The current state: sort_count, sort_name or sort_recent.
            case 0 -> "sort_" + sort.name().toLowerCase(java.util.Locale.ROOT);
            case 1 -> descending ? "order_down" : "order_up";
            // Any index other than 0 and 1 takes this branch.
            default -> showFluids ? "show_fluids" : "show_items";
        };
    }

    private void press(int b) {
        switch (b) {
            // rebuild notices the change on its next call, since sort then differs from builtSort.
            case 0 -> sort = Sort.values()[(sort.ordinal() + 1) % Sort.values().length];
            case 1 -> descending = !descending;
            default -> {
                showFluids = !showFluids;
                // The two lists differ in length; rebuild would only clamp first, while resetting
                // starts the new list at its top.
                first = 0;
            }
        }
        if (minecraft != null) {
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /** Tooltip naming the button's current state and what a click switches to. */
    private List<Component> buttonTooltip(int b) {
        String what = switch (b) {
            // The state a click moves to, computed as press does. For example, with COUNT the
            // lines read sort_count and then click_for with sort_name.
            case 0 -> "sort_" + Sort.values()[(sort.ordinal() + 1) % Sort.values().length]
                    .name().toLowerCase(java.util.Locale.ROOT);
            case 1 -> descending ? "order_up" : "order_down";
            default -> showFluids ? "show_items" : "show_fluids";
        };
        return List.of(Component.translatable("gui.belvatix.depot." + buttonSprite(b)),
                Component.translatable("gui.belvatix.depot.click_for",
                        Component.translatable("gui.belvatix.depot." + what)).withStyle(ChatFormatting.GRAY));
    }

    // --- the scroller --------------------------------------------------------

    private boolean overBar(double mx, double my) {
        // The hit box is the 12-pixel track plus a one-pixel margin on every side.
        return mx >= leftPos + BAR_X - 1 && mx < leftPos + BAR_X + 13
                && my >= topPos + BAR_Y - 1 && my < topPos + BAR_Y + BAR_H + 1;
    }

    /** Scrolls so that the thumb centres on the mouse. */
    private void scrollTo(double my) {
        int max = maxFirst();
        // A max of 0 means every entry fits, so first stays where it is.
        if (max == 0) {
            return;
        }
        // The span is 52 - 15 = 37 pixels. With max 4 and the mouse at topPos + 45, along = (45 -
        // 19 - 7.5) / 37 = 0.5, which rounds to first = 2; the clamp absorbs clicks above or below
        // the track.
        double along = (my - topPos - BAR_Y - THUMB_H / 2.0) / (BAR_H - THUMB_H);
        first = Math.clamp(Math.round(along * max), 0, max);
    }

    // --- the picture ---------------------------------------------------------

    /** Refilters and resorts the shown items right away when the search or sort settings
     *  change, and when the view changes, at most every 250 ms. */
    private void rebuild() {
        String text = search.getValue();
        // A settings change forces a rebuild even inside the 250 ms window.
        boolean asked = !text.equals(builtSearch) || sort != builtSort
                || descending != builtDescending || showFluids != builtFluids;
        long now = Util.getMillis();
        // Otherwise skip while the view version is unchanged, or while under 250 ms have passed. A
        // version change 100 ms after a build is picked up by the first frame at or after 250 ms.
        if (!asked && (builtFor == DepotClientView.version() || now - builtAt < 250L)) {
            return;
        }
        builtFor = DepotClientView.version();
        builtAt = now;
        builtSearch = text;
        builtSort = sort;
        builtDescending = descending;
        builtFluids = showFluids;

        // An empty query keeps every entry. Otherwise matches calls the lambda with a prefix kind
        // and the wanted text, and the entry stays when fieldOf's text contains it.
        var query = SearchQuery.parse(text);
        shown.clear();
        for (var entry : DepotClientView.items()) {
            var stack = entry.entry().item();
            if (!query.isEmpty() && !query.matches((kind, want) -> fieldOf(stack, kind).contains(want))) {
                continue;
            }
            shown.add(entry);
        }

        Comparator<DepotClientView.Shown> order = switch (sort) {
            // Sorts by live plus away, the same total the slot shows.
            case COUNT -> Comparator.comparingLong(s -> s.entry().live() + s.entry().away());
            // The cache avoids rebuilding the hover name on every comparison.
            case NAME -> Comparator.comparing(s -> names.computeIfAbsent(new Depot.ItemKey(s.entry().item()),
                    k -> k.stack().getHoverName().getString().toLowerCase(java.util.Locale.ROOT)));
            case RECENT -> Comparator.comparingLong(DepotClientView.Shown::changed);
        };
        // List.sort is stable, so ties keep DepotClientView's order. Descending is the default, so
        // COUNT first lists the largest totals.
        shown.sort(descending ? order.reversed() : order);
        // Clamps after the list shrinks. A search narrowing 100 entries to 20 needs (20 + 8) / 9 =
        // 3 rows, fewer than the 6 visible, so maxFirst is 0 and first drops to 0.
        first = Math.clamp(first, 0, maxFirst());
    }

    /** The text a search prefix matches against: tags, id, namespace, or else the name. */
    private static String fieldOf(ItemStack stack, char kind) {
        return switch (kind) {
            // Every tag location is joined with spaces, so the wanted text can match part of any
            // tag or run across the join.
            case '#' -> String.join(" ", stack.getItem().builtInRegistryHolder().tags()
                    .map(t -> t.location().toString()).toList());
            case '@' -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
            // The full id in namespace:path form, while '@' above takes only the namespace.
            case '&' -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // Any other kind character falls back to the lowercased display name.
            default -> stack.getHoverName().getString().toLowerCase(java.util.Locale.ROOT);
        };
    }

    private int count() {
        // Status text and scrolling use this too, so in fluid mode they count all fluids,
        // unfiltered.
        return showFluids ? DepotClientView.fluids().size() : shown.size();
    }

    private int maxFirst() {
        // Rows needed, rounded up, minus visible rows. For 60 entries, (60 + 8) / 9 = 7 rows, less
        // 6, gives 1 step of scrolling.
        return Math.max(0, (count() + COLS - 1) / COLS - layout.rows());
    }

    private int at(double mx, double my) {
        // The +1 shifts each cell's edge one pixel left and up, so the border pixel before a
        // 16-pixel icon belongs to that slot. floor keeps offsets left of the grid negative:
        // leftPos + 7 gives -1, while leftPos + 8 gives column 0.
        int col = (int) Math.floor((mx - leftPos - GRID_X + 1.0) / 18.0);
        int row = (int) Math.floor((my - topPos - GRID_Y + 1.0) / 18.0);
        if (col < 0 || col >= COLS || row < 0 || row >= layout.rows()) {
            return -1;
        }
        // Positions past the end of the list return -1, so callers can index shown or fluids
        // directly.
        int i = (first + row) * COLS + col;
        return i < count() ? i : -1;
    }

    // --- the dish ------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Stretches the whole texture, UV 0 to 1, over the layout's width and height.
        graphics.blit(layout.sheet(), leftPos, topPos, leftPos + layout.width(), topPos + layout.height(), 0f, 1f, 0f, 1f);

        // Runs once per frame, before the grid reads shown and first.
        rebuild();
        hovered = ItemStack.EMPTY;
        hoveredFluid = null;
        int over = at(mouseX, mouseY);

        // Walks only the visible cells and stops at the first index past the list.
        for (int slot = 0; slot < COLS * layout.rows(); slot++) {
            int i = first * COLS + slot;
            if (i >= count()) {
                break;
            }
            int x = leftPos + GRID_X + (slot % COLS) * 18;
            int y = topPos + GRID_Y + (slot / COLS) * 18;

            long live, away;
            Fluid fluid;
            ItemStack icon = ItemStack.EMPTY;
            if (showFluids) {
                var entry = DepotClientView.fluids().get(i);
                fluid = entry.fluid();
                live = entry.live();
                away = entry.away();
                if (fluid != Fluids.EMPTY) {
                    IndexFluids.draw(graphics, fluid, x, y);
                }
            } else {
                var entry = shown.get(i).entry();
                icon = entry.item();
                live = entry.live();
                away = entry.away();
                graphics.item(icon, x, y);
            }

            // This covers entries that are only counted as away.
            if (live <= 0) {
                // nothing present right now: dim the slot
                graphics.fill(x, y, x + 16, y + 16, DIM);
            }

            // The amount at half scale in the slot's bottom-right corner.
            String amount = showFluids ? shortCount(live + away) + "L" : shortCount(live + away);
            // Translating to the slot's right edge and drawing at -width makes the text end at x +
            // 17 whatever its length; the 0.5 scale halves its size.
            graphics.pose().pushMatrix();
            graphics.pose().translate(x + 17, y + 12);
            graphics.pose().scale(0.5F, 0.5F);
            graphics.text(font, amount, -font.width(amount), 0, 0xFFFFFFFF, true);
            graphics.pose().popMatrix();
            // The highlight is drawn after the amount, so it covers the amount too.
            if (i == over) {
                graphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
                if (!showFluids) {
                    hovered = icon;
                } else {
                    // icon stays empty in fluid mode, so the fluid is read again from the list.
                    hoveredFluid = DepotClientView.fluids().get(i).fluid();
                }
            }
        }

        // The scroll thumb, greyed out when there is nothing to scroll.
        int thumb = maxFirst() == 0 ? 0 : (BAR_H - THUMB_H) * first / maxFirst();
        // The thumb offset above is linear: with maxFirst 4 and first 2, (52 - 15) * 2 / 4 = 18
        // pixels down, using integer division.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                sprite(maxFirst() == 0 ? "scroll_off" : "scroll"),
                leftPos + BAR_X, topPos + BAR_Y + thumb, 12, THUMB_H);

        // The toggle buttons, highlighted under the mouse.
        int pointed = button(mouseX, mouseY);
        // Only the pointed plate gets the _hover variant; -1 matches none.
        for (int b = 0; b < BUTTON_Y.length; b++) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    sprite(buttonSprite(b) + (b == pointed ? "_hover" : "")),
                    leftPos + BUTTON_X, topPos + BUTTON_Y[b], BUTTON, BUTTON);
        }
    }

    /** Sprite identifiers cached by name. */
    private static final java.util.Map<String, Identifier> SPRITES = new java.util.HashMap<>();
    /**
     * A static map shared by all screens; each name's identifier is built once.
     */
    private static Identifier sprite(String name) {
        return SPRITES.computeIfAbsent(name, n ->
                Identifier.fromNamespaceAndPath("belvatix", "depot/" + n));
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Labels are drawn relative to the screen corner, so the status position uses the layout
        // offsets without leftPos or topPos.
        graphics.text(font, title, 8, 4, TEXT, false);
        // Status at 0.75 scale, at most two lines: warning ink without power, hint ink
        // when a chunk loader is suggested.
        int color = !DepotClientView.has(1) ? READOUT_BAD
                : DepotClientView.has(4) ? READOUT_HINT : READOUT;
        // The colour follows the same checks as status, so the ink always matches the message
        // shown.
        graphics.pose().pushMatrix();
        graphics.pose().translate(layout.statusX(), layout.statusY());
        graphics.pose().scale(0.75F, 0.75F);
        var lines = statusLines();
        // Only the first two lines are drawn; the status tooltip shows the rest.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            graphics.text(font, lines.get(i), 0, i * 9, color, false);
        }
        graphics.pose().popMatrix();
    }

    /** The status text: no power, the chunk-loader hint, or the channel and entry count. */
    private Component status() {
        // Precedence: missing flag 1 wins over flag 4, which wins over the channel readout.
        if (!DepotClientView.has(1)) {
            return Component.translatable("gui.belvatix.depot.no_power");
        }
        if (DepotClientView.has(4)) {
            return Component.translatable("gui.belvatix.depot.hint_chunk_loader");
        }
        // The count is count(), the number of filtered items or of all fluids.
        return Component.translatable("gui.belvatix.depot.channel", DepotClientView.channel(), count());
    }

    /** The status wrapped to the status width at 0.75 scale. */
    private java.util.List<net.minecraft.util.FormattedCharSequence> statusLines() {
        // Text is drawn at 0.75 scale, so the width is scaled by 4/3: statusWidth 172 gives 229
        // unscaled pixels, about 172 on screen.
        return font.split(status(), layout.statusWidth() * 4 / 3);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int i = at(mouseX, mouseY);
        // Slot tooltips are suppressed while a stack is carried.
        if (i >= 0 && menu.getCarried().isEmpty()) {
            var lines = new java.util.ArrayList<Component>();
            long live, away;
            if (showFluids) {
                var entry = DepotClientView.fluids().get(i);
                // The empty fluid gets a blank name line.
                lines.add(entry.fluid() == Fluids.EMPTY
                        ? Component.empty() : entry.fluid().getFluidType().getDescription());
                live = entry.live();
                away = entry.away();
                lines.add(Component.translatable("gui.belvatix.depot.fluid_amount",
                        String.format("%,d", live + away)).withStyle(ChatFormatting.GRAY));
            } else {
                var entry = shown.get(i).entry();
                // The item's usual tooltip lines come first, followed by the total.
                lines.addAll(Screen.getTooltipFromItem(minecraft, entry.item()));
                live = entry.live();
                away = entry.away();
                lines.add(Component.translatable("gui.belvatix.depot.count",
                        String.format("%,d", live + away)).withStyle(ChatFormatting.GRAY));
            }
            // The away line is only added when part of the total is away.
            if (away > 0) {
                lines.add(Component.translatable("gui.belvatix.depot.away",
                        String.format("%,d", away)).withStyle(ChatFormatting.DARK_GRAY));
            }
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        } else if (button(mouseX, mouseY) >= 0) {
            graphics.setComponentTooltipForNextFrame(font, buttonTooltip(button(mouseX, mouseY)), mouseX, mouseY);
        } else if (overStatus(mouseX, mouseY)) {
            // The full status when it overflows two lines, then the channel hint.
            List<net.minecraft.util.FormattedCharSequence> tip = new java.util.ArrayList<>();
            // The full status is repeated only when the drawn version was cut off.
            if (statusLines().size() > 2) {
                tip.addAll(font.split(status(), 200));
            }
            tip.addAll(font.split(Component.translatable("gui.belvatix.depot.channel_hint"), 200));
            graphics.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    private boolean overStatus(double mx, double my) {
        // Fourteen pixels tall from one above statusY, roughly two 0.75-scale lines.
        return mx >= leftPos + layout.statusX() && mx < leftPos + layout.statusX() + layout.statusWidth()
                && my >= topPos + layout.statusY() - 1 && my < topPos + layout.statusY() + 14;
    }

    /** A compact count for a slot, e.g. 999, 6.0k, 12k, 1.2M. */
    static String shortCount(long n) {
        // Worked values: 999 gives "999", 6000 gives "6.0k", 12345 gives "12k" and 1200000 gives
        // "1.2M". Values below 1000, negatives included, print unchanged.
        if (n < 1_000) {
            return Long.toString(n);
        }
        if (n < 1_000_000) {
            return scaled(n, 1_000, "k");
        }
        if (n < 1_000_000_000) {
            return scaled(n, 1_000_000, "M");
        }
        return scaled(n, 1_000_000_000, "G");
    }

    /** One rounded decimal below ten units (shown as "10" once it rounds up to ten),
     *  whole units above. */
    private static String scaled(long n, long unit, String suffix) {
        if (n < 10 * unit) {
            // Rounds to the nearest tenth: 1250 gives (12500 + 500) / 1000 = 13, printed "1.3k";
            // 9960 gives 100 tenths, printed "10k".
            long tenths = (n * 10 + unit / 2) / unit;
            if (tenths < 100) {
                return (tenths / 10) + "." + (tenths % 10) + suffix;
            }
            return "10" + suffix;
        }
        // Whole units are truncated, so 12999 gives "12k".
        return (n / unit) + suffix;
    }

    // --- hands -------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int i = at(event.x(), event.y());
        // The host numbers mouse buttons 1 left, 2 middle, 3 right.
        int button = event.button();
        boolean shift = minecraft != null && minecraft.hasShiftDown();
        // Plates and bar lie right of the grid, so they are checked before the grid and status
        // handling.
        if (button == 1 && button(event.x(), event.y()) >= 0) {
            press(button(event.x(), event.y()));
            return true;
        }
        if (button == 1 && overBar(event.x(), event.y())) {
            dragging = true;
            scrollTo(event.y());
            return true;
        }
        // Only clicks outside the grid rectangle land here. An empty cell inside the grid does
        // not, and still reaches the store or take branch below.
        if (i < 0 && !insideGrid(event.x(), event.y())) {
            // On the status line: control-click sends a forget request, other clicks step
            // the channel (shift for ten, right click backwards).
            if (overStatus(event.x(), event.y()) && minecraft != null && minecraft.hasControlDown()) {
                DepotNet.FORGET.sendToServer(new DepotNet.Store(false));
                return true;
            }
            if (overStatus(event.x(), event.y())) {
                // Shift with button 3 gives a step of -10.
                int step = (shift ? 10 : 1) * (button == 3 ? -1 : 1);
                DepotNet.SET_CHANNEL.sendToServer(new DepotNet.SetChannel(
                        Math.floorMod(DepotClientView.channel() + step, 1000)));
                return true;
            }
            // Outside the grid: the usual container handling.
            return super.mouseClicked(event, doubleClick);
        }
        // Any click inside the grid with a stack carried sends STORE, flagged when the button is
        // 3.
        if (!menu.getCarried().isEmpty()) {
            // The carried stack goes into the depot.
            DepotNet.STORE.sendToServer(new DepotNet.Store(button == 3));
        } else if (i >= 0 && !showFluids) {
            var item = shown.get(i).entry().item();
            // Shift sends 3 whatever the button; otherwise button 3 sends 1, button 2 sends 2 and
            // anything else 0.
            int mode = shift ? 3
                    : button == 3 ? 1 : button == 2 ? 2 : 0;
            DepotNet.TAKE.sendToServer(new DepotNet.Take(item, mode));
        }
        // Grid clicks are always consumed, including empty cells and fluid slots.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            scrollTo(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releases of other buttons fall through and leave the drag running.
        if (dragging && event.button() == 1) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private boolean insideGrid(double mx, double my) {
        // A 162-pixel-wide rectangle of rows * 18 pixels, starting one pixel before the grid
        // origin like the cells in at.
        return mx >= leftPos + GRID_X - 1 && mx < leftPos + GRID_X - 1 + COLS * 18
                && my >= topPos + GRID_Y - 1 && my < topPos + GRID_Y - 1 + layout.rows() * 18;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!insideGrid(x, y) && !overBar(x, y)) {
            return super.mouseScrolled(x, y, scrollX, scrollY);
        }
        // Moves one row per event whatever the magnitude, since only the sign of scrollY is used.
        first = Math.clamp(first - (int) Math.signum(scrollY), 0, maxFirst());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the box is focused, every key but 41 goes to it and is consumed, so container key
        // handling does not see it.
        if (search.isFocused() && event.key() != 41) {
            search.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public ItemStack indexHovered() {
        // Holds the slot found during the last background pass.
        return hovered;
    }

    @Override
    public @Nullable Fluid indexHoveredFluid() {
        return hoveredFluid;
    }

    // --- binding -----------------------------------------------------------------

    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        static void onRegisterScreens(RegisterMenuScreensEvent event) {
            // The desk and satchel menus share the DESK layout; the drafting menu gets its own
            // screen class.
            event.register(DepotRegistry.DESK_MENU.get(),
                    (DepotDeskMenu menu, Inventory inventory, Component title) ->
                            new DepotDeskScreen<>(menu, inventory, title, DESK));
            event.register(DepotRegistry.DRAFTING_MENU.get(),
                    (DraftingDeskMenu menu, Inventory inventory, Component title) ->
                            new DraftingDeskScreen(menu, inventory, title));
            event.register(DepotRegistry.SATCHEL_MENU.get(),
                    (SatchelMenu menu, Inventory inventory, Component title) ->
                            new DepotDeskScreen<>(menu, inventory, title, DESK));
            // The VIEW handler is hooked up here, during screen registration, so DepotClientView
            // receives updates on the client.
            DepotNet.VIEW.onClient(DepotClientView::accept);
        }

        private Registration() {
        }
    }
}
