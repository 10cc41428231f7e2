/*
 * Draws a two-page guide book screen with three modes: the chapter contents and pages, a world
 * map, and an advancement tree. The flags `mapOpen` and `advOpen` pick which one is drawn and
 * which input handlers run; the two tabs beside the book flip them. `init` centres the book, then
 * rebuilds every chapter's laid-out pages and the welcome pages from `GuideContent`, because
 * wrapping depends on the current font and localized text. Mouse clicks first go to item icons,
 * which open a recipe viewer. Then they go to the tabs, then to the active mode. On the map, a
 * context menu and a rename box take every click or key while they are open.
 */
package com.belvatix.client.guide;

import com.belvatix.client.index.MouseButtons;
import com.belvatix.guide.GuideLayout;
import com.belvatix.index.OverlayLayout;
import com.belvatix.lib.integration.RecipeViewers;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.prospect.ProspectLog;
import com.belvatix.space.SpaceDestinations;
import com.belvatix.util.TextFit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Ferrant Codex — the guide book, drawn as two pages of a book.
 *
 * <p>Content pages are built on each init; recipe/info icons and multiblock
 * part icons are interactive (left = recipe, right = uses), and multiblock
 * pages carry the part list plus a 3D preview. The contents column scrolls
 * when there are more chapters than fit.
 */
public class GuideScreen extends Screen {

    /**
     * Book size in GUI pixels; `init` centres this rectangle, and every drawing and hit test is
     * offset from `left`/`top`.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 200;
    /**
     * Width of the contents column; the right page's text starts 10 px past it, and scrolling or
     * clicking right of it turns pages.
     */
    private static final int LEFT_PAGE = 118;
    /**
     * Wrap width passed to `font.split`; `LINE` is the vertical step per text line and divides the
     * free height in the page-capacity sums.
     */
    private static final int TEXT_WIDTH = 180;
    private static final int LINE = 10;

    private static final Identifier BOOK =
            Identifier.fromNamespaceAndPath("belvatix", "textures/gui/guide_book.png");
    /**
     * `LORE_INK` goes to `withColor` as a text style colour, while the other constants are passed
     * to `fill` and `text` calls.
     */
    private static final int INK = 0xFF2B2118;
    private static final int TITLE_INK = 0xFF5A2016;
    /**
     * Translucent fill drawn under hovered rows, controls and icons.
     */
    private static final int HOVER = 0x30A06020;
    private static final int LORE_INK = 0x5E4A34;
    private static final Identifier LOGO =
            Identifier.fromNamespaceAndPath("belvatix", "textures/gui/codex_logo.png");

    /** One laid-out page; a chapter page too long for the book splits into several. */
    private record DisplayPage(String title, List<ItemStack> icons,
                               List<FormattedCharSequence> lines,
                               @Nullable MultiblockPattern pattern,
                               GuideLayout.@Nullable MultiblockPage layout, List<Part> parts) {
        /**
         * Text pages use this form, which leaves `layout` null and `parts` empty; `drawPage` and
         * `itemAt` take the plain-page branch when `layout` is null.
         */
        DisplayPage(String title, List<ItemStack> icons,
                    List<FormattedCharSequence> lines, @Nullable MultiblockPattern pattern) {
            this(title, icons, lines, pattern, null, List.of());
        }
    }

    /** A block and how many the structure needs. */
    private record Part(ItemStack stack, int count) {}

    /**
     * Read once per screen; `chapterPages` is index-aligned with this list and rebuilt on every
     * `init`.
     */
    private final List<GuideContent.Chapter> chapters = GuideContent.chapters();
    private final List<List<DisplayPage>> chapterPages = new ArrayList<>();
    /**
     * Laid-out welcome pages, shown while `chapter` is -1.
     */
    private List<DisplayPage> welcome = List.of();
    /** -1 is the welcome page. */
    private int chapter = -1;
    /**
     * Index into `currentPages()`; `init` and `turn` keep it inside the current page list.
     */
    private int page;
    /**
     * Index of the first chapter row shown; `mouseScrolled` keeps it between 0 and `max(0,
     * chapters - VISIBLE_ROWS)`.
     */
    private int contentsScroll;
    /**
     * One preview shared by all multiblock pages; `turn` and `openChapter` reset it so rotation
     * and layer do not carry over to another page.
     */
    private final MultiblockPreview preview = new MultiblockPreview().withoutParts();

    /**
     * Book's top-left corner on screen, set in `init`.
     */
    private int left;
    private int top;

    public GuideScreen() {
        super(Component.translatable("item.belvatix.guide_book"));
    }

    // ---- The world map page ----

    private final GuideMap map = new GuideMap();
    /**
     * Map mode flag; `setAdvOpen(true)` clears it, and turning it on through the tab closes the
     * advancement page.
     */
    private boolean mapOpen;
    /**
     * Side length of each square tab.
     */
    private static final int TAB = 22;

    /** Open the book directly on the world-map page. */
    public static GuideScreen onMap() {
        // The flag is set before `init` runs, so `rebuildButtons` adds no page buttons and the
        // first frame shows the map.
        GuideScreen screen = new GuideScreen();
        screen.mapOpen = true;
        return screen;
    }

    /**
     * The tab sits just past the book's right edge, clamped so it stays on
     * screen at narrow GUI scales.
     */
    private int tabX() {
        // Example: screen width 400 gives left 40, so 40+320+6 = 366, below 400-22 = 378, and the
        // tab sits 6 px past the book. At width 330, left is 5, and 331 is clamped to 308, over
        // the book's edge.
        return Math.min(left + WIDTH + 6, width - TAB);
    }

    private boolean overTab(double mx, double my) {
        // Half-open square starting 12 px below the book's top; `drawMapTab` uses the same box.
        return mx >= tabX() && mx < tabX() + TAB && my >= top + 12 && my < top + 12 + TAB;
    }

    private void drawMapTab(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = tabX();
        int y = top + 12;
        boolean hovered = overTab(mouseX, mouseY);
        // A dark frame, then an inner fill that lightens while the map is open or the tab is
        // hovered.
        graphics.fill(x, y, x + TAB, y + TAB, 0xFF2A1810);
        graphics.fill(x + 1, y + 1, x + TAB - 1, y + TAB - 1,
                (mapOpen || hovered) ? 0xFF8A5A30 : 0xFF6A4020);
        graphics.item(new ItemStack(Items.FILLED_MAP), x + 3, y + 3);
        if (hovered) {
            // The "open" tooltip includes the name of the key bound to `CodexMapKey.OPEN_MAP`.
            graphics.setTooltipForNextFrame(font, mapOpen
                    ? Component.translatable("gui.belvatix.map.back")
                    : Component.translatable("gui.belvatix.map.open",
                            CodexMapKey.OPEN_MAP.getTranslatedKeyMessage()),
                    mouseX, mouseY);
        }
    }

    // ---- Achievements: the advancement tree page ----

    private final CodexAdvancements advancements = new CodexAdvancements();
    private boolean advOpen;
    /** Where to go on close, if anywhere. */
    private @Nullable Screen back;
    /**
     * Toggled by the Legend control; while set, `mouseClicked` offers clicks to the legend before
     * the map.
     */
    private boolean legendOpen;

    // ---- Right-click menu (context actions) and rename box ----

    private @Nullable List<MenuItem> menu;
    private int menuX;
    private int menuY;
    private static final int MENU_ROW = 12;
    /**
     * Non-null only while a waypoint is being renamed; `keyPressed` sends every key to it. `init`
     * nulls it because widgets are rebuilt there.
     */
    private @Nullable EditBox renameBox;
    private Waypoints.@Nullable Waypoint renaming;
    /**
     * Contents row height and count: 10 rows of 17 px from top+22 end at top+192, inside the 200
     * px book.
     */
    private static final int ROW = 17;
    private static final int VISIBLE_ROWS = 10;

    public static GuideScreen onAdvancements(@Nullable Screen back) {
        // `advancements.open()` is not called here; `init` calls it once `layout` has set the page
        // area.
        GuideScreen screen = new GuideScreen();
        screen.advOpen = true;
        screen.back = back;
        return screen;
    }

    private boolean overAdvTab(double mx, double my) {
        // Second tab, 4 px under the first: the map tab ends at top+34 and this one spans top+38
        // to top+60.
        return mx >= tabX() && mx < tabX() + TAB
                && my >= top + 16 + TAB && my < top + 16 + 2 * TAB;
    }

    private void drawAdvTab(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = tabX();
        int y = top + 16 + TAB;
        boolean hovered = overAdvTab(mouseX, mouseY);
        graphics.fill(x, y, x + TAB, y + TAB, 0xFF2A1810);
        graphics.fill(x + 1, y + 1, x + TAB - 1, y + TAB - 1,
                (advOpen || hovered) ? 0xFF8A5A30 : 0xFF6A4020);
        // Drawn the same way as the map tab, with a rosette in place of the map item.
        CodexAdvancements.drawRosette(graphics, x + 3, y + 3);
        if (hovered) {
            // The "open" hint names the key bound to the vanilla advancements key.
            graphics.setTooltipForNextFrame(font, advOpen
                    ? Component.translatable("gui.belvatix.advancements.back")
                    : Component.translatable("gui.belvatix.advancements.open",
                            minecraft.options.keyAdvancements.getTranslatedKeyMessage()),
                    mouseX, mouseY);
        }
    }

    /** Opening this page through the vanilla advancements key travels here too. */
    private void setAdvOpen(boolean open) {
        // Opening clears map mode so only the advancement page is drawn; closing calls `close()`
        // on the tree.
        advOpen = open;
        if (open) {
            mapOpen = false;
            advancements.open();
        } else {
            advancements.close();
        }
        // Back on the content pages this restores the page buttons; in map or advancement mode it
        // only clears widgets.
        rebuildButtons();
    }

    @Override
    public void tick() {
        super.tick();
        // The advancement tree is ticked only while its page is shown.
        if (advOpen) {
            advancements.tick();
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // The advancement tree gets the drag first. The map pans only if a drag was started by
        // `startDrag` on a map click.
        if (advOpen && advancements.mouseDragged(event.button(), dx, dy)) {
            return true;
        }
        if (mapOpen && map.dragging()) {
            map.drag(dx, dy);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Both drags are ended whatever the mode, so a drag cannot stay latched if the mode
        // changes before the button is released.
        advancements.mouseReleased();
        map.stopDrag();
        return super.mouseReleased(event);
    }

    /** Returns to the screen this was opened from, if any. */
    @Override
    public void onClose() {
        // With no `back` screen, the vanilla close runs.
        if (back != null) {
            minecraft.gui.setScreen(back);
        } else {
            super.onClose();
        }
    }

    private void drawMap(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // With no level loaded, the title has no world name.
        ClientLevel level = Minecraft.getInstance().level;
        // The title names the current world, wrapped with the cave view when
        // that view is open.
        Component title;
        if (level == null) {
            title = Component.translatable("gui.belvatix.map.title");
        } else {
            title = Component.translatable("gui.belvatix.map.title_of",
                    worldName(level.dimension().identifier().toString()));
        }
        // Cave view wraps the title in another key, chosen by whether the dimension has a ceiling.
        if (level != null && map.caves()) {
            title = Component.translatable(
                    level.dimensionType().hasCeiling()
                            ? "gui.belvatix.map.your_level"
                            : "gui.belvatix.map.caves",
                    title);
        }
        // The header row: title, then Legend, the View cycle and Mark.
        List<MapControl> controls = mapControls();
        // Space from the title start at left+10 to 8 px before Legend. Example: Legend at left+180
        // leaves room 162.
        int room = (controls.get(0).x() - 8) - (left + 10);
        // A long title must not run into the controls: clip it with "…" and
        // show the full name on hover instead.
        String full = title.getString();
        if (font.width(full) > room) {
            // Keeps enough width for the ellipsis; `Math.max` stops a negative width when room is
            // smaller than "…".
            String cut = font.plainSubstrByWidth(full, Math.max(0, room - font.width("…")));
            String shown = cut + "…";
            // Full title on hover, over the clipped title's box only.
            if (mouseX >= left + 10 && mouseX < left + 10 + room
                    && mouseY >= top + 5 && mouseY < top + 16) {
                graphics.setTooltipForNextFrame(font, title, mouseX, mouseY);
            }
            title = Component.literal(shown);
        }
        graphics.text(font, title, left + 10, top + 7, TITLE_INK, false);
        for (MapControl c : controls) {
            // The highlight reaches 2 px past each side of the label, the same padding
            // `mouseClicked` uses for its hit test.
            boolean over = mouseX >= c.x()
                    && mouseX < c.x() + c.w()
                    && mouseY >= top + 5 && mouseY < top + 16;
            if (over) {
                graphics.fill(c.x() - 2, top + 5, c.x() + c.w() + 2, top + 16, HOVER);
            }
            graphics.text(font, c.label(), c.x(), top + 7, over ? TITLE_INK : INK, false);
        }
        // Map drawn below the 20 px header, at the same origin the advancement page uses.
        map.draw(graphics, font, left + 10, top + 20, mouseX, mouseY, partialTick);
        if (legendOpen) {
            map.drawLegend(graphics, font, mouseX, mouseY);
        }
        // Footer help text includes the current zoom label from the map.
        Component help = Component.translatable("gui.belvatix.map.help", map.zoomLabel());
        graphics.text(font, help, left + 10, top + HEIGHT - 12, 0xFF8A7A60, false);
        // Menu drawn after the map and legend so it sits over them.
        if (menu != null) {
            drawMenu(graphics, mouseX, mouseY);
        }
    }

    /** A header-row button: its label, click area, and action. */
    private record MapControl(Component label, int x, int w, Runnable action) {}

    /** Legend, the View cycle and Mark, lined up at the right of the map's title row. */
    private List<MapControl> mapControls() {
        // Any view other than SURFACE or CAVES shows the "auto" label.
        Component view = Component.translatable(switch (map.view()) {
            case SURFACE -> "gui.belvatix.map.view_surface";
            case CAVES -> "gui.belvatix.map.view_caves";
            default -> "gui.belvatix.map.view_auto";
        });
        Component mark = Component.translatable("gui.belvatix.map.mark");
        Component legend = Component.translatable("gui.belvatix.map.legend");
        // Right-aligned at left+290, laid out from right to left with 10 px gaps. Example: widths
        // 40, 30 and 20 for Legend, View and Mark give markX = left+270, viewX = left+230, legendX
        // = left+180.
        int right = left + WIDTH - 30;
        int markX = right - font.width(mark);
        int viewX = markX - 10 - font.width(view);
        int legendX = viewX - 10 - font.width(legend);
        // Rebuilt on each call, so draw and click both use positions that follow the current View
        // label's width.
        return List.of(
                new MapControl(legend, legendX, font.width(legend),
                        () -> legendOpen = !legendOpen),
                new MapControl(view, viewX, font.width(view), map::cycleView),
                new MapControl(mark, markX, font.width(mark), this::markMySpot));
    }

    /** Zooms the map out by the given number of steps. */
    public GuideScreen zoomedOut(int steps) {
        // Each `scroll(-1)` is one zoom step out; zero or negative steps do nothing. Returns
        // `this` so it can chain after `onMap()`.
        for (int i = 0; i < steps; i++) {
            map.scroll(-1);
        }
        return this;
    }

    /** Opens with the legend already shown, as a click would. */
    public GuideScreen showLegend() {
        legendOpen = true;
        return this;
    }

    /** Mark = "my base is here": a waypoint at the player's current spot. */
    private void markMySpot() {
        // With no player loaded nothing is added; the waypoint goes into the dimension the map
        // shows.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            Waypoints.add(map.dimensionId(), player.getBlockX(),
                    player.getBlockY(), player.getBlockZ());
        }
    }

    private record MenuItem(Component label, Runnable action) {}

    private int menuWidth() {
        // Widest label plus 10, giving the 5 px inset `drawMenu` uses on each side. Needs `menu`
        // to be non-null.
        int w = 0;
        for (MenuItem item : menu) {
            w = Math.max(w, font.width(item.label()));
        }
        return w + 10;
    }

    private void drawMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int w = menuWidth();
        // Rows plus 2 px of padding above and below; the click handler uses the same 2 px offset
        // for its rows.
        int h = menu.size() * MENU_ROW + 4;
        graphics.fill(menuX, menuY, menuX + w, menuY + h, INK);
        graphics.fill(menuX + 1, menuY + 1, menuX + w - 1, menuY + h - 1, 0xFFE8DCC0);
        for (int i = 0; i < menu.size(); i++) {
            int y = menuY + 2 + i * MENU_ROW;
            if (mouseX >= menuX && mouseX < menuX + w
                    && mouseY >= y && mouseY < y + MENU_ROW) {
                graphics.fill(menuX + 1, y, menuX + w - 1, y + MENU_ROW, 0x40A06020);
            }
            graphics.text(font, menu.get(i).label(), menuX + 5, y + 2, INK, false);
        }
    }

    /** The context menu for a pin (waypoint or prospecting mark) or empty ground. */
    private void openMenu(double mx, double my) {
        // A waypoint under the cursor wins; prospecting marks are looked up only when there is
        // none.
        Waypoints.Waypoint w = map.waypointAt(mx, my);
        List<MenuItem> items = new ArrayList<>();
        // Prospecting-mark actions come first in the menu.
        ProspectLog.Mark mark =
                w == null ? map.markAt(mx, my) : null;
        if (mark != null) {
            // The label shows the action that flips the current state, and the packet asks the
            // server for the opposite of `done`.
            boolean done = mark.workedOut();
            items.add(new MenuItem(Component.translatable(done
                    ? "gui.belvatix.map.menu.not_worked_out"
                    : "gui.belvatix.map.menu.worked_out"),
                    () -> ClientPacketDistributor
                            .sendToServer(
                                    new ProspectLog.WorkedOut(mark, !done))));
        }
        if (w != null) {
            // Compares by identity with the tracked waypoint, which picks Track or Untrack.
            boolean tracked = Waypoints.tracked() == w;
            items.add(new MenuItem(
                    Component.translatable("gui.belvatix.map.menu.rename", w.name()),
                    () -> startRename(w)));
            items.add(new MenuItem(Component.translatable(tracked
                            ? "gui.belvatix.map.menu.untrack"
                            : "gui.belvatix.map.menu.track"),
                    () -> Waypoints.track(tracked ? null : w)));
            items.add(new MenuItem(Component.translatable("gui.belvatix.map.menu.delete"),
                    () -> Waypoints.remove(w)));
        } else {
            // Two-element column under the cursor, used as x and z; the height comes from
            // `standingY`, and the label shows all three.
            int[] c = map.columnAt(mx, my);
            int y = map.standingY(c[0], c[1]);
            items.add(new MenuItem(Component.translatable("gui.belvatix.map.menu.add_here", c[0], y, c[1]),
                    () -> Waypoints.add(map.dimensionId(), c[0], y, c[1])));
            items.add(new MenuItem(Component.translatable("gui.belvatix.map.menu.add_me"), this::markMySpot));
        }
        // Recentre is offered only after the map has been panned.
        if (map.panned()) {
            items.add(new MenuItem(Component.translatable("gui.belvatix.map.centre"), map::recentre));
        }
        menu = items;
        // Keeps the menu 4 px inside the book's right and bottom edges. Example: a click at
        // left+300 with width 60 gives min(left+300, left+256) = left+256.
        menuX = (int) Math.min(mx, left + WIDTH - 4 - menuWidth());
        menuY = (int) Math.min(my, top + HEIGHT - 4 - items.size() * MENU_ROW);
    }

    private void startRename(Waypoints.Waypoint w) {
        // The box is centred on the book, 160 by 20 px, and holds at most 40 characters.
        renaming = w;
        renameBox = new EditBox(font, left + WIDTH / 2 - 80, top + HEIGHT / 2 - 10,
                160, 20, Component.translatable("gui.belvatix.map.rename_box"));
        renameBox.setMaxLength(40);
        renameBox.setValue(w.name());
        // Added as a widget and focused so typed keys and clicks reach it; `rebuildButtons` clears
        // all widgets, so a tab switch finishes the rename first.
        addRenderableWidget(renameBox);
        setFocused(renameBox);
        renameBox.setFocused(true);
    }

    private void finishRename(boolean keep) {
        // With `keep` false the name is dropped; it can be called when nothing is being renamed.
        if (renameBox != null && renaming != null && keep) {
            Waypoints.rename(renaming, renameBox.getValue());
        }
        if (renameBox != null) {
            removeWidget(renameBox);
        }
        renameBox = null;
        renaming = null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While renaming, every key is used up here: key 40 commits, key 41 discards, and any
        // other key goes to the box.
        if (renameBox != null) {
            if (event.key() == 40) {
                finishRename(true);
                return true;
            }
            if (event.key() == 41) {
                finishRename(false);
                return true;
            }
            renameBox.keyPressed(event);
            return true; // typing must never reach the hotkeys behind the box
        }
        // Key 41 closes an open context menu.
        if (menu != null && event.key() == 41) {
            menu = null;
            return true;
        }
        // The advancements key toggles its own page: it closes the screen
        // when that page is already open.
        if (minecraft.options.keyAdvancements.matches(event)) {
            if (advOpen) {
                onClose();
            } else {
                setAdvOpen(true);
            }
            return true;
        }
        return super.keyPressed(event);
    }

    /** A dimension's display name for the map's header. */
    public static Component worldName(String dimensionId) {
        // Lookup order: a space destination's name, then the translation key
        // `gui.belvatix.map.world.<path>`, then the generated name from `nameOf`.
        Identifier id = Identifier.parse(dimensionId);
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        return SpaceDestinations.byDimension(key)
                .map(SpaceDestinations.Destination::name)
                .orElseGet(() -> Component.translatableWithFallback("gui.belvatix.map.world." + id.getPath(),
                        nameOf(id.getPath())));
    }

    /** "the_end" → "End" — a readable fallback for unknown dimensions. */
    private static String nameOf(String path) {
        // Drops a leading "the_", turns underscores into spaces and capitalises each word.
        // Example: "deep_dark_caves" becomes "Deep Dark Caves"; empty words from doubled
        // underscores are skipped.
        String[] words = path.replaceFirst("^the_", "").replace('_', ' ').split(" ");
        StringBuilder out = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
        }
        return out.toString();
    }

    @Override
    public void removed() {
        // Closes the map and advancement tree when the screen leaves.
        map.close();
        advancements.close();
        super.removed();
    }

    @Override
    protected void init() {
        // Transient map UI is dropped because positions are recomputed below. Example: 480 by 270
        // gives left 80, top 35.
        renameBox = null;
        renaming = null;
        menu = null;
        left = (width - WIDTH) / 2;
        top = (height - HEIGHT) / 2;
        // Layout must come before `open()`: a page area below the header, with a footer line at
        // top+175.
        advancements.layout(left + 10, top + 20, WIDTH - 20, HEIGHT - 50, top + HEIGHT - 25);
        if (advOpen) {
            advancements.open();
        }
        // Rebuilt here, not in the constructor, because wrapping needs the font and current
        // language.
        chapterPages.clear();
        for (GuideContent.Chapter c : chapters) {
            List<DisplayPage> pages = new ArrayList<>();
            // The chapter's opening page: its lore fragment, set as lore.
            pages.addAll(layoutText(
                    GuideKeys.localized(GuideKeys.chapter(c), c.title()),
                    List.of(),
                    GuideKeys.localized(GuideKeys.lore(c), GuideLore.fragment(c.title())),
                    true));
            for (GuideContent.Page p : c.pages()) {
                switch (p) {
                    case GuideContent.TextPage t -> pages.addAll(layoutText(
                            GuideKeys.localized(GuideKeys.pageTitle(c, p), t.title()),
                            icons(t.icons()),
                            GuideKeys.localized(GuideKeys.pageText(c, p), t.text()),
                            false));
                    // Multiblock text is wrapped as one block, without the paragraph splitting or
                    // lore style that `layoutText` applies.
                    case GuideContent.MultiblockPage m -> pages.addAll(multiblockPages(
                            GuideKeys.localized(GuideKeys.pageTitle(c, p), m.title()),
                            font.split(Component.literal(
                                    GuideKeys.localized(GuideKeys.pageText(c, p), m.text())),
                                    TEXT_WIDTH),
                            m.pattern()));
                }
            }
            chapterPages.add(pages);
        }
        // The welcome pages: the book's title and its prologue.
        welcome = layoutText(
                GuideKeys.localized("guide.belvatix.title", "The Ferrant Codex"), List.of(),
                GuideKeys.localized("guide.belvatix.prologue", """
                        To whoever opens this after us:

                        We were the Ferrant. We built our first boiler out of \
                        bronze and our last machine out of starlight, and \
                        between the two we learned everything written here. The \
                        work is true. Every measure in these pages was paid for \
                        by someone's hands.

                        We did not write down why we stopped. Perhaps you will \
                        work it out. We left the doors open, so that you could.

                        Choose a chapter on the left. Our numbers still hold; \
                        the world has not changed its rules since we left.

                        If you have a recipe viewer (JEI), press R on an item \
                        to see how it is made, or U to see what it is for."""),
                true, true);
        // Keeps `page` valid after a resize or relayout. Example: page 5 with 3 pages becomes 2;
        // an empty list gives max(0, -1) = 0.
        page = Math.max(0, Math.min(page, currentPages().size() - 1));
        rebuildButtons();
    }

    private static List<DisplayPage> multiblockPages(String title,
                                                     List<FormattedCharSequence> lines,
                                                     MultiblockPattern pattern) {
        // Every block of the structure that has an item form, with its count.
        List<Part> parts = new ArrayList<>();
        for (Map.Entry<Block, Integer> e
                : pattern.blockCounts().entrySet()) {
            if (e.getKey().asItem() != Items.AIR) {
                parts.add(new Part(new ItemStack(e.getKey()), e.getValue()));
            }
        }
        // GuideLayout decides how parts, text lines and the 3D view split
        // across pages.
        List<DisplayPage> pages = new ArrayList<>();
        // Only counts go in; each spec returns index ranges into `lines` and `parts`, and those
        // sublists are copied into the page.
        List<GuideLayout.MultiblockPage> laid = GuideLayout.multiblock(parts.size(), lines.size());
        for (int i = 0; i < laid.size(); i++) {
            GuideLayout.MultiblockPage spec = laid.get(i);
            // The first page keeps the plain title; later ones use the "continued" form.
            pages.add(new DisplayPage(
                    i == 0 ? title : I18n.get("gui.belvatix.guide.continued", title),
                    List.of(),
                    List.copyOf(lines.subList(spec.lineFrom(), spec.lineTo())),
                    // A page without a 3D view carries no pattern, so it gets
                    // no layer/rotate/auto buttons.
                    spec.view() != null ? pattern : null,
                    spec,
                    List.copyOf(parts.subList(spec.partFrom(), spec.partTo()))));
        }
        return pages;
    }

    private static List<ItemStack> icons(List<Supplier<? extends ItemLike>> suppliers) {
        // Suppliers are resolved on every `init`.
        return suppliers.stream().map(s -> new ItemStack(s.get())).toList();
    }

    /** Lays out one text page, adding continuation pages when text overflows. */
    private List<DisplayPage> layoutText(String title, List<ItemStack> icons, String text,
                                         boolean lore) {
        return layoutText(title, icons, text, lore, false);
    }

    /**
     * @param logo whether page 1's icon row hosts the codex logo,
     *             pushing the text below the art on an otherwise bare page.
     */
    private List<DisplayPage> layoutText(String title, List<ItemStack> icons, String text,
                                         boolean lore, boolean logo) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Blank lines separate paragraphs; an EMPTY line goes between paragraphs but not after the
        // last one.
        String[] paragraphs = text.split("\n\n");
        for (int i = 0; i < paragraphs.length; i++) {
            // Single line breaks are joined; the font reflows each paragraph
            // at the page width.
            Component paragraph = Component.literal(paragraphs[i].replace('\n', ' '));
            if (lore) {
                paragraph = paragraph.copy().withStyle(ChatFormatting.ITALIC).withColor(LORE_INK);
            }
            lines.addAll(font.split(paragraph, TEXT_WIDTH));
            if (i < paragraphs.length - 1) {
                lines.add(FormattedCharSequence.EMPTY);
            }
        }
        List<DisplayPage> pages = new ArrayList<>();
        // Lines that fit per page: with icons or logo (174-44)/10 = 13, otherwise (174-24)/10 =
        // 15, rounded down.
        int firstCapacity = (contentBottom() - textTop(!icons.isEmpty() || logo)) / LINE;
        int laterCapacity = (contentBottom() - textTop(false)) / LINE;
        int index = 0;
        boolean first = true;
        // Runs at least once, so empty text still makes one titled page. Example: 30 lines with
        // icons gives pages of 13, 15 and 2.
        while (index < lines.size() || first) {
            int capacity = first ? firstCapacity : laterCapacity;
            // The sublist view is copied so each page holds its own list.
            List<FormattedCharSequence> chunk = lines.subList(index, Math.min(lines.size(), index + capacity));
            pages.add(new DisplayPage(
                    first ? title : I18n.get("gui.belvatix.guide.continued", title),
                    first ? icons : List.of(),
                    List.copyOf(chunk),
                    null));
            index += capacity;
            first = false;
        }
        return pages;
    }

    /** First text line's y; pages carrying item art leave room above it. */
    private static int textTop(boolean hasIcons) {
        // Must agree with the spacing `drawPage` uses, or lines counted here would overflow the
        // page.
        return hasIcons ? 44 : 24;
    }

    private static int contentBottom() {
        // Bottom of the text area, 26 px above the book's bottom, which leaves room for the nav
        // buttons and counter.
        return HEIGHT - 26;
    }

    private List<DisplayPage> currentPages() {
        // Chapter -1 means the welcome pages.
        return chapter < 0 ? welcome : chapterPages.get(chapter);
    }

    private void rebuildButtons() {
        // Removes every widget, including a rename box; map and advancement modes get no page
        // buttons.
        clearWidgets();
        if (mapOpen || advOpen) {
            return;
        }
        int rightX = left + LEFT_PAGE + 8;
        int navY = top + HEIGHT - 22;
        List<DisplayPage> pages = currentPages();
        // "<" is shown only when there is a page before, and ">" only when there is one after.
        if (page > 0) {
            addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1))
                    .bounds(rightX, navY, 20, 16).build());
        }
        if (page < pages.size() - 1) {
            addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1))
                    .bounds(left + WIDTH - 30, navY, 20, 16).build());
        }
        if (pages.isEmpty()) {
            return;
        }
        DisplayPage current = pages.get(page);
        // Preview controls only on pages that have both a pattern and a layout, meaning pages with
        // a 3D view.
        if (current.pattern() == null || current.layout() == null) {
            return;
        }
        // Rectangles are paired in order with layer up, layer down, rotate and auto-turn; any
        // extra on either side are ignored.
        List<OverlayLayout.Rect> at = current.layout().controls();
        List<Button.Builder> controls = List.of(
                Button.builder(Component.literal("▲"), b -> preview.layerUp(current.pattern()))
                        .tooltip(Tooltip.create(Component.translatable("gui.belvatix.guide.layer_up.tooltip"))),
                Button.builder(Component.literal("▼"), b -> preview.layerDown())
                        .tooltip(Tooltip.create(Component.translatable("gui.belvatix.guide.layer_down.tooltip"))),
                Button.builder(Component.literal("⟳"), b -> preview.rotate())
                        .tooltip(Tooltip.create(Component.translatable("gui.belvatix.guide.rotate.tooltip"))),
                Button.builder(Component.translatable("gui.belvatix.guide.auto_turn"), b -> preview.toggleAuto())
                        .tooltip(Tooltip.create(Component.translatable("gui.belvatix.guide.auto_turn.tooltip"))));
        for (int i = 0; i < Math.min(at.size(), controls.size()); i++) {
            OverlayLayout.Rect r = at.get(i);
            addRenderableWidget(controls.get(i).bounds(left + r.x(), top + r.y(), r.width(), r.height()).build());
        }
    }

    private void turn(int delta) {
        // Stops at the first and last page; resetting the preview keeps a new page from inheriting
        // layer or rotation.
        page = Math.clamp(page + delta, 0, currentPages().size() - 1);
        preview.reset();
        rebuildButtons();
    }

    private void openChapter(int index) {
        chapter = index;
        page = 0;
        preview.reset();
        rebuildButtons();
    }

    /** Opens the book straight to a chapter's first multiblock page. */
    public void showMultiblock(String chapterTitle) {
        // Matches the chapter's raw title, not the localized one, and needs `chapterPages` already
        // built by `init`. If no chapter or page matches, nothing changes.
        for (int c = 0; c < chapters.size(); c++) {
            if (chapters.get(c).title().equals(chapterTitle)) {
                List<DisplayPage> pages = chapterPages.get(c);
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).pattern() != null) {
                        openChapter(c);
                        page = i;
                        // Rebuilt again because `openChapter` built the buttons for page 0.
                        rebuildButtons();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The book texture is stretched over the whole texture, 6 px beyond the book on each side.
        graphics.blit(BOOK, left - 6, top - 6, left + WIDTH + 6, top + HEIGHT + 6,
                0f, 1f, 0f, 1f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only one mode is drawn, but both tabs are drawn in every mode so a mode can always be
        // switched.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (advOpen) {
            advancements.draw(graphics, font, mouseX, mouseY, top + 7, left + WIDTH - 30);
        } else if (mapOpen) {
            drawMap(graphics, mouseX, mouseY, partialTick);
        } else {
            drawContents(graphics, mouseX, mouseY);
            drawPage(graphics, mouseX, mouseY);
        }
        drawMapTab(graphics, mouseX, mouseY);
        drawAdvTab(graphics, mouseX, mouseY);
    }

    private void drawContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, Component.translatable("gui.belvatix.guide.contents"), left + 8, top + 8, TITLE_INK, false);
        // Arrows show only when rows are hidden above or below.
        if (contentsScroll > 0) {
            graphics.text(font, Component.literal("▲"), left + LEFT_PAGE - 14, top + 8, TITLE_INK, false);
        }
        if (contentsScroll + VISIBLE_ROWS < chapters.size()) {
            graphics.text(font, Component.literal("▼"), left + LEFT_PAGE - 14, top + HEIGHT - 10, TITLE_INK, false);
        }
        for (int i = contentsScroll; i < Math.min(chapters.size(), contentsScroll + VISIBLE_ROWS); i++) {
            int y = top + 22 + (i - contentsScroll) * ROW;
            boolean hovered = mouseX >= left + 4 && mouseX < left + LEFT_PAGE - 4 && mouseY >= y && mouseY < y + ROW;
            // The open chapter gets a stronger fill than a hovered row.
            if (hovered || i == chapter) {
                graphics.fill(left + 4, y, left + LEFT_PAGE - 4, y + ROW, i == chapter ? 0x40A06020 : HOVER);
            }
            graphics.item(new ItemStack(chapters.get(i).icon().get()), left + 6, y);
            // Long chapter names wrap or shrink to fit beside the icon; a title
            // that fits on one line is drawn at normal size.
            String title = GuideKeys.localized(GuideKeys.chapter(chapters.get(i)), chapters.get(i).title());
            // Fits within LEFT_PAGE - 31 = 87 px, the space right of the icon.
            TextFit.Fit fit = TextFit.fit(title, font::width, LEFT_PAGE - 25 - 6);
            if (fit.lines().size() == 1 && fit.scale() == 1f) {
                graphics.text(font, Component.literal(title), left + 25, y + 5, INK, false);
            } else {
                float lineHeight = 9f * fit.scale();
                float firstY = y + (ROW - lineHeight * fit.lines().size()) / 2f + 0.5f;
                // The push/pop keeps the translate and scale to this title.
                graphics.pose().pushMatrix();
                graphics.pose().translate(left + 25, firstY);
                graphics.pose().scale(fit.scale(), fit.scale());
                for (int l = 0; l < fit.lines().size(); l++) {
                    graphics.text(font, Component.literal(fit.lines().get(l)), 0, l * 9, INK, false);
                }
                graphics.pose().popMatrix();
            }
        }
    }

    private void drawPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = left + LEFT_PAGE + 10;
        List<DisplayPage> pages = currentPages();
        if (pages.isEmpty()) {
            return;
        }
        DisplayPage current = pages.get(page);
        graphics.text(font, Component.literal(current.title()), x, top + 10, TITLE_INK, false);
        int y;
        // Multiblock pages take their positions from the `GuideLayout` spec; plain pages use the
        // fixed icon row and `textTop`.
        if (current.layout() != null) {
            // Multiblock pages: 3D view, parts and text, clipped to the page area.
            GuideLayout.MultiblockPage laid = current.layout();
            OverlayLayout.Rect area = GuideLayout.PAGE;
            // Clipped to the shared page area plus 2 px, so parts and text cannot spill past the
            // page.
            graphics.enableScissor(left + area.x() - 2, top + area.y() - 2,
                    left + area.right() + 2, top + area.bottom() + 2);
            if (current.pattern() != null && laid.view() != null) {
                OverlayLayout.Rect view = laid.view();
                preview.draw(graphics, font, current.pattern(), left + view.x(), top + view.y(),
                        view.width(), view.height(), mouseX, mouseY);
            }
            // This page's parts as "icon xN".
            for (int i = 0; i < current.parts().size(); i++) {
                // Layout rectangles are relative to the book corner, hence the mouse minus `left`
                // and `top` in the hit test.
                OverlayLayout.Rect r = laid.parts().get(i);
                Part part = current.parts().get(i);
                boolean over = r.contains(mouseX - left, mouseY - top);
                if (over) {
                    graphics.fill(left + r.x() - 1, top + r.y() - 1,
                            left + r.x() + 17, top + r.y() + 17, HOVER);
                }
                graphics.item(part.stack(), left + r.x(), top + r.y());
                // Count label to the right of the 16 px icon.
                graphics.text(font, Component.literal("x" + part.count()),
                        left + r.x() + 18, top + r.y() + 5, INK, false);
                if (over) {
                    itemTooltip(graphics, part.stack(), mouseX, mouseY);
                }
            }
            y = top + laid.textY();
            for (FormattedCharSequence line : current.lines()) {
                graphics.text(font, line, x, y, INK, false);
                y += LINE;
            }
            graphics.disableScissor();
        } else {
            // Icons sit 20 px apart at top+22 with a 16 px hit box; `itemAt` repeats this geometry
            // for clicks.
            int iconX = x;
            for (ItemStack icon : current.icons()) {
                boolean over = mouseX >= iconX && mouseX < iconX + 16 && mouseY >= top + 22 && mouseY < top + 38;
                if (over) {
                    graphics.fill(iconX - 1, top + 21, iconX + 17, top + 39, HOVER);
                }
                graphics.item(icon, iconX, top + 22);
                if (over) {
                    itemTooltip(graphics, icon, mouseX, mouseY);
                }
                iconX += 20;
            }
            // Page 1 of the welcome shows the Codex logo in the icon row.
            boolean logo = chapter < 0 && page == 0;
            if (logo) {
                graphics.enableScissor(x, top + 20, x + 24, top + 44);
                graphics.blit(LOGO, x, top + 21, x + 20, top + 41, 0f, 1f, 0f, 1f);
                graphics.disableScissor();
            }
            // Uses the same `textTop` choice as the capacity sum in `layoutText`, so the lines
            // fill the page exactly.
            y = top + textTop(!current.icons().isEmpty() || logo);
            for (FormattedCharSequence line : current.lines()) {
                graphics.text(font, line, x, y, INK, false);
                y += LINE;
            }
        }
        // Counter centred at left + LEFT_PAGE + 101, the middle of the right page.
        String counter = (page + 1) + " / " + pages.size();
        graphics.text(font, Component.literal(counter),
                left + LEFT_PAGE + 101 - font.width(counter) / 2,
                top + HEIGHT - 18, 0xFF8A7A60, false);
    }

    private void itemTooltip(GuiGraphicsExtractor graphics, ItemStack stack, int mouseX, int mouseY) {
        // The vanilla item tooltip lines are copied into a new list so the click hint can be added
        // at the end.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, stack));
        lines.add(Component.translatable("gui.belvatix.guide.item_hint").withStyle(ChatFormatting.DARK_GRAY));
        graphics.setTooltipForNextFrame(font, lines, stack.getTooltipImage(),
                stack, mouseX, mouseY);
    }

    /** The page icon or multiblock part under the cursor, if any. */
    private ItemStack itemAt(double mx, double my) {
        // Map and advancement modes have no clickable items, so clicks there fall through to the
        // tabs and the mode handlers.
        if (mapOpen || advOpen || currentPages().isEmpty()) {
            return ItemStack.EMPTY;
        }
        DisplayPage current = currentPages().get(page);
        if (current.layout() != null) {
            for (int i = 0; i < current.parts().size(); i++) {
                if (current.layout().parts().get(i).contains(mx - left, my - top)) {
                    return current.parts().get(i).stack();
                }
            }
            return ItemStack.EMPTY;
        }
        int iconX = left + LEFT_PAGE + 10;
        for (ItemStack icon : current.icons()) {
            if (mx >= iconX && mx < iconX + 16 && my >= top + 22 && my < top + 38) {
                return icon;
            }
            iconX += 20;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Item icons come first: any button other than OTHER opens the viewer, with RIGHT asking
        // for uses instead of recipes.
        ItemStack clicked = itemAt(event.x(), event.y());
        OverlayLayout.Button button = MouseButtons.of(event.button());
        if (!clicked.isEmpty() && button != OverlayLayout.Button.OTHER) {
            boolean shown = RecipeViewers.show(clicked, button == OverlayLayout.Button.RIGHT);
            // A message shows only when no recipe viewer is available at all, not when one viewer
            // has nothing for the item.
            if (!shown && minecraft != null && minecraft.player != null
                    && !RecipeViewers.anyAvailable()) {
                minecraft.player.sendOverlayMessage(Component.translatable(
                        "index.belvatix.no_viewer", clicked.getHoverName()));
            }
            return true;
        }
        // The tabs beside the book switch pages in place, from every page.
        if (overTab(event.x(), event.y())) {
            // Switching to the map closes the advancement page; leaving or entering commits a
            // pending rename and drops the menu.
            mapOpen = !mapOpen;
            if (mapOpen && advOpen) {
                setAdvOpen(false);
            }
            // Leaving the map keeps a typed name and drops the menu, as a click outside them does.
            finishRename(true);
            menu = null;
            rebuildButtons();
            return true;
        }
        if (overAdvTab(event.x(), event.y())) {
            // The rename is committed before the toggle, because `setAdvOpen` rebuilds widgets.
            finishRename(true);
            setAdvOpen(!advOpen);
            return true;
        }
        if (advOpen) {
            // The advancement tree gets the click first; if it does not use it, the click goes to
            // the normal widgets.
            return advancements.mouseClicked(event.x(), event.y(), event.button())
                    || super.mouseClicked(event, doubleClick);
        }
        if (mapOpen) {
            if (renameBox != null) {
                // Clicks in the box go to `super`, which passes them to the widget; a click
                // anywhere else commits the name.
                if (renameBox.isMouseOver(event.x(), event.y())) {
                    return super.mouseClicked(event, doubleClick);
                }
                finishRename(true);
            }
            if (menu != null) {
                int w = menuWidth();
                // Same rows as `drawMenu`. Example: menuY 100 and click y 119 gives floor(17/12) =
                // 1, the second item.
                int row = (int) Math.floor((event.y() - menuY - 2) / (double) MENU_ROW);
                boolean inside = event.x() >= menuX && event.x() < menuX + w
                        && row >= 0 && row < menu.size();
                List<MenuItem> items = menu;
                // Any click closes the menu; the saved list lets an inside click still run its
                // action.
                menu = null;
                if (inside) {
                    items.get(row).action().run();
                }
                return true;
            }
            if (legendOpen && map.legendClick(event.x(), event.y())) {
                return true; // clicks handled by the legend must not reach the map behind it
            }
            for (MapControl c : mapControls()) {
                // The hit area has the same 2 px padding as the hover fill in `drawMap`.
                if (event.x() >= c.x() - 2 && event.x() < c.x() + c.w() + 2
                        && event.y() >= top + 5 && event.y() < top + 16) {
                    c.action().run();
                    return true;
                }
            }
            // Button 3 on the map opens the context menu; button 1 starts a drag, or recentres on
            // a double click.
            if (event.button() == 3 && map.contains(event.x(), event.y())) {
                openMenu(event.x(), event.y());
                return true;
            }
            if (event.button() == 1 && map.contains(event.x(), event.y())) {
                if (doubleClick) {
                    map.recentre();
                } else {
                    map.startDrag();
                }
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }
        // Same row geometry as `drawContents`.
        for (int i = contentsScroll; i < Math.min(chapters.size(), contentsScroll + VISIBLE_ROWS); i++) {
            int y = top + 22 + (i - contentsScroll) * ROW;
            if (event.x() >= left + 4 && event.x() < left + LEFT_PAGE - 4
                    && event.y() >= y && event.y() < y + ROW) {
                openChapter(i);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (advOpen) {
            return advancements.mouseScrolled(x, y, scrollX, scrollY)
                    || super.mouseScrolled(x, y, scrollX, scrollY);
        }
        if (mapOpen) {
            // The map uses the scroll amount and cursor position; the scroll is used up even
            // outside the map.
            map.scroll(scrollY, x, y);
            return true;
        }
        // Anywhere right of the contents column turns pages: scrolling up goes back one page, down
        // goes forward.
        if (x >= left + LEFT_PAGE) {
            turn(scrollY > 0 ? -1 : 1);
            return true;
        }
        if (x >= left && x < left + LEFT_PAGE) {
            // Moves the contents one row per scroll event. Example: 14 chapters allow offsets 0 to
            // 4.
            contentsScroll = Math.clamp(contentsScroll + (scrollY > 0 ? -1 : 1), 0,
                    Math.max(0, chapters.size() - VISIBLE_ROWS));
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the book is open.
        return false;
    }
}
