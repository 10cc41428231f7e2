// Stand-in for the host: the video option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends OptionPageScreen {
    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(lastScreen, options, Component.translatable("options.videoTitle"));
    }

    public static OptionInstance<?>[] qualityOptions(Options options) {
        return new OptionInstance<?>[] {options.particles()};
    }

    public static OptionInstance<?>[] displayOptions(Options options) {
        return new OptionInstance<?>[] {options.fov()};
    }

    public static OptionInstance<?>[] preferenceOptions(Options options) {
        return new OptionInstance<?>[0];
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        // Three options only; the host video page lists many more, such as render distance, GUI
        // scale and brightness.
        return new OptionInstance<?>[] {options.graphicsPreset(), options.particles(), options.fov()};
    }
}
