// Stand-in for the host: common base of the option pages: a list of options and a Done button back to the parent.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionPageScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;

    protected OptionPageScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    protected abstract OptionInstance<?>[] pageOptions();

    @Override
    protected void init() {
        OptionsList list = new OptionsList(width / 2 - 155, 32, 310, height - 64);
        list.addAll(pageOptions());
        addRenderableWidget(list);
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
        // Nothing is saved here on leaving, unlike the host's option pages, which save the options
        // when the screen is removed.
        minecraft.gui.setScreen(lastScreen);
    }
}
