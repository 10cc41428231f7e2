// Stand-in for the host: the sound option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends OptionPageScreen {
    public SoundOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.sounds.title"));
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        // No volume sliders; the host page starts with one per sound source.
        return new OptionInstance<?>[] {options.soundDevice(), options.showSubtitles(), options.directionalAudio(),
                options.musicFrequency(), options.musicToast()};
    }
}
