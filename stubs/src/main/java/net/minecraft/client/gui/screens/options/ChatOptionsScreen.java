// Stand-in for the host: the chat option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChatOptionsScreen extends OptionPageScreen {
    public ChatOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.chat.title"));
    }

    public static OptionInstance<?>[] options(Options options) {
        // The list is empty here, while the real chat page lists its chat settings.
        return new OptionInstance<?>[0];
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        return options(options);
    }
}
