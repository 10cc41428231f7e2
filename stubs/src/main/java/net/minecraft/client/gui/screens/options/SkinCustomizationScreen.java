// Stand-in for the host: the skin customisation option page.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SkinCustomizationScreen extends OptionPageScreen {
    public SkinCustomizationScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("options.skinCustomisation.title"));
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        // Only main hand; the host page also toggles each skin layer.
        return new OptionInstance<?>[] {options.mainHand()};
    }
}
