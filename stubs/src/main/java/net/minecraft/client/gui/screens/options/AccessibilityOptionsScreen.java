// Stand-in for the host: the accessibility option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AccessibilityOptionsScreen extends OptionPageScreen {
    public AccessibilityOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.accessibility.title"));
    }

    public static OptionInstance<?>[] options(Options options) {
        // Only subtitles are listed here, while the real page lists many more accessibility
        // options.
        return new OptionInstance<?>[] {options.showSubtitles()};
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        return options(options);
    }
}
