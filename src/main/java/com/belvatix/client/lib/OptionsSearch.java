package com.belvatix.client.lib;

import com.mojang.logging.LogUtils;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.AccessibilityOptionsScreen;
import net.minecraft.client.gui.screens.options.ChatOptionsScreen;
import net.minecraft.client.gui.screens.options.FontOptionsScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.options.MouseSettingsScreen;
import net.minecraft.client.gui.screens.options.OnlineOptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.SkinCustomizationScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Adds a search box to the main options screen that finds the vanilla options and the
 * mods' settings, and outlines the option a hit leads to on the page it opens.
 */
public final class OptionsSearch {

    /** How long the outline stays on the option a hit leads to. */
    private static final int OUTLINE_MILLIS = 2500;

    /** Options screen buttons that are not offered as search results of their own. */
    private static final Set<String> KNOWN_BUTTONS = Set.of(
            "options.skinCustomisation", "options.sounds", "options.video", "options.controls",
            "options.language", "options.chat", "options.accessibility", "options.online", "gui.done");

    /**
     * The search box on the current options screen. It is null when none was added, and it is
     * reset each time an options screen initialises.
     */
    private static @Nullable EditBox box;

    /** The option to outline on the next screen that opens. */
    private static @Nullable Object outlineOption;

    /** The label of the option to outline, used when the option itself is not found. */
    private static @Nullable String outlineName;
    /**
     * The widget being outlined, and the System.currentTimeMillis time at which its outline ends.
     */
    private static @Nullable AbstractWidget outlined;
    private static long outlineUntil;

    /**
     * @param description shown with the name: the mods' settings show their own, a key
     *                    binding shows its category
     * @param option the option a hit on one of the vanilla pages is about; null for the
     *               mods' settings and for pages
     */
    public record Result(
            String name,
            String where,
            String description,
            Function<Screen, @Nullable Screen> open,
            @Nullable Object option
    ) {}

    public static void init() {
        NeoForge.EVENT_BUS.addListener(OptionsSearch::onInit);
        NeoForge.EVENT_BUS.addListener(OptionsSearch::onKey);
        NeoForge.EVENT_BUS.addListener(OptionsSearch::onRender);
    }

    /**
     * Runs after a screen has built its widgets, so its options lists exist. Every screen other
     * than the main options screen may be the target of a pending hit.
     */
    private static void onInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof OptionsScreen options)) {
            pointOut(screen);
            return;
        }
        // Cleared first, so a failure or a narrow screen leaves no stale box for onKey.
        box = null;
        try {
            // At most 130 wide, leaving 60 beside the centre. Width 320 gives min(130, 100) = 100;
            // width 220 gives 50, and then no box.
            int w = Math.min(130, screen.width / 2 - 60);
            // too narrow a screen gets no search box
            if (w < 60) return;
            Minecraft mc = Minecraft.getInstance();
            EditBox search = new EditBox(mc.font, 6, 6,
                    w, 16, Component.translatable("gui.belvatix.options_search.hint"));
            search.setHint(Component.translatable("gui.belvatix.options_search.hint"));
            search.setMaxLength(128);
            // typing anything opens the search screen with the text
            search.setResponder(text -> {
                // Blank text, such as a cleared box, opens nothing.
                if (!text.isBlank()) mc.gui.setScreen(new OptionsSearchScreen(options, text));
            });
            event.addListener(search);
            box = search;
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("Could not add the options search box", e);
        }
    }

    /** Focuses the search box on the options screen when key 9 is pressed with Control. */
    private static void onKey(ScreenEvent.KeyPressed.Pre event) {
        KeyEvent key = event.getKeyEvent();
        if (box != null && event.getScreen() instanceof OptionsScreen screen
                && key.key() == 9 && key.hasControlDownWithQuirk()) {
            screen.setFocused(box);
            // Cancelling stops the options screen from also handling this key press.
            event.setCanceled(true);
        }
    }

    /** Remembers the option to outline on the next screen that opens. */
    static void pointAtNext(@Nullable Object option, String name) {
        outlineOption = option;
        outlineName = name;
        // Clearing the outline stops an outline still showing on the current screen.
        outlined = null;
    }

    /**
     * Finds the remembered option on the screen's options list, by the option itself or
     * else by the first widget whose label starts with its name, scrolls it into the
     * middle and starts outlining it.
     */
    private static void pointOut(Screen screen) {
        // Without a pending target, screens open with no outline. A pending target is consumed
        // even when it is not found, so it applies to one screen only.
        if (outlineOption == null && outlineName == null) return;
        Object option = outlineOption;
        String name = outlineName;
        outlineOption = null;
        outlineName = null;
        try {
            for (GuiEventListener child : screen.children()) {
                if (!(child instanceof OptionsList list)) continue;
                // An OptionInstance is looked up by the list. Anything else, or an instance that
                // yields no widget, falls back to the label match below.
                AbstractWidget widget = option instanceof OptionInstance<?> instance
                        ? list.findOption(instance) : null;
                // The summed height of the rows above the current one, which is its offset in the
                // list.
                int y = 0;
                for (GuiEventListener row : ((ContainerEventHandler) list).children()) {
                    if (!(row instanceof ContainerEventHandler entry) || !(row instanceof LayoutElement placed)) continue;
                    for (GuiEventListener part : entry.children()) {
                        // The first label starting with the name wins.
                        if (widget == null && name != null && part instanceof AbstractWidget w
                                && w.getMessage().getString().startsWith(name)) widget = w;
                        if (part == widget) {
                            // Centres the row in the list. A row at y 200, 20 high, in a list 160
                            // high scrolls to 200 + 10 - 80 = 130.
                            list.setScrollAmount(y + placed.getHeight() / 2.0 - list.getHeight() / 2.0);
                            outlined = widget;
                            outlineUntil = System.currentTimeMillis() + OUTLINE_MILLIS;
                            return;
                        }
                    }
                    y += placed.getHeight();
                }
            }
        } catch (RuntimeException e) {
            // nothing to mark is not a problem worth failing over
            LogUtils.getLogger().debug("Could not point out option {}", name, e);
        }
    }

    /**
     * Runs after every screen render. The outline ends when its time is up, whatever screen is
     * shown.
     */
    private static void onRender(ScreenEvent.Render.Post event) {
        AbstractWidget widget = outlined;
        if (widget == null) return;
        long left = outlineUntil - System.currentTimeMillis();
        if (left <= 0) {
            outlined = null;
            return;
        }
        // an option scrolled outside its list is not outlined
        OptionsList shown = null;
        for (GuiEventListener child : event.getScreen().children()) {
            if (child instanceof OptionsList list && ((ContainerEventHandler) list).children().stream()
                    .anyMatch(e -> e instanceof ContainerEventHandler entry && entry.children().contains(widget))) shown = list;
        }
        // The outline is drawn only while the widget lies wholly within its list's bounds.
        if (shown == null || widget.getY() < shown.getY() || widget.getBottom() > shown.getBottom()) return;
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        // fades out over the last 600 ms
        int alpha = (int) Math.min(0xFF, left * 0xFF / 600);
        // Alpha sits in the top byte over a fixed colour, and the box extends 2 beyond each side.
        // With 300 ms left, alpha is 300 * 255 / 600 = 127; from 600 ms up it stays 255.
        graphics.outline(widget.getX() - 2, widget.getY() - 2, widget.getWidth() + 4, widget.getHeight() + 4, (alpha << 24) | 0xFFD27A);
    }

    /**
     * A page of the options: its name, the options on it and how to open it.
     *
     * @param options empty for a page reached by a button of the main options screen
     * @param open answers null when the page was opened in its own way instead of by
     *             returning a screen
     */
    private record Page(String id, Component title, List<?> options, Function<Screen, @Nullable Screen> open) {}

    /**
     * Built afresh on each call from the current options. The order is vanilla pages, then pages
     * for the main screen's other buttons, then the main screen with the leftover options, then
     * every bound mod settings file.
     */
    static List<Result> results(OptionsScreen optionsScreen) {
        List<Result> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        Options o = mc.options;
        List<Page> pages = new ArrayList<>();
        page(pages, "video", Component.translatable("options.videoTitle"),
                () -> concat(VideoSettingsScreen.qualityOptions(o), VideoSettingsScreen.displayOptions(o),
                        VideoSettingsScreen.preferenceOptions(o), new Object[]{o.graphicsPreset()}),
                p -> new VideoSettingsScreen(p, mc, o));
        page(pages, "controls", Component.translatable("controls.title"),
                () -> List.of(ControlsScreen.options(o)), p -> new ControlsScreen(p, o));
        page(pages, "mouse", Component.translatable("options.mouse_settings.title"),
                () -> List.of(MouseSettingsScreen.options(o)),
                // the mouse screen is opened from below the controls, so closing it
                // returns there instead of dropping onto the main options screen
                p -> new MouseSettingsScreen(new ControlsScreen(p, o), o));
        page(pages, "keybinds", Component.translatable("controls.keybinds.title"),
                () -> List.of(o.keyMappings),
                p -> new KeyBindsScreen(new ControlsScreen(p, o), o));
        page(pages, "sound", Component.translatable("options.sounds.title"),
                () -> {
                    List<Object> sound = new ArrayList<>();
                    for (SoundSource source : SoundSource.values()) sound.add(o.getSoundSourceOptionInstance(source));
                    sound.addAll(List.of(o.soundDevice(), o.showSubtitles(), o.directionalAudio(),
                            o.musicFrequency(), o.musicToast()));
                    return sound;
                },
                p -> new SoundOptionsScreen(p, o));
        page(pages, "skin", Component.translatable("options.skinCustomisation.title"),
                () -> {
                    List<Object> skin = new ArrayList<>(Arrays.asList(PlayerModelPart.values()));
                    skin.add(o.mainHand());
                    return skin;
                },
                p -> new SkinCustomizationScreen(p, o));
        // The language page lists no options, so it is found by its title only.
        page(pages, "language", Component.translatable("options.language.title"), List::of,
                p -> new LanguageSelectScreen(p, o, mc.getLanguageManager()));
        // reached from below the language: closing it returns there
        page(pages, "font", Component.translatable("options.font.title"),
                () -> List.of(FontOptionsScreen.options(o)),
                p -> new FontOptionsScreen(new LanguageSelectScreen(p, o, mc.getLanguageManager()), o));
        page(pages, "chat", Component.translatable("options.chat.title"),
                () -> List.of(ChatOptionsScreen.options(o)), p -> new ChatOptionsScreen(p, o));
        page(pages, "accessibility", Component.translatable("options.accessibility.title"),
                () -> List.of(AccessibilityOptionsScreen.options(o)), p -> new AccessibilityOptionsScreen(p, o));
        page(pages, "online", Component.translatable("options.online.title"),
                () -> List.of(o.inGameNotification(), o.sharePresence(), o.allowServerListing(),
                        o.realmsNotifications()),
                p -> new OnlineOptionsScreen(p, o));
        // Button page ids start with "button:", so they cannot repeat a vanilla page id.
        buttonPages(pages, optionsScreen);
        // the main options screen takes every option no other page claimed
        Page main = new Page("options", Component.translatable("options.title"), List.of(o.fov()), p -> optionsScreen);
        List<OptionsIndex.Page> indexPages = new ArrayList<>();
        for (Page page : pages) indexPages.add(new OptionsIndex.Page(page.id(), page.title().getString(), page.options()));
        List<net.minecraft.client.OptionInstance> walked = OptionsIndex.walk(o, net.minecraft.client.OptionInstance.class);
        List<OptionsIndex.Entry> entries = OptionsIndex.build(indexPages, walked,
                new OptionsIndex.Page(main.id(), main.title().getString(), main.options()),
                OptionsSearch::nameOf, OptionsSearch::describe);
        for (OptionsIndex.Entry entry : entries) {
            // Entries map back to their page by id. An id not found opens the main options screen.
            Page page = entry.pageId().equals(main.id()) ? main
                    : pages.stream().filter(p -> p.id().equals(entry.pageId())).findFirst().orElse(main);
            // Page entries have no option and are shown as found on the main options screen.
            // Option entries show their page's title.
            String where = entry.option() == null ? Component.translatable("options.title").getString() : entry.pageTitle();
            out.add(new Result(entry.name(), where, entry.description(), page.open(), entry.option()));
        }
        String ours = Component.translatable("gui.belvatix.settings.title").getString();
        for (Scope scope : Scope.values()) {
            for (SettingsFile file : Settings.files(scope)) {
                // unbound settings files are left out
                if (!file.isBound()) continue;
                for (Setting<?> setting : file.settings()) {
                    String name = SettingsScreen.name(setting).getString();
                    // Reads as settings title > file > section, with the section part only for a
                    // non-empty section.
                    String where = ours + " > " + SettingsScreen.fileName(file).getString()
                            + (setting.section().isEmpty() ? "" : " > " + SettingsScreen.sectionName(file, setting.section()).getString());
                    // The setting's path follows its description after a space.
                    out.add(new Result(name, where, SettingsScreen.description(setting) + " " + setting.path(),
                            p -> new SettingsScreen(p, file.modId(), name), null));
                }
            }
        }
        return out;
    }

    /**
     * Options are read here, once per call to results. A failing supplier, including a linkage
     * error, drops only its page.
     */
    private static void page(List<Page> pages, String id, Component title, Supplier<List<?>> options, Function<Screen, @Nullable Screen> open) {
        try {
            pages.add(new Page(id, title, options.get(), open));
        } catch (RuntimeException | LinkageError e) {
            // a page whose options cannot be read is left out instead of failing the search
            LogUtils.getLogger().warn("Options search: could not read the {} options", id, e);
        }
    }

    /**
     * Adds a page for every labelled button of the main options screen that is not in
     * {@link #KNOWN_BUTTONS}; opening such a page presses the button.
     */
    private static void buttonPages(List<Page> pages, OptionsScreen screen) {
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof Button button) || button.getMessage() == null) continue;
            // Translatable labels are keyed by their translation key, others by their shown text.
            // The key also forms the page id.
            String key = button.getMessage().getContents() instanceof TranslatableContents t
                    ? t.getKey() : button.getMessage().getString();
            if (KNOWN_BUTTONS.contains(key) || button.getMessage().getString().isBlank()) continue;
            // Listed with no options, so only the button's label is searchable.
            pages.add(new Page("button:" + key, button.getMessage(), List.of(), p -> {
                // a disabled button is not pressed; the options screen stays
                if (!button.active) return screen;
                button.onPress(new KeyEvent(40, 0, 0));
                // The press opens its screen by itself, so no screen is returned.
                return null;
            }));
        }
    }

    private static List<Object> concat(Object[]... arrays) {
        List<Object> out = new ArrayList<>();
        for (Object[] array : arrays) out.addAll(Arrays.asList(array));
        return out;
    }

    private static String nameOf(Object option) {
        if (option instanceof net.minecraft.client.OptionInstance<?> instance) return instance.toString();
        if (option instanceof KeyMapping key) return net.minecraft.network.chat.Component.translatable(key.getName()).getString();
        if (option instanceof PlayerModelPart part) return part.getName().getString();
        // Any other kind gets an empty name, which the index leaves out.
        return "";
    }

    /** Only a key bind has a description here: everything else is named in full already. */
    private static String describe(Object option) {
        if (option instanceof KeyMapping key) {
            return net.minecraft.network.chat.Component.translatable("gui.belvatix.options_search.key_bind",
                    key.getCategory().label()).getString();
        }
        return "";
    }

    private OptionsSearch() {}
}
