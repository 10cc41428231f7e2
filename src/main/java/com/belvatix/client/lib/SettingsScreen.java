/*
 * Shows one mod's bound settings files as tabs, gathered from every scope, and lists either the
 * open file's settings under section headers or a ranked search across all of its files. Editors
 * write into the staged map, never into the settings, and both the editors and the rendering read
 * values back through shown(), so staged edits look applied. Whenever the tab, the search or the
 * scroll position changes, layoutRows must run to rebuild the rows and their widgets. Done and
 * Escape commit the staged edits through apply(), while Cancel clears them before returning to the
 * parent screen.
 */
package com.belvatix.client.lib;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;
import com.belvatix.lib.settings.Restart;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.SettingException;
import com.belvatix.lib.settings.SettingType;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;
import com.belvatix.lib.settings.SettingsNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A settings screen with one tab per settings file of a mod.
 *
 * The editor stages changes and only applies them when you press Done or
 * close the screen, so there is a single point where a change comes into
 * effect.
 */
public class SettingsScreen extends Screen {
    /**
     * Layout in pixels: each row is 22 tall, which holds a 20-tall editor plus a gap; rows start
     * at y 66, below the tabs and the search box; EDITOR_W is the width of the editor column.
     */
    private static final int ROW = 22;
    private static final int TOP = 66;
    private static final int EDITOR_W = 132;

    /**
     * ARGB colours for text and fills; MARK is the only partly transparent one, so a search
     * highlight does not hide what is under it.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA0A0A0;
    private static final int SECTION = 0xFFFFD27A;
    private static final int PINNED = 0xFFE8E8A0;
    private static final int PENDING = 0xFFFFA040;
    private static final int ERROR = 0xFFFF6060;
    private static final int MARK = 0x70FFD27A;
    private static final int LOCK = 0xFFB0B0B0;

    /** Marker for "put this back to its default". Distinct from null so a
     *  reset can be told apart from an untouched field. */
    private static final Object RESET = new Object();

    /**
     * parent is the screen returned to on close; modId selects which settings files get tabs.
     */
    private final Screen parent;
    private final String modId;
    /**
     * Rebuilt on every init; tab and tabButtons both index into it.
     */
    private final List<SettingsFile> files = new ArrayList<>();

    /** Edits that have not been applied yet. Keyed by the setting rather
     *  than its row, so a setting stays edited across scrolling and
     *  rebuilding, and across file tabs. Only applied on Done/Esc. */
    private final Map<Setting<?>, Object> staged = new LinkedHashMap<>();
    /**
     * Setting to the message from its last failed parse or validation; while an entry is present,
     * the row is drawn red and apply() skips the setting.
     */
    private final Map<Setting<?>, String> errors = new HashMap<>();

    /**
     * Editors and reset buttons for the rows on screen only; layoutRows removes them and creates
     * them again, and boxes is cleared with them.
     */
    private final List<AbstractWidget> rowWidgets = new ArrayList<>();
    private final Map<Setting<?>, EditBox> boxes = new HashMap<>();
    /** The text last typed into a field that did not parse or validate. */
    private final Map<Setting<?>, String> rejected = new HashMap<>();
    /**
     * Kept in the same order as files, so that a button's index is its file's tab.
     */
    private final List<Button> tabButtons = new ArrayList<>();

    /**
     * tab indexes files, scroll is the index in rows of the first visible row, and search holds
     * the query the rows were built from.
     */
    private int tab;
    private int scroll;
    private String search = "";

    /**
     * Survives re-init because each new box is built with the previous one passed to its
     * constructor.
     */
    @Nullable
    private EditBox searchBox;
    /** What to search for when the screen first opens, if anything. */
    @Nullable
    private String openWith;

    /** What the open list is showing. Rebuilt whenever the file tab or the
     *  search changes. */
    private List<Row> rows = List.of();

    /**
     * A header row has a null setting and only shows its section; a setting row carries its own
     * section as well.
     */
    private record Row(String section, @Nullable Setting<?> setting) {
    }

    public SettingsScreen(Screen parent, String modId) {
        super(Component.translatable("gui.belvatix.settings.title"));
        this.parent = parent;
        this.modId = modId;
    }

    /** Opens the screen with the search box already filled in, so the
     *  player does not have to type the search themselves. */
    public SettingsScreen(Screen parent, String modId, String search) {
        this(parent, modId);
        this.openWith = search;
    }

    /**
     * Width less a 20px margin, capped at 440; at width 300 the panel is 280 wide and left() is
     * 10.
     */
    private int panelWidth() {
        return Math.min(width - 20, 440);
    }

    private int left() {
        return (width - panelWidth()) / 2;
    }

    /**
     * Height left after the title and tabs (32), TOP and the bottom buttons (26), in whole rows
     * and never below one; at height 240, (240-32-66-26)/22 gives 5.
     */
    private int visibleRows() {
        return Math.max(1, (height - 32 - TOP - 26) / ROW);
    }

    @Override
    protected void init() {
        // Runs again on every resize or rebuild, so the file list is collected again each time.
        files.clear();
        for (Scope scope : Scope.values()) {
            for (SettingsFile file : Settings.files(scope)) {
                if (file.modId().equals(modId) && file.isBound()) files.add(file);
            }
        }
        // Keeps tab in range when files disappear: tab 2 with one file left becomes 0, and no
        // files also gives 0.
        tab = Math.min(tab, Math.max(0, files.size() - 1));

        // Tabs share the panel width, at most 120 each, and are centred; with 4 files and a 440
        // panel each tab is 110 wide.
        int tabW = files.isEmpty() ? 0 : Math.min(120, panelWidth() / files.size());
        int x = (width - tabW * files.size()) / 2;
        tabButtons.clear();
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            Button button = addRenderableWidget(Button.builder(fileName(files.get(i)), b -> {
                tab = index;
                scroll = 0;
                // Switching file tab leaves search mode rather than silently
                // showing nothing, or the other file's matches.
                if (searchBox != null) searchBox.setValue("");
                // Re-runs init, which lays out the new tab's rows.
                rebuildWidgets();
            }).bounds(x + i * tabW, 20, tabW - 2, 18).build());
            // While searching, every tab looks the same: more than one file
            // can have matches. Otherwise the open one is disabled.
            button.active = i != tab || searching();
            tabButtons.add(button);
        }

        // The box keeps its text across re-init, so an active search stays in effect after a
        // resize.
        searchBox = new EditBox(font, width / 2 - 100, 42, 200, 16, searchBox,
                Component.translatable("gui.belvatix.settings.search"));
        searchBox.setHint(Component.translatable("gui.belvatix.settings.search"));
        searchBox.setMaxLength(128);
        // openWith is consumed once, so a later re-init does not reapply it over what the player
        // typed since.
        if (openWith != null) {
            searchBox.setValue(openWith);
            search = openWith;
            openWith = null; // only the first time the screen opens
            setInitialFocus(searchBox);
        }
        searchBox.setResponder(text -> {
            // Returns early when the query is unchanged, so the scroll position is not reset by a
            // setValue that changes nothing.
            if (text.equals(search)) return;
            search = text;
            scroll = 0;
            layoutRows();
        });
        addRenderableWidget(searchBox);

        // Done goes through onClose, which applies the staged edits before leaving.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> onClose())
                .bounds(width / 2 - 154, height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
            // Cancel drops every staged edit and then leaves without applying anything.
            staged.clear();
            close();
        }).bounds(width / 2 + 4, height - 26, 150, 20).build());

        // Comes last because it sets the active state of tabButtons and reads files, both of which
        // are built above.
        layoutRows();
    }

    /** Whether the open list is the flat search result rather than a file. */
    private boolean searching() {
        // A blank or whitespace-only query has no terms, so it counts as not searching.
        return !SettingsSearch.terms(search).isEmpty();
    }

    /** What is to be shown: one file's settings under section headers, or
     *  the search matches from every file. */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        if (files.isEmpty()) return out;

        // Search mode puts every file's settings into one ranked list, with no header rows.
        if (searching()) {
            List<Setting<?>> all = new ArrayList<>();
            for (SettingsFile file : files) all.addAll(file.settings());
            for (Setting<?> setting : SettingsSearch.rank(all, SettingsScreen::doc, search)) {
                out.add(new Row(setting.section(), setting));
            }
            return out;
        }

        SettingsFile file = files.get(tab);
        // A header is added whenever the section changes from the previous setting's; sections "",
        // "a", "a", "b" give: setting, header a, setting, setting, header b, setting. An empty
        // section gets no header.
        String lastSection = null;
        for (Setting<?> setting : file.settings()) {
            if (!setting.section().equals(lastSection)) {
                lastSection = setting.section();
                if (!lastSection.isEmpty()) out.add(new Row(lastSection, null));
            }
            out.add(new Row(setting.section(), setting));
        }
        return out;
    }

    // --- the parts of a setting that search looks at --------------------

    /** What is searchable about a setting: the words the player sees, what
     *  its section and file are called, and its description. */
    static SettingsSearch.Doc doc(Setting<?> setting) {
        // The path is appended to the description, so words from the path match at description
        // weight.
        return new SettingsSearch.Doc(
                name(setting).getString(),
                sectionName(setting.file(), setting.section()).getString(),
                fileName(setting.file()).getString(),
                description(setting) + " " + setting.path());
    }

    static String description(Setting<?> setting) {
        String tooltipKey = setting.langKey() + ".tooltip";
        // A translated tooltip takes precedence; otherwise the comment lines are joined with
        // spaces.
        if (Language.getInstance().has(tooltipKey)) {
            return Language.getInstance().getOrDefault(tooltipKey);
        }
        return String.join(" ", setting.comment());
    }

    static Component sectionName(SettingsFile file, String section) {
        String key = file.sectionLangKey(section);
        return Language.getInstance().has(key)
                ? Component.translatable(key) : Component.literal(section);
    }

    /** Lay out editors for the rows currently on screen. */
    private void layoutRows() {
        // Throws away the previous row widgets and builds new ones from fresh rows, so each editor
        // shows the current staged or held value.
        for (AbstractWidget widget : rowWidgets) removeWidget(widget);
        rowWidgets.clear();
        boxes.clear();
        rows = rows();
        for (int i = 0; i < tabButtons.size(); i++) tabButtons.get(i).active = i != tab || searching();

        // Clamps scroll to the last full page: with 12 rows and 5 visible the highest value is 7,
        // and with fewer rows than fit it is 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - visibleRows()));
        int right = left() + panelWidth();
        for (int i = 0; i < visibleRows() && scroll + i < rows.size(); i++) {
            Setting<?> setting = rows.get(scroll + i).setting();
            // Header rows get no widgets; their text is drawn in extractRenderState.
            if (setting == null) continue;
            int y = TOP + i * ROW;
            boolean editable = canEdit(setting.file());

            // The editor sits 24px from the right edge to leave room for the 20-wide reset button
            // at right-20 and a 4px gap.
            AbstractWidget editor = editor(setting, right - 24 - EDITOR_W, y, editable);
            rowWidgets.add(addRenderableWidget(editor));

            Button reset = Button.builder(Component.literal("\u21ba"), b -> {
                // Stages the RESET marker rather than the default value, and clears any error so
                // that apply() does not skip the reset.
                staged.put(setting, RESET);
                errors.remove(setting);
                layoutRows();
            }).bounds(right - 20, y, 20, 20)
                    .tooltip(Tooltip.create(Component.translatable("gui.belvatix.settings.reset",
                            defaultText(setting)))).build();
            // Active when something other than RESET is staged, or when nothing is staged and
            // isPinned() holds; once a reset is staged, the button stays inactive.
            reset.active = editable && (staged.containsKey(setting)
                    ? staged.get(setting) != RESET : setting.isPinned());
            rowWidgets.add(addRenderableWidget(reset));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> AbstractWidget editor(Setting<T> setting, int x, int y, boolean editable) {
        SettingType<T> type = setting.type();
        final T shown = shown(setting);
        List<T> choices = type.choices();

        // A type with choices gets a button that cycles through them; any other type gets a text
        // box.
        if (!choices.isEmpty()) {
            Button button = Button.builder(choiceLabel(setting, shown), b -> {
                T current = shown(setting);
                // Moves to the next choice and wraps: index 2 of 3 goes to 0. A value missing from
                // choices gives indexOf -1, which lands on the first choice.
                int next = (choices.indexOf(current) + 1) % choices.size();
                stage(setting, choices.get(next));
                b.setMessage(choiceLabel(setting, choices.get(next)));
                // Rebuild the rows so the reset button follows the new value.
                layoutRows();
            }).bounds(x, y, EDITOR_W, 20).build();
            button.active = editable;
            return button;
        }

        // Colour boxes are 22px narrower, leaving the gap where extractRenderState draws the
        // swatch.
        boolean colour = type.kind() == SettingType.Kind.COLOUR;
        EditBox box = new EditBox(font, x + 1, y + 1, (colour ? EDITOR_W - 22 : EDITOR_W) - 2, 18,
                name(setting));
        box.setMaxLength(32767);
        // Shows the rejected text while the error stands, so an invalid entry survives scrolling
        // and rebuilding rather than snapping back.
        box.setValue(errors.containsKey(setting) && rejected.containsKey(setting)
                ? rejected.get(setting) : type.toText(shown));
        box.setEditable(editable);
        box.setResponder(text -> {
            try {
                // Parses, then validates; a problem from either becomes a SettingException,
                // recorded together with the text that caused it.
                T value = type.fromText(text);
                String problem = setting.problemWith(value);
                if (problem != null) throw new SettingException(problem);
                errors.remove(setting);
                box.setTextColor(0xFFE0E0E0);
                box.setTooltip(null);
                // Stages the corrected value, while the box keeps the text exactly as typed.
                stage(setting, type.correct(value));
            } catch (SettingException e) {
                errors.put(setting, e.getMessage());
                rejected.put(setting, text);
                box.setTextColor(ERROR);
                box.setTooltip(Tooltip.create(Component.literal(e.getMessage())));
            }
        });
        // Restores the error styling on a box that was rebuilt while its setting still had an
        // error.
        String error = errors.get(setting);
        if (error != null) {
            box.setTextColor(ERROR);
            box.setTooltip(Tooltip.create(Component.literal(error)));
        }
        boxes.put(setting, box);
        return box;
    }

    /** Stage a value, unless it is already what the setting holds — staging
     *  that would mark the setting changed for no reason. */
    private <T> void stage(Setting<T> setting, T value) {
        // Drops the staged entry when the value equals what the setting holds. That does not
        // happen for remote settings, which are always staged, or over a staged RESET, which the
        // new value replaces instead.
        if (setting.type().same(value, setting.get()) && !setting.isRemote() && staged.get(setting) != RESET) {
            staged.remove(setting);
        } else {
            staged.put(setting, value);
        }
    }

    /** The value a setting is editing right now: what has been staged, or
     *  what it currently holds. */
    @SuppressWarnings("unchecked")
    private <T> T shown(Setting<T> setting) {
        Object value = staged.get(setting);
        // RESET shows the default; otherwise a staged value is used if present, else the value the
        // setting currently holds.
        if (value == RESET) return setting.defaultValue();
        return value != null ? (T) value : setting.get();
    }

    private <T> Component choiceLabel(Setting<T> setting, T value) {
        // Booleans show on/off. Other values look up the lang key plus the value's text in lower
        // case, so a value written "Fast" looks up "<langKey>.fast", and the raw text is the
        // fallback.
        if (value instanceof Boolean flag) {
            return Component.translatable(flag
                    ? "gui.belvatix.settings.on" : "gui.belvatix.settings.off");
        }
        String key = setting.langKey() + "." + setting.type().toText(value).toLowerCase(Locale.ROOT);
        return Language.getInstance().has(key)
                ? Component.translatable(key) : Component.literal(setting.type().toText(value));
    }

    private static <T> String defaultText(Setting<T> setting) {
        return setting.type().toText(setting.defaultValue());
    }

    static Component name(Setting<?> setting) {
        return Language.getInstance().has(setting.langKey())
                ? Component.translatable(setting.langKey()) : Component.literal(setting.key());
    }

    static Component fileName(SettingsFile file) {
        return Language.getInstance().has(file.langKey())
                ? Component.translatable(file.langKey()) : Component.literal(file.name());
    }

    private boolean canEdit(SettingsFile file) {
        // Server-scope files need operator status while connected; without a connection, every
        // file is editable.
        if (file.scope() == Scope.SERVER && minecraft.getConnection() != null) {
            return ClientOperators.isOperator(minecraft);
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 7, TEXT);

        int left = left();
        boolean searching = searching();
        List<String> terms = SettingsSearch.terms(search);

        // With no rows, the message tells no matches apart from an empty file; with matches, their
        // count goes above the list.
        if (rows.isEmpty()) {
            String key = searching
                    ? "gui.belvatix.settings.nothing" : "gui.belvatix.settings.empty";
            graphics.centeredText(font, Component.translatable(key), width / 2, TOP + 6, DIM);
        } else if (searching) {
            String count = Component.translatable("gui.belvatix.settings.matches",
                    rows.size()).getString();
            graphics.text(font, count, left, 56, DIM, false);
        }

        for (int i = 0; i < visibleRows() && scroll + i < rows.size(); i++) {
            Row row = rows.get(scroll + i);
            int y = TOP + i * ROW;
            // Used only by header rows, and those appear only outside search mode, where tab is
            // the file being listed.
            SettingsFile file = files.get(tab);

            if (row.setting() == null) {
                graphics.text(font, sectionName(file, row.section()), left, y + 8, SECTION, true);
                continue;
            }
            Setting<?> setting = row.setting();

            // Pending when the setting already reports it, or when a staged edit needs a restart.
            // Colour precedence is error, then pending, then pinned or staged, then plain.
            boolean pending = setting.isPending()
                    || (staged.containsKey(setting) && setting.restart() != Restart.NONE);
            int colour = errors.containsKey(setting) ? ERROR
                    : pending ? PENDING
                    : (setting.isPinned() || staged.containsKey(setting)) ? PINNED : TEXT;

            Component name = name(setting);
            // The name column is what the editor, reset button and margins leave; a 440 panel
            // gives 278px.
            int nameWidth = panelWidth() - EDITOR_W - 30;
            int textX = left;
            if (!canEdit(setting.file())) {
                // Uneditable rows get a padlock icon, and their text moves 10px to the right.
                lock(graphics, left, y + (searching ? 2 : 6));
                textX += 10;
            }

            // " *" marks a setting that needs a restart, and the whole label is cut to fit the
            // column.
            String shown = font.plainSubstrByWidth(
                    name.getString() + (setting.restart() != Restart.NONE ? " *" : ""),
                    nameWidth - (textX - left));
            // Search rows use two lines, name at y+2 and location at y+12; otherwise the name is
            // centred at y+6.
            int nameY = searching ? y + 2 : y + 6;
            mark(graphics, shown, terms, textX, nameY);
            graphics.text(font, Component.literal(shown), textX, nameY, colour, true);

            if (searching) {
                // The second line says which file and section the setting
                // lives in — enough to tell two settings with the same name
                // apart.
                String where = fileName(setting.file()).getString();
                if (!setting.section().isEmpty()) {
                    where += " > " + sectionName(setting.file(), setting.section()).getString();
                }
                where = font.plainSubstrByWidth(where, nameWidth - (textX - left));
                mark(graphics, where, terms, textX, y + 12);
                graphics.text(font, where, textX, y + 12, DIM, false);
            }

            if (setting.type().kind() == SettingType.Kind.COLOUR) {
                // Drawn in the 22px gap left by the narrower colour box, just left of the editor.
                swatch(graphics, setting, left + panelWidth() - 24 - 20, y);
            }

            // The tooltip shows only while the mouse is over the name column of this row.
            if (mouseX >= left && mouseX < left + nameWidth && mouseY >= y && mouseY < y + ROW) {
                graphics.setTooltipForNextFrame(font, font.split(tooltip(setting), 280), mouseX, mouseY);
            }
        }

        if (rows.size() > visibleRows()) {
            // Shows the visible range; scroll 3 with 5 visible rows out of 12 reads "4-8 / 12".
            String where = (scroll + 1) + "-" + Math.min(rows.size(), scroll + visibleRows())
                    + " / " + rows.size();
            graphics.text(font, where, left + panelWidth() - font.width(where), 56, DIM, false);
        }

        notices(graphics);
        // Draws the widgets after the row text.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Highlight where the search terms sit in {@code text}. */
    private void mark(GuiGraphicsExtractor graphics, String text, List<String> terms, int x, int y) {
        for (int[] span : SettingsSearch.spans(text, terms)) {
            // Turns character offsets into pixels by measuring the text before each end; the end
            // is clamped to the text length because the name may have been cut short.
            int from = x + font.width(text.substring(0, span[0]));
            int to = x + font.width(text.substring(0, Math.min(span[1], text.length())));
            graphics.fill(from - 1, y - 1, to, y + 9, MARK);
        }
    }

    /**
     * An 8x9 padlock drawn from rectangles: a bar and two sides for the shackle, a body below, and
     * a dark keyhole.
     */
    private static void lock(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 2, y, x + 6, y + 1, LOCK);
        graphics.fill(x + 1, y + 1, x + 2, y + 4, LOCK);
        graphics.fill(x + 6, y + 1, x + 7, y + 4, LOCK);
        graphics.fill(x, y + 4, x + 8, y + 9, LOCK);
        graphics.fill(x + 3, y + 5, x + 5, y + 7, 0xFF404040);
    }

    private void swatch(GuiGraphicsExtractor graphics, Setting<?> setting, int x, int y) {
        Object value = shown(setting);
        // Anything that is not an Integer is drawn as 0, which leaves only the white backing
        // visible.
        int argb = value instanceof Integer i ? i : 0;
        // A black border, then a white backing, then the colour, so a colour with alpha appears
        // blended over white.
        graphics.fill(x, y + 1, x + 18, y + 19, 0xFF000000);
        graphics.fill(x + 1, y + 2, x + 17, y + 18, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 2, x + 17, y + 18, argb);
    }

    private <T> Component tooltip(Setting<T> setting) {
        List<String> lines = new ArrayList<>();
        // The lines are description, what the type says about itself, the default, and then one
        // line per condition that applies: restart, world reload, value from the server, locked.
        lines.add(description(setting));
        lines.addAll(setting.type().describe());
        Component out = Component.literal(String.join("\n", lines));
        out = Component.empty().append(out).append("\n")
                .append(Component.translatable("gui.belvatix.settings.default", defaultText(setting)));
        if (setting.restart() == Restart.GAME) {
            out = Component.empty().append(out).append("\n")
                    .append(Component.translatable("gui.belvatix.settings.needs_restart"));
        }
        if (setting.restart() == Restart.WORLD) {
            out = Component.empty().append(out).append("\n")
                    .append(Component.translatable("gui.belvatix.settings.needs_world"));
        }
        if (setting.isRemote()) {
            out = Component.empty().append(out).append("\n")
                    .append(Component.translatable("gui.belvatix.settings.from_server"));
        }
        if (!canEdit(setting.file())) {
            out = Component.empty().append(out).append("\n")
                    .append(Component.translatable("gui.belvatix.settings.locked"));
        }
        return out;
    }

    private void notices(GuiGraphicsExtractor graphics) {
        // Notices stack upward from height-44; when the read-only line shows, the restart line
        // moves up 11px.
        int y = height - 44;
        // In search mode, the list counts as read-only if any result is uneditable; otherwise it
        // depends on the open file.
        boolean locked = searching()
                ? rows.stream().anyMatch(r -> r.setting() != null && !canEdit(r.setting().file()))
                : !files.isEmpty() && !canEdit(files.get(tab));
        if (locked) {
            graphics.centeredText(font, Component.translatable("gui.belvatix.settings.read_only"),
                    width / 2, y, PENDING);
            y -= 11;
        }
        // Shown when any setting is already pending or any staged edit needs a restart.
        boolean restart = !Settings.pending().isEmpty()
                || staged.keySet().stream().anyMatch(s -> s.restart() != Restart.NONE);
        if (restart) {
            graphics.centeredText(font, Component.translatable("gui.belvatix.settings.restart_notice"),
                    width / 2, y, PENDING);
        }
        if (!errors.isEmpty()) {
            graphics.centeredText(font, Component.translatable("gui.belvatix.settings.has_errors"),
                    width / 2, height - 44 + 11 - 1, ERROR);
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        int before = scroll;
        // Each wheel notch moves two rows, whatever its magnitude; the rows are laid out again
        // only when the clamped value changes.
        scroll -= (int) Math.signum(scrollY) * 2;
        scroll = Math.max(0, Math.min(scroll, rows.size() - visibleRows()));
        if (scroll != before) layoutRows();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchBox != null) {
            // Clear, rather than leaving the screen, when there is something
            // in the box to clear. A second escape leaves.
            if (event.isEscape() && !searchBox.getValue().isEmpty()) {
                searchBox.setValue("");
                setFocused(searchBox);
                return true;
            }
            // Ctrl-Tab, not Tab: Tab is how the fields are navigated.
            if (event.key() == InputConstants.KEY_TAB && event.hasControlDownWithQuirk()) {
                setFocused(searchBox);
                searchBox.moveCursorToEnd(false);
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Done and Escape both end up here; Escape reaches it only once the search box is empty.
        apply();
        close();
    }

    private void close() {
        minecraft.gui.setScreen(parent);
    }

    /** Commit the staged edits. Here, and only here, do changes reach the
     *  settings themselves. */
    private void apply() {
        // Applies edits in staging order, because staged is a LinkedHashMap, then clears them.
        for (Map.Entry<Setting<?>, Object> entry : staged.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
        staged.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void apply(Setting<T> setting, Object value) {
        // Skips settings whose last input failed, and files the player cannot edit.
        if (errors.containsKey(setting)) return;
        if (!canEdit(setting.file())) return;

        // While connected, server-scope edits are sent as requests; otherwise they change the
        // setting directly.
        boolean toServer = setting.file().scope() == Scope.SERVER
                && minecraft.getConnection() != null;
        try {
            if (value == RESET) {
                if (toServer) SettingsNetwork.requestReset(setting);
                else setting.reset();
            } else if (toServer) {
                SettingsNetwork.requestEdit(setting, value);
            } else {
                setting.set((T) value);
            }
        } catch (RuntimeException e) {
            // A failure is logged, and the remaining staged edits still apply.
            LogUtils.getLogger().warn("Could not change setting {}: {}", setting.path(), e.getMessage());
        }
    }
}
