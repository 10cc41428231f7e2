// Stand-in for the host: the language page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends OptionPageScreen {
    public LanguageSelectScreen(Screen lastScreen, Options options, Minecraft.LanguageManager languages) {
        super(lastScreen, options, Component.translatable("options.language.title"));
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        // The language manager is ignored and the page stays empty, while the real screen lists
        // languages to pick.
        return new OptionInstance<?>[0];
    }
}
