/*
 * Opens a small channel-tuning window when the server's FREQUENCY_SCREEN packet arrives, once a
 * handler has been registered during client setup. The packet seeds the title, the privacy flag
 * and the channel box. The +/- buttons rewrite the box text through channel() and step(), and Done
 * sends the position, the clamped channel and the privacy flag back as a Tune before closing.
 * init() may run again on resize, so it lays everything out afresh while carrying over the typed
 * text and the privacy state held in fields.
 */
package com.belvatix.client.remote;

import com.belvatix.remote.RemoteNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The channel tuner for the Wireless Redstone Transmitter and Receiver, opened when the server sends
 * {@link RemoteNet#FREQUENCY_SCREEN}.
 * <p>
 * The channel is typed or stepped with +/-, the privacy toggle flips in place, and Done sends the whole thing
 * back as a {@link RemoteNet.Tune}. A rebuild of the screen keeps whatever was typed in the channel box.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public class FrequencyScreen extends Screen {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 110;

    /**
     * The packet that opened the screen. Its channel only seeds the box on the first init, while
     * its position is echoed back on Done.
     */
    private final RemoteNet.FrequencyScreen start;
    private boolean makePrivate;
    private EditBox channelBox;
    private int left;
    private int top;

    private FrequencyScreen(RemoteNet.FrequencyScreen start) {
        super(Component.translatable(start.transmitter()
                ? "block.belvatix.wireless_redstone_transmitter"
                : "block.belvatix.wireless_redstone_receiver"));
        this.start = start;
        this.makePrivate = start.isPrivate();
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Registered once at client setup. Each packet builds a new screen from its payload and
        // replaces whatever screen is open.
        RemoteNet.FREQUENCY_SCREEN.onClient(open ->
                Minecraft.getInstance().gui.setScreen(new FrequencyScreen(open)));
    }

    @Override
    protected void init() {
        left = (width - WIDTH) / 2;
        top = (height - HEIGHT) / 2;
        // On the first init channelBox is still null, so the packet's channel is used; on later
        // calls the old box's text, valid or not, is kept.
        String kept = channelBox != null ? channelBox.getValue() : Integer.toString(start.channel());

        // The row starts past the channel label, so a longer translation never overlaps the buttons.
        var channelLabel = Component.translatable("gui.belvatix.wireless_redstone.channel");
        // For example, a label 40 pixels wide gives max(36, 54) = 54. The minus button sits there,
        // the box starts 24 pixels on and is 80 wide, ending at 104, and the plus button starts at
        // 108, just past it.
        int channelBoxLeft = left + Math.max(36, 8 + font.width(channelLabel) + 6);

        channelBox = new EditBox(font, channelBoxLeft + 24, top + 26, 80, 18, Component.translatable(
                "gui.belvatix.wireless_redstone.channel"));
        channelBox.setMaxLength(4); // 0-9999
        channelBox.setValue(kept);
        addRenderableWidget(channelBox);

        addRenderableWidget(Button.builder(Component.literal("-"), b -> step(-1))
                .bounds(channelBoxLeft, top + 26, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> step(1))
                .bounds(channelBoxLeft + 108, top + 26, 20, 18).build());

        // The toggle flips the field and relabels its own button. Because privacyLabel() reads the
        // field, a later rebuild shows the same state.
        addRenderableWidget(Button.builder(privacyLabel(), b -> {
            makePrivate = !makePrivate;
            b.setMessage(privacyLabel());
        }).bounds(left + 20, top + 52, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> done())
                .bounds(left + 50, top + 80,
                        100, 20).build());

        setInitialFocus(channelBox);
    }

    private Component privacyLabel() {
        return Component.translatable(makePrivate ? "gui.belvatix.wireless_redstone.private"
                : "gui.belvatix.wireless_redstone.public");
    }

    private int channel() {
        try {
            // Text that parses but falls outside 0..9999, such as -5, is clamped to 0; empty or
            // non-numeric text is treated as 0.
            return Math.clamp(Integer.parseInt(channelBox.getValue()), 0, 9999);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private void step(int by) {
        // Stepping wraps rather than stopping dead: 0 - 1 is 9999, the way a dial does.
        channelBox.setValue(Integer.toString(Math.floorMod(channel() + by, 10000)));
    }

    private void done() {
        // Always sent, even untouched.
        RemoteNet.TUNE.sendToServer(new RemoteNet.Tune(start.pos(), channel(), makePrivate));
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // A 3-pixel border is drawn first, then the panel over it.
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + HEIGHT + 3, 0xFF2E3238);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xFF181010);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, left + 8, top + 8, 0xFFFF6060, false);
        graphics.text(font,
                Component.translatable("gui.belvatix.wireless_redstone.channel"),
                left + 8, top + 31, 0xFFD0C0C0, false);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the screen is open.
        return false;
    }
}
