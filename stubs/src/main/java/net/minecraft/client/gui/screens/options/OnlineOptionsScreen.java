// Stand-in for the host: the online option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OnlineOptionsScreen extends OptionPageScreen {
    public OnlineOptionsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.online.title"));
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        return new OptionInstance<?>[] {options.inGameNotification(), options.sharePresence(), options.allowServerListing(),
                options.realmsNotifications()};
    }
}
