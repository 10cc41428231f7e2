package com.belvatix.client;

import com.belvatix.automation.AutoCraftingMenu;
import com.belvatix.energy.VoltageTier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** The auto-crafting machine gui: the auto-crafting table body over its stored energy. */
public class AutoCraftingScreen extends MachineScreen<AutoCraftingMenu> {
    private static final Identifier PANEL = Identifier.fromNamespaceAndPath("belvatix", "textures/gui/auto_crafting_table.png");

    public AutoCraftingScreen(AutoCraftingMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, MachineScreen.STEEL_THEME);
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor g, int x, int y) {
        // two short marks on the arrow row
        int arrowY = y + 35 + 3;
        // Both marks are 2 px tall, from y + 42 to y + 44.
        g.fill(x + 64, arrowY + 4, x + 66, arrowY + 6, textColor());
        g.fill(x + 86, arrowY + 4, x + 90, arrowY + 6, textColor());

        // the stored eu as a slim gauge down the right edge, with its count in a tooltip
        float fillFraction = menu.capacity() <= 0 ? 0f : (float) menu.energy() / menu.capacity();
        // A capacity of zero or below gives an empty gauge instead of a division by zero.
        verticalGauge(g, x + 150, y + 17, 4, 54, fillFraction, 0xFFE8C840);
        tooltipArea(150, 17, 4, 54, () -> Component.translatable(
            "gui.belvatix.eu_stored", menu.energy(), menu.capacity()));
    }

    /**
     * The panel texture replaces the theme's background.
     */
    @Override protected Identifier background() { return PANEL; }

    /**
     * Fixed at MV whatever the menu reports.
     */
    @Override protected VoltageTier tier() { return VoltageTier.MV; }
}
