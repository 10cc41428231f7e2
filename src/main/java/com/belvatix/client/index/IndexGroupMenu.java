package com.belvatix.client.index;

import com.mojang.blaze3d.platform.Window;
import com.belvatix.index.BookmarkGroups;
import com.belvatix.index.OverlayLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The one popup menu used for groups and bookmarks. Right-clicking a group header gives fold, new, copy,
 * paste, rename and delete; a bookmark's gives "move to" another group; an option with no action is a
 * header line.
 */
final class IndexGroupMenu {

    /**
     * All menu state is static: one menu or name box exists at a time, and opening either form
     * first calls close().
     */
    private static final int ROW = 11;
    private static final int PAD = 3;
    private static final int BOX_WIDTH = 120;

    private record Option(Component label, @Nullable Runnable action) {}

    private static final List<Option> options = new ArrayList<>();
    private static int x;
    private static int y;
    private static int width;
    private static int height;
    private static int columnWidth;
    /** Options per column once a long list wraps - the columns read left to right. */
    private static int rowsPerColumn = 1;
    private static boolean open;

    /** Set instead of options while asking for a group name - the menu becomes a text box. */
    private static @Nullable EditBox nameBox;
    private static @Nullable Consumer<String> named;
    private static Component prompt = Component.empty();

    private IndexGroupMenu() {}

    static boolean isOpen() {
        return open || nameBox != null;
    }

    /**
     * Clears both forms; show and askName rely on this so an option list and a name box never
     * coexist.
     */
    static void close() {
        open = false;
        options.clear();
        nameBox = null;
        named = null;
    }

    /** Right-clicked a group header. */
    static void forGroup(int group, double mx, double my) {
        List<Option> list = new ArrayList<>();
        BookmarkGroups groups = IndexBookmarks.groups();
        /* A header line with no action - the group's name. */
        list.add(new Option(IndexBookmarks.name(group).copy().withStyle(ChatFormatting.GRAY), null));
        list.add(new Option(Component.translatable(groups.group(group).collapsed()
                        ? "index.belvatix.group_unfold" : "index.belvatix.group_fold"),
                () -> IndexBookmarks.toggleCollapsed(group)));
        list.add(new Option(Component.translatable("index.belvatix.group_new"),
                () -> askName(Component.translatable("index.belvatix.group_name_new"), "", IndexBookmarks::create, mx, my)));
        list.add(new Option(Component.translatable("index.belvatix.group_copy"), () -> IndexBookmarks.copyGroup(group)));
        list.add(new Option(Component.translatable("index.belvatix.group_paste"), IndexBookmarks::pasteGroup));
        if (group > 0) {//the first group can't be renamed or deleted
            list.add(new Option(Component.translatable("index.belvatix.group_rename"),
                    () -> askName(Component.translatable("index.belvatix.group_name_rename"),
                            groups.group(group).name(), name -> IndexBookmarks.rename(group, name), mx, my)));
            list.add(new Option(Component.translatable("index.belvatix.group_delete"), () -> IndexBookmarks.delete(group)));
        }
        show(list, mx, my);
    }

    /** Right-clicked a bookmark in a list. */
    static void forBookmark(String key, double mx, double my) {
        List<Option> list = new ArrayList<>();
        BookmarkGroups groups = IndexBookmarks.groups();
        int in = groups.groupOf(key);
        list.add(new Option(Component.translatable("index.belvatix.group_move_to").withStyle(ChatFormatting.GRAY), null));
        for (int g = 0; g < groups.size(); g++) {
            if (g != in) {
                int to = g;
                list.add(new Option(Component.literal(" ").append(IndexBookmarks.name(g)), () -> IndexBookmarks.move(key, to)));
            }
        }
        list.add(new Option(Component.translatable("index.belvatix.group_new_with"),
                () -> askName(Component.translatable("index.belvatix.group_name_new"), "",
                        name -> IndexBookmarks.move(key, IndexBookmarks.create(name)), mx, my)));
        list.add(new Option(Component.translatable("index.belvatix.bookmark_remove"), () -> IndexBookmarks.toggle(key)));
        show(list, mx, my);
    }

    /** A plain list of names; picking one hands it to {@code pick}. */
    static void forChoices(List<String> names, Consumer<String> pick, double mx, double my) {
        List<Option> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Option(Component.literal(name), () -> pick.accept(name)));
        }
        show(list, mx, my);
    }

    private static void show(List<Option> list, double mx, double my) {
        close();
        Font font = Minecraft.getInstance().font;
        options.addAll(list);
        /* A long list runs out of screen on a short window - so fill a column to the height and wrap to the next one */
        columnWidth = 0;
        for (Option option : options) {
            columnWidth = Math.max(columnWidth, font.width(option.label()));
        }
        // Widest label plus 3 padding each side and 2 more, e.g. 60 becomes 68.
        columnWidth += PAD * 2 + 2;
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int room = screenHeight - 4 - PAD * 2;
        // At least one row, so the divisions here and in optionAt never divide by zero. E.g. a
        // 240-high screen gives room 230, so 20 rows, and 45 options need 3 columns.
        rowsPerColumn = Math.max(1, Math.min(options.size(), room / ROW));
        // Ceiling division; an empty list gives zero columns and so zero width.
        int columns = (options.size() + rowsPerColumn - 1) / rowsPerColumn;
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        if (columns * columnWidth > screenWidth - 4) {
            /* Too many columns for the screen - shorten the labels so they fit, never a panel off screen */
            columnWidth = Math.max(24, (screenWidth - 4) / columns);
            int textWidth = columnWidth - PAD * 2 - 2;
            for (int i = 0; i < options.size(); i++) {
                Option option = options.get(i);
                if (font.width(option.label()) > textWidth) {
                    String cut = font.plainSubstrByWidth(option.label().getString(),
                            Math.max(0, textWidth - font.width("\u2026"))) + "\u2026";
                    options.set(i, new Option(Component.literal(cut), option.action()));
                }
            }
        }
        width = columns * columnWidth;
        height = rowsPerColumn * ROW + PAD * 2;
        place(mx, my);
        open = true;
    }

    private static void place(double mx, double my) {
        Window window = Minecraft.getInstance().getWindow();
        // Keeps a 2-pixel margin; when the box is wider than the screen the left edge wins, and
        // likewise the top.
        x = Math.max(2, Math.min((int) mx, window.getGuiScaledWidth() - width - 2));
        y = Math.max(2, Math.min((int) my, window.getGuiScaledHeight() - height - 2));
    }

    private static void askName(Component title, String initial, Consumer<String> done, double mx, double my) {
        // Clears the options so only the text box is open.
        close();
        Font font = Minecraft.getInstance().font;
        prompt = title;
        width = Math.max(BOX_WIDTH, font.width(title) + PAD * 2);
        height = 40;
        place(mx, my);
        // Sits just under the prompt line, inside the frame sprite render draws at y + PAD + 10.
        EditBox box = new EditBox(font, x + PAD + 2, y + PAD + 10 + 3, width - PAD * 2 - 4, 9, title);
        box.setBordered(false);
        box.setMaxLength(24);
        box.setTextColor(0xFFD8DEE4);
        box.setValue(initial);
        box.setFocused(true);
        nameBox = box;
        named = done;
    }

    static void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        if (!isOpen()) {
            return;
        }
        graphics.nextStratum();
        IndexOverlay.panel(graphics, x, y, width, height);
        if (nameBox != null) {
            graphics.text(font, prompt, x + PAD, y + PAD + 1, 0xFF62C4E6, false);
            IndexOverlay.sprite(graphics, "search_selected",
                    new OverlayLayout.Rect(x + PAD, y + PAD + 10, width - PAD * 2, 14));
            nameBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.text(font, Component.translatable("index.belvatix.group_name_hint"),
                    x + PAD, y + PAD + 26, 0xFFA8B0B8, false);
            return;
        }
        int over = optionAt(mouseX, mouseY);
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            // Options fill each column top to bottom; this mapping must match optionAt.
            int rx = x + (i / rowsPerColumn) * columnWidth;
            int ry = y + PAD + (i % rowsPerColumn) * ROW;
            /* Highlight the hovered option, header lines excepted. */
            if (i == over && option.action() != null) {
                graphics.fill(rx + 2, ry, rx + columnWidth - 2, ry + ROW, 0x40ffffff);
            }
            graphics.text(font, option.label(), rx + PAD + 1, ry + 2,
                    option.action() == null ? 0xFFA8B0B8 : 0xFFD8DEE4, false);
        }
    }

    /** Which option row is under the mouse, or -1. */
    private static int optionAt(double mx, double my) {
        // The top padding hits nothing; the bottom padding is cut off by the row check below.
        if (mx < x || mx >= x + width || my < y + PAD) {
            return -1;
        }
        int row = (int) ((my - y - PAD) / ROW);
        if (row >= rowsPerColumn) {
            return -1;
        }
        int i = (int) ((mx - x) / columnWidth) * rowsPerColumn + row;
        // The last column may be short, so an index past the list hits nothing.
        return i < options.size() ? i : -1;
    }

    /** Returns true if the click was taken (otherwise the event carries on). */
    static boolean click(double mx, double my) {
        if (!isOpen()) {
            return false;
        }
        boolean inside = mx >= x && mx < x + width && my >= y && my < y + height;
        if (nameBox != null) {
            // Every click is taken while the box is open; one outside also dismisses it.
            if (!inside) {
                close();
            }
            return true;//a click inside keeps the box open
        }
        int i = optionAt(mx, my);
        Runnable action = i >= 0 ? options.get(i).action() : null;
        if (action == null && inside) {
            return true;//clicked a header
        }
        close();//anything else closes the menu
        // Closing comes first because the action may open a name box or another menu, which a
        // later close would wipe.
        if (action != null) {
            action.run();
        }
        return true;
    }

    /** Escape closes; in the name box, Enter takes the name and the other keys are the box's. */
    static boolean key(KeyEvent event) {
        if (!isOpen()) {
            return false;
        }
        // Checked before the name box, so this key dismisses either form.
        if (event.key() == 41) {
            close();
            return true;
        }
        EditBox box = nameBox;
        if (box == null) {
            // With an option menu open, every other key is swallowed.
            return true;
        }
        if (event.key() == 40 || event.key() == 88) {
            // Read before close(), which clears it; a name that cleans to empty is dropped.
            Consumer<String> done = named;
            String name = BookmarkGroups.cleanName(box.getValue());
            close();
            if (done != null && !name.isEmpty()) {
                done.accept(name);
            }
            return true;
        }
        box.keyPressed(event);
        return true;
    }

    static boolean charTyped(CharacterEvent event) {
        // Only the name box takes typed characters; an option menu lets them through.
        if (nameBox == null) {
            return false;
        }
        nameBox.charTyped(event);
        return true;
    }

}
