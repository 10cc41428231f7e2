/*
 * Shows a programmable redstone panel with a mode button and four step buttons, each of which only
 * sends a button id through the client's game mode; the screen holds no values of its own. Button
 * labels, step button visibility and the text lines are recomputed from the menu at init and on
 * every container tick, so they follow the synced block entity.
 */
package com.belvatix.client;

import com.belvatix.automation.ProgrammableRedstoneBlockEntity;
import com.belvatix.automation.ProgrammableRedstoneMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class ProgrammableRedstoneScreen extends AbstractContainerScreen<ProgrammableRedstoneMenu> {
    private static final Identifier PANEL = Identifier.fromNamespaceAndPath("belvatix",
            "textures/gui/programmable_redstone.png");
    /**
     * Ids sent by the step buttons, paired index by index with STEP_LABELS; ids 0 and 1 belong to
     * the mode button.
     */
    private static final int[] STEPS = {2, 3, 4, 5};
    private static final String[] STEP_LABELS = {"-10", "-1", "+1", "+10"};

    private Button modeButton;
    private final Button[] stepButtons = new Button[4];

    public ProgrammableRedstoneScreen(ProgrammableRedstoneMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 96);
    }

    @Override
    protected void init() {
        super.init();
        titleLabelX = 8;
        titleLabelY = 8;
        // Holding shift sends id 1 instead of 0.
        modeButton = addRenderableWidget(Button.builder(Component.empty(),
                        b -> press(minecraft != null && minecraft.hasShiftDown() ? 1 : 0))
                .bounds(leftPos + 8, topPos + 26, 72, 18).build());
        // Four 26-wide buttons spaced 30 pixels apart, spanning x 8 to 124 relative to the panel.
        for (int i = 0; i < STEPS.length; i++) {
            int step = STEPS[i];
            stepButtons[i] = addRenderableWidget(Button.builder(Component.literal(STEP_LABELS[i]),
                            b -> press(step))
                    .bounds(leftPos + 8 + i * 30, topPos + 50, 26, 18).build());
        }
        // Must run after the buttons exist, since update writes to them; the mode button is built
        // with an empty label and gets its text here.
        update();
    }

    private void press(int button) {
        // Without a client or game mode the click is dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        update();
    }

    private void update() {
        ProgrammableRedstoneBlockEntity.Mode mode = menu.mode();
        modeButton.setMessage(Component.translatable("gui.belvatix.redstone_mode."
                + mode.name().toLowerCase(Locale.ROOT)));
        for (Button button : stepButtons) {
            // Step buttons are hidden whenever the current mode does not use a value.
            button.visible = mode.usesValue();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Stretches the whole texture, UV 0 to 1, over the 176 by 96 panel.
        graphics.blit(PANEL, leftPos, topPos, leftPos + imageWidth, topPos + imageHeight,
                0.0F, 1.0F, 0.0F, 1.0F);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int color = MachineScreen.Skin.LV.text;
        graphics.text(font, title, titleLabelX, titleLabelY, color, false);
        ProgrammableRedstoneBlockEntity.Mode mode = menu.mode();
        int right = imageWidth - 8;
        if (mode.usesValue()) {
            Component value = Component.translatable("gui.belvatix.redstone_value."
                    + mode.name().toLowerCase(Locale.ROOT), menu.value());
            // Right-aligned to 8 pixels from the edge but never left of x 84, which keeps it clear
            // of the mode button ending at x 80.
            graphics.text(font, value, Math.max(84, right - font.width(value)), 31, color, false);
        }
        Component status = mode == ProgrammableRedstoneBlockEntity.Mode.COUNTER
                ? Component.translatable("gui.belvatix.redstone_count", menu.count(), menu.value())
                : Component.empty();
        graphics.text(font, status, 8, 74, color, false);
        Component output = Component.translatable(menu.output()
                ? "gui.belvatix.redstone_on" : "gui.belvatix.redstone_off");
        // Right-aligned on the same row as the counter text, and red while the output is on.
        graphics.text(font, output, right - font.width(output), 74,
                menu.output() ? 0xFFE03030 : color, false);
    }
}
