// Stand-in for the host: the options menu: field of view and a button for each option page.
package net.minecraft.client.gui.screens.options;

import java.util.function.Function;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    private void page(String key, int index, Function<Screen, Screen> open) {
        int x = width / 2 - 155 + (index % 2) * 160;
        int y = 60 + (index / 2) * 24;
        addRenderableWidget(Button.builder(Component.translatable(key), b -> minecraft.gui.setScreen(open.apply(this)))
                .bounds(x, y, 150, 20).build());
    }

    /**
     * Only eight page buttons; the host menu also has buttons for resource packs, telemetry and
     * credits.
     */
    @Override
    protected void init() {
        OptionsList list = new OptionsList(width / 2 - 155, 32, 310, 24);
        list.addAll(options.fov());
        addRenderableWidget(list);
        page("options.skinCustomisation", 0, p -> new SkinCustomizationScreen(p, options));
        page("options.sounds", 1, p -> new SoundOptionsScreen(p, options));
        page("options.video", 2, p -> new VideoSettingsScreen(p, minecraft, options));
        page("options.controls", 3, p -> new ControlsScreen(p, options));
        page("options.language", 4, p -> new LanguageSelectScreen(p, options, minecraft.getLanguageManager()));
        page("options.chat", 5, p -> new ChatOptionsScreen(p, options));
        page("options.accessibility", 6, p -> new AccessibilityOptionsScreen(p, options));
        page("options.online", 7, p -> new OnlineOptionsScreen(p, options));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 15, -1);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
