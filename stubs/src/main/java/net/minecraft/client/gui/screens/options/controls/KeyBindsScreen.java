// Stand-in for the host: the key bindings page (lists the key mappings as text).
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionPageScreen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionPageScreen {
    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.keybinds.title"));
    }

    @Override
    protected OptionInstance<?>[] pageOptions() {
        // Draws each mapping as one line of plain text; the host page is an editable list with a
        // reset button per key.
        return new OptionInstance<?>[0];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int y = 32;
        for (KeyMapping key : options.keyMappings) {
            graphics.text(font, Component.translatable(key.getName()).getString() + ": " + key.getTranslatedKeyMessage().getString(),
                    10, y, -1, false);
            y += 10;
        }
    }
}
