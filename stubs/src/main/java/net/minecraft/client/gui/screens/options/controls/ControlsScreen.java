// Stand-in for the host: the controls page.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionPageScreen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends OptionPageScreen {
    public ControlsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.title"));
    }

    /**
     * Empty here; the host page lists options like auto-jump and toggle sprint.
     */
    public static OptionInstance<?>[] options(Options options) {
        return new OptionInstance<?>[0];
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        return options(options);
    }
}
