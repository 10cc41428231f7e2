/*
 * Shows the player's advancement trees inside a Codex page by reusing vanilla AdvancementTab and
 * AdvancementWidget objects, drawn into a rectangle the caller sets with layout. open registers
 * this object as the listener of the connection's ClientAdvancements. Each onAdvancementsUpdated
 * call then rebuilds one Tree per root that gets a tab, fills it with task widgets and their
 * progress, and carries scroll positions over from the earlier Tree with the same root. tick finds
 * the hovered widget and eases the dimming, draw paints the heading, the view and the tab strip,
 * and the mouse methods page the strip, request tabs and pan the selected tree. close unregisters
 * the listener and sends the closed-screen packet to the server.
 */
package com.belvatix.client.guide;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSeenAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The advancements page of the Codex: vanilla's advancement tabs and widgets, drawn inside the Codex's own frame,
 * with a strip of tab squares above the view and a pannable view of the selected tree.
 *
 * <p>It borrows the connection's {@link ClientAdvancements} as its listener while open. Each tree keeps its own
 * scroll position across updates while the page is open. */
final class CodexAdvancements implements ClientAdvancements.Listener {
    /**
     * Colours in ARGB, the form graphics.fill and graphics.text take; FADED inks an arrow that
     * cannot move the strip any further.
     */
    private static final int INK = 0xFF2B2118;
    private static final int TITLE_INK = 0xFF5A2016;

    private static final int FADED = 0xFF8A7A60;
    private static final int SEPIA = 0x405A3A1A;
    /**
     * Size of one tab square; TAB_STEP adds a two-pixel gap, so slot n starts 22n pixels after
     * slot 0.
     */
    private static final int TAB_W = 20;
    private static final int TAB_H = 18;
    private static final int TAB_STEP = TAB_W + 2;

    /**
     * Width of each paging arrow at the two ends of the strip; its hit area spans the full tab
     * height.
     */
    private static final int ARROW = 12;

    /**
     * One advancement tree: the vanilla tab that owns its widgets, the root it is keyed by, what
     * its strip square shows, and the bounding box and scroll of its widgets. Scroll is added to
     * widget positions when drawing, so a larger scroll moves the tree right or down.
     */
    private static final class Tree {
        final AdvancementTab tab;
        final AdvancementHolder root;
        final ItemStack icon;
        final Component title;
        final Identifier background;
        final List<AdvancementWidget> widgets = new ArrayList<>();
        /**
         * The bounds start inverted so that the first added widget sets all four; add only ever
         * widens them.
         */
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        double scrollX;
        double scrollY;
        /**
         * False until drawTree first centres this tree; after that, only panning changes the
         * scroll.
         */
        boolean centred;

        Tree(AdvancementTab tab, AdvancementHolder root, DisplayInfo display) {
            this.tab = tab;
            this.root = root;
            this.icon = display.icon().create();
            this.title = display.title();
            // Trees without a background of their own get the stone texture tiled behind them.
            this.background = display.background()
                    .map(ClientAsset.Texture::texturePath)
                    .orElse(Identifier.withDefaultNamespace("textures/gui/advancements/backgrounds/stone.png"));
        }

        /**
         * A null widget, from a tab that has no widget for the holder, is ignored and leaves the
         * bounds alone.
         */
        void add(@Nullable AdvancementWidget widget) {
            if (widget == null) {
                return;
            }
            this.widgets.add(widget);
            this.minX = Math.min(this.minX, widget.getX());
            // The right and bottom bounds add a fixed width and height to each widget's corner, so
            // maxX - minX is the span the view must show.
            this.maxX = Math.max(this.maxX, widget.getX() + 28);
            this.minY = Math.min(this.minY, widget.getY());
            this.maxY = Math.max(this.maxY, widget.getY() + 27);
        }

        /**
         * Carries scroll and the centred flag over from the Tree this one replaces, so a rebuild
         * neither re-centres nor jumps a tree the player has panned.
         */
        void copyView(@Nullable Tree old) {
            if (old == null) {
                return;
            }
            this.scrollX = old.scrollX;
            this.scrollY = old.scrollY;
            this.centred = old.centred;
        }
    }

    /**
     * Trees in the order their tabs were created; the strip, paging and firstTab all index this
     * list.
     */
    private final List<Tree> trees = new ArrayList<>();
    private @Nullable Tree selected;
    private @Nullable ClientAdvancements advancements;
    /**
     * Used only as the owner passed to AdvancementTab.create; this class never displays it.
     */
    private @Nullable AdvancementsScreen host;
    private @Nullable AdvancementWidget hovered;
    /**
     * Dimming level of the view, from 0 up to 0.3 while hovering; draw turns it into the alpha of
     * a black fill.
     */
    private float fade;
    /**
     * Set by a right-button press in the view; cleared on any release and on close. Drags pan only
     * while it is set.
     */
    private boolean dragging;
    /**
     * Index into trees of the leftmost visible tab square.
     */
    private int firstTab;

    /**
     * The view rectangle in screen coordinates, plus the top of the tab row, all set by layout;
     * every draw and hit test reads them, so layout must run before draw or input.
     */
    private int vx;
    private int vy;
    private int vw;
    private int vh;
    private int stripY;

    void layout(int x, int y, int w, int h, int strip) {
        this.vx = x;
        this.vy = y;
        this.vw = w;
        this.vh = h;
        this.stripY = strip;
    }

    boolean isOpen() {
        return this.advancements != null;
    }

    /**
     * Does nothing when already open or when there is no connection, so isOpen stays false outside
     * a world.
     */
    void open() {
        if (this.advancements != null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) {
            return;
        }
        this.advancements = connection.getAdvancements();
        // Both host and advancements are set before setListener, because onAdvancementsUpdated
        // returns early while either is null.
        this.host = new AdvancementsScreen(this.advancements);
        this.advancements.setListener(this);
        // After a reopen that kept trees but has no selection, the first tab is requested through
        // ClientAdvancements rather than assigned here.
        if (this.selected == null && !this.trees.isEmpty()) {
            this.advancements.setSelectedTab(this.trees.getFirst().root, true);
        }
    }

    void close() {
        if (this.advancements == null) {
            return;
        }
        // trees, selected and firstTab are kept, so the next open's rebuild can copy each tree's
        // scroll from them.
        this.advancements.setListener(null);
        this.advancements = null;
        this.dragging = false;
        this.hovered = null;
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.send(ServerboundSeenAdvancementsPacket.closedScreen());
        }
    }

    @Override public void onAdvancementsUpdated() {
        if (this.advancements == null || this.host == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // A snapshot of the previous trees, read by copyView below after the list is cleared.
        List<Tree> old = List.copyOf(this.trees);
        AdvancementHolder wasSelected = this.selected == null ? null : this.selected.root;
        this.trees.clear();
        this.selected = null;

        AdvancementTree tree = this.advancements.tree();
        for (AdvancementNode root : tree.roots()) {
            // The tab index is the number of trees built so far, so roots that get no tab leave no
            // gap in the indexes.
            AdvancementTab tab = AdvancementTab.create(mc, this.host, this.trees.size(), root);
            if (tab == null) {
                continue; // roots without a tab are skipped
            }
            // Expects every root that got a tab to carry a display; otherwise orElseThrow throws
            // NoSuchElementException.
            Tree t = new Tree(tab, root.holder(), root.advancement().display().orElseThrow());
            t.add(tab.getWidget(root.holder()));
            t.copyView(old.stream().filter(o -> o.root.equals(t.root)).findFirst().orElse(null));
            this.trees.add(t);
        }
        // Tasks are added only once all roots have trees, since each task goes to the tree of its
        // root; tasks whose root got no tab are dropped.
        for (AdvancementNode task : tree.tasks()) {
            Tree t = treeOf(task);
            if (t == null) {
                continue;
            }
            t.tab.addAdvancement(task);
            t.add(t.tab.getWidget(task.holder()));
        }
        // Progress is applied last, once every widget exists; entries for holders missing from the
        // tree, or under a root without a tab, are skipped.
        for (Map.Entry<AdvancementHolder, AdvancementProgress> e : this.advancements.progress().entrySet()) {
            AdvancementNode node = tree.get(e.getKey());
            Tree t = node == null ? null : treeOf(node);
            AdvancementWidget widget = t == null ? null : t.tab.getWidget(e.getKey());
            if (widget != null) {
                widget.setProgress(e.getValue());
            }
        }
        // The previous selection is found again by root, not by index, so trees added or removed
        // before it do not move it.
        if (wasSelected != null) {
            this.selected = byRoot(wasSelected);
        }
        // With no earlier selection, or one whose root is gone, the first tree is selected
        // directly and also reported to ClientAdvancements.
        if (this.selected == null && !this.trees.isEmpty()) {
            this.selected = this.trees.getFirst();
            this.advancements.setSelectedTab(this.selected.root, true);
        }
    }

    /**
     * firstTab is left as is; drawStrip brings it back in range against the new list on the next
     * frame.
     */
    @Override public void onAdvancementsCleared() {
        this.trees.clear();
        this.selected = null;
        this.hovered = null;
    }

    @Override public void onSelectedTabChanged(@Nullable AdvancementHolder tab) {
        Tree t = tab == null ? null : byRoot(tab);
        // While trees exist, a null or unknown tab leaves the current selection alone; with no
        // trees, the selection becomes null.
        if (t != null || this.trees.isEmpty()) {
            this.selected = t;
        }
        this.hovered = null;
    }

    private @Nullable Tree treeOf(AdvancementNode node) {
        return byRoot(node.root().holder());
    }

    /**
     * Linear search by root equality; returns null when no tree has that root.
     */
    private @Nullable Tree byRoot(AdvancementHolder root) {
        for (Tree t : this.trees) {
            if (t.root.equals(root)) {
                return t;
            }
        }
        return null;
    }

    void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Mouse position in GUI-scaled pixels, the same space as the view rectangle.
        int mx = (int) mc.mouseHandler.getScaledXPos(mc.getWindow());
        int my = (int) mc.mouseHandler.getScaledYPos(mc.getWindow());
        AdvancementWidget found = null;
        if (this.selected != null && inView(mx, my)) {
            int sx = Mth.floor(this.selected.scrollX);
            int sy = Mth.floor(this.selected.scrollY);
            for (AdvancementWidget w : this.selected.widgets) {
                // Widgets are hit-tested in view-local coordinates with the same floored scroll
                // drawTree uses; the first match in list order wins.
                if (w.isMouseOver(sx, sy, mx - this.vx, my - this.vy)) {
                    found = w;
                    break;
                }
            }
        }
        // Ease the dimming in while hovering and out when not.
        if (found != null) {
            this.hovered = found;
            // Rising 0.06 per tick, the dimming reaches its 0.3 cap in five ticks.
            this.fade = Mth.clamp(this.fade + 0.06f, 0.0f, 0.3f);
        } else {
            this.hovered = null;
            // Falling 0.12 per tick, it goes from 0.3 to 0 in three ticks (0.18, 0.06, 0), while
            // the hovered widget is dropped at once.
            this.fade = Mth.clamp(this.fade - 0.12f, 0.0f, 1.0f);
        }
    }

    void draw(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, int headerY, int headerRight) {
        Component heading = this.selected == null
                ? Component.translatable("gui.belvatix.advancements.title")
                : Component.translatable("gui.belvatix.advancements.title_of", this.selected.title);
        graphics.text(font, heading, this.vx, headerY, TITLE_INK, false);

        if (this.selected != null) {
            // Example: 10 widgets, 3 of them hidden with 1 earned, and 4 visible ones earned, give
            // shown 8 and done 5.
            int done = 0;
            int shown = 0;
            for (AdvancementWidget w : this.selected.widgets) {
                // While closed, advancements is null, so every widget counts as not done and every
                // hidden one is skipped.
                AdvancementProgress p = this.advancements == null ? null
                        : this.advancements.progress().get(w.getAdvancement());
                boolean isDone = p != null && p.isDone();
                // Hidden advancements are counted only once earned.
                if (w.getDisplay().hidden() && !isDone) {
                    continue;
                }
                shown++;
                if (isDone) {
                    done++;
                }
            }
            Component count = Component.translatable("gui.belvatix.advancements.count", done, shown);
            // Right-aligned, so the text ends at headerRight.
            graphics.text(font, count, headerRight - font.width(count), headerY, INK, false);
        }

        // Two nested fills leave a two-pixel frame round the view, an INK outer pixel and a brown
        // inner one, once the view paints over the middle.
        graphics.fill(this.vx - 2, this.vy - 2, this.vx + this.vw + 2, this.vy + this.vh + 2, INK);
        graphics.fill(this.vx - 1, this.vy - 1, this.vx + this.vw + 1, this.vy + this.vh + 1, 0xFF6A4020);

        // With nothing selected, the view shows the vanilla empty-advancements labels on black.
        if (this.selected == null) {
            graphics.fill(this.vx, this.vy, this.vx + this.vw, this.vy + this.vh, 0xFF000000);
            int mx = this.vx + this.vw / 2;
            int my = this.vy + this.vh / 2 - 4;
            graphics.centeredText(font, Component.translatable("advancements.empty"), mx, my, 0xFFFFFFFF);
            graphics.centeredText(font, Component.translatable("advancements.sad_label"),
                    mx, this.vy + this.vh - 12, 0xFFFFFFFF);
        } else {
            drawTree(graphics, this.selected);
        }

        drawStrip(graphics, font, mouseX, mouseY);

        if (this.dragging && this.selected != null) {
            // An axis counts only when its span exceeds the view, matching pan, which never moves
            // an axis whose span fits; with neither, no cursor is requested.
            boolean h = this.selected.maxX - this.selected.minX > this.vw;
            boolean v = this.selected.maxY - this.selected.minY > this.vh;
            if (h && v) {
                graphics.requestCursor(CursorTypes.RESIZE_ALL);
            } else if (h) {
                graphics.requestCursor(CursorTypes.RESIZE_EW);
            } else if (v) {
                graphics.requestCursor(CursorTypes.RESIZE_NS);
            }
        }

        // The dimming and the hover popup go last, on a stratum above everything else.
        if (this.selected != null) {
            int sx = Mth.floor(this.selected.scrollX);
            int sy = Mth.floor(this.selected.scrollY);
            graphics.nextStratum();
            graphics.pose().pushMatrix();
            graphics.pose().translate(this.vx, this.vy);
            // The fade becomes the alpha byte of a black fill: at the 0.3 cap, 0.3 × 255 = 76.5,
            // which floors to 76.
            graphics.fill(0, 0, this.vw, this.vh, Mth.floor(this.fade * 255.0f) << 24);
            if (this.hovered != null) {
                this.hovered.extractHover(graphics, sx, sy, this.fade, this.vx, this.vy, graphics.guiWidth());
            }
            graphics.pose().popMatrix();
        }
    }

    private void drawTree(GuiGraphicsExtractor graphics, Tree t) {
        if (!t.centred) {
            // Centring runs once per tree, at its first draw, with the current view size; copyView
            // keeps the flag across rebuilds.
            t.scrollX = CodexAdvancementsSettings.centre(t.minX, t.maxX, this.vw);
            t.scrollY = CodexAdvancementsSettings.centre(t.minY, t.maxY, this.vh);
            t.centred = true;
        }
        int sx = Mth.floor(t.scrollX);
        int sy = Mth.floor(t.scrollY);
        // The scissor clips both the overhanging background tiles and any widgets scrolled outside
        // the view.
        graphics.enableScissor(this.vx, this.vy, this.vx + this.vw, this.vy + this.vh);
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.vx, this.vy);
        // Java's remainder keeps the sign of the scroll, so the offsets fall in -15..15. Starting
        // one tile before and ending one tile past the view covers the gap on either side; with vw
        // = 160, columns run from -1 to 11, thirteen tiles.
        int ox = sx % 16;
        int oy = sy % 16;
        for (int x = -1; x <= this.vw / 16 + 1; x++) {
            for (int y = -1; y <= this.vh / 16 + 1; y++) {
                graphics.blit(RenderPipelines.GUI_TEXTURED, t.background,
                        ox + 16 * x, oy + 16 * y, 0.0f, 0.0f, 16, 16, 16, 16);
            }
        }
        graphics.fill(0, 0, this.vw, this.vh, SEPIA);
        // Null when the tab has no widget for its root; the background is still drawn in that
        // case.
        AdvancementWidget root = t.tab.getWidget(t.root);
        if (root != null) {
            // The root widget draws the whole tree: connection outlines, connection lines, then the widgets.
            root.extractConnectivity(graphics, sx, sy, true);
            root.extractConnectivity(graphics, sx, sy, false);
            root.extractRenderState(graphics, sx, sy);
        }
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    // The strip

    /** How many tab squares are shown: all of them if they fit, otherwise as many as fit beside the two arrows. */
    private int shownTabs() {
        // Example: 10 trees need 220 pixels; in a 200-pixel view they do not fit, so the 172
        // pixels left beside the arrows and their gaps hold 172 / 22 = 7 tabs.
        return this.trees.size() * TAB_STEP <= this.vw
                ? this.trees.size()
                : CodexAdvancementsSettings.tabsThatFit(this.vw - 2 * ARROW - 4, TAB_STEP);
    }

    private boolean paged() {
        return shownTabs() < this.trees.size();
    }

    private int tabX(int slot) {
        // When paged, slot 0 starts after the left arrow and a two-pixel gap, 14 pixels in.
        return this.vx + (paged() ? ARROW + 2 : 0) + slot * TAB_STEP;
    }

    private void drawStrip(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int shown = shownTabs();
        // Recomputed every frame, so the selected tab stays on the strip and firstTab stays in
        // range after the trees change; with no selection, indexOf gives -1, which becomes 0.
        this.firstTab = CodexAdvancementsSettings.firstShown(
                this.firstTab, Math.max(0, this.trees.indexOf(this.selected)), this.trees.size(), shown);

        // The second bound stops the loop at the end of the list when firstTab is near it.
        for (int slot = 0; slot < shown && this.firstTab + slot < this.trees.size(); slot++) {
            Tree t = this.trees.get(this.firstTab + slot);
            int x = tabX(slot);
            boolean over = mouseX >= x && mouseX < x + TAB_W
                    && mouseY >= this.stripY && mouseY < this.stripY + TAB_H;
            boolean isSelected = t == this.selected;
            // The selected square rises a pixel out of the row.
            int y = isSelected ? this.stripY - 1 : this.stripY;
            // The dark outer fill runs from the raised top down to the common bottom, so only the
            // selected square grows upward.
            graphics.fill(x, y, x + TAB_W, this.stripY + TAB_H, 0xFF2A1810);
            graphics.fill(x + 1, y + 1, x + TAB_W - 1, this.stripY + TAB_H - 1,
                    isSelected || over ? 0xFF8A5A30 : 0xFF6A4020);
            // The icon stays at the row's own height even when its square is raised.
            graphics.item(t.icon, x + 2, this.stripY + 1);
            if (over) {
                graphics.setTooltipForNextFrame(font, t.title, mouseX, mouseY);
                // The hand cursor appears only where a click would change the selection.
                if (!isSelected) {
                    graphics.requestCursor(CursorTypes.POINTING_HAND);
                }
            }
        }

        if (paged()) {
            // Each arrow is active only while tabs lie beyond its edge of the strip.
            arrow(graphics, font, "\u25C0", this.vx, this.firstTab > 0, mouseX, mouseY);
            arrow(graphics, font, "\u25B6", this.vx + this.vw - ARROW,
                    this.firstTab + shown < this.trees.size(), mouseX, mouseY);
        }
    }

    private void arrow(GuiGraphicsExtractor graphics, Font font, String glyph,
                       int x, boolean active, int mouseX, int mouseY) {
        // An inactive arrow never highlights, even under the mouse.
        boolean over = active && mouseX >= x && mouseX < x + ARROW
                && mouseY >= this.stripY && mouseY < this.stripY + TAB_H;
        if (over) {
            graphics.fill(x, this.stripY, x + ARROW, this.stripY + TAB_H, 0x30A06020);
        }
        graphics.text(font, Component.literal(glyph), x + 2, this.stripY + 5,
                !active ? FADED : (over ? TITLE_INK : INK), false);
    }

    // The advancements icon of the Codex.

    private static final Identifier ICON =
            Identifier.fromNamespaceAndPath("belvatix", "codex_advancements");

    /**
     * Static, so it needs no open page; blits the ICON sprite at 16 by 16 pixels.
     */
    static void drawRosette(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ICON, x, y, 16, 16);
    }

    // Input: false where neither the strip nor the view is under the mouse.

    private boolean inView(double x, double y) {
        // Half-open on both axes, so the column at vx + vw and the row at vy + vh are outside.
        return x >= this.vx && x < this.vx + this.vw && y >= this.vy && y < this.vy + this.vh;
    }

    private boolean onStrip(double y) {
        // Tests only the height; it starts one pixel above stripY to take in the raised selected
        // square, and callers test x themselves.
        return y >= this.stripY - 1 && y < this.stripY + TAB_H;
    }

    boolean mouseClicked(double x, double y, int button) {
        if (onStrip(y)) {
            // Arrows are tested before tabs, and only when paged; each click moves the strip by
            // one tab.
            if (paged() && x >= this.vx && x < this.vx + ARROW) {
                this.firstTab = Math.max(0, this.firstTab - 1);
                return true;
            }
            if (paged() && x >= this.vx + this.vw - ARROW && x < this.vx + this.vw) {
                // Example: with 10 trees and 7 shown, firstTab stops at 3.
                this.firstTab = Math.min(this.trees.size() - shownTabs(), this.firstTab + 1);
                return true;
            }
            for (int slot = 0; slot < shownTabs() && this.firstTab + slot < this.trees.size(); slot++) {
                int tx = tabX(slot);
                if (x >= tx && x < tx + TAB_W) {
                    Tree t = this.trees.get(this.firstTab + slot);
                    if (this.advancements != null) {
                        // The click only requests the tab; selected changes when
                        // onSelectedTabChanged is called. The click is consumed even while the
                        // page is closed.
                        this.advancements.setSelectedTab(t.root, true);
                    }
                    return true;
                }
            }
        }
        // A strip click that hits no arrow or tab falls through to here; only the right button, 1,
        // pressed in the view starts a drag.
        if (button == 1 && inView(x, y)) {
            this.dragging = true;
            return true;
        }
        return false;
    }

    boolean mouseDragged(int button, double dx, double dy) {
        // Pans only during a drag begun in the view, and only for the right button.
        if (this.dragging && button == 1) {
            pan(dx, dy);
            return true;
        }
        return false;
    }

    void mouseReleased() {
        // Cleared for any button, so a drag never outlives its release.
        this.dragging = false;
    }

    boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (onStrip(y) && paged()) {
            // Scrolling up moves the strip left by one tab; the upper bound is valid because paged
            // means there are more trees than shown squares.
            this.firstTab = Math.clamp(this.firstTab + (scrollY > 0 ? -1 : 1), 0, this.trees.size() - shownTabs());
            return true;
        }
        if (!inView(x, y)) {
            return false;
        }
        // Each wheel notch pans 16 pixels on its axis, clamped by the same rules as dragging.
        pan(scrollX * 16, scrollY * 16);
        return true;
    }

    /**
     * Pans only the selected tree; every other tree keeps its own scroll.
     */
    private void pan(double dx, double dy) {
        if (this.selected == null) {
            return;
        }
        // On each axis, the scroll is clamped to the range from -(max - view) to -min, which puts
        // the max edge or the min edge at the view's edge. Example: min 0, max 400 and view 200
        // allow -200 to 0.
        this.selected.scrollX = CodexAdvancementsSettings.pan(
                this.selected.scrollX, dx, this.selected.minX, this.selected.maxX, this.vw);
        this.selected.scrollY = CodexAdvancementsSettings.pan(
                this.selected.scrollY, dy, this.selected.minY, this.selected.maxY, this.vh);
    }
}
