/*
 * Opens the drafting desk's container screen with the shared depot-desk layout and adds a
 * clickable arrow rectangle on top of it. A click inside that rectangle goes to the server as menu
 * button 0 in place of the usual slot handling. Hovering it while the cursor holds nothing shows a
 * tooltip.
 */
package com.belvatix.client.depot;

import com.belvatix.depot.DraftingDeskMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** The drafting desk panel: the shared depot-desk layout plus a clear arrow. */
public class DraftingDeskScreen extends DepotDeskScreen<DraftingDeskMenu> {

    public static final Layout DRAFTING = new Layout(
        Identifier.fromNamespaceAndPath("belvatix", "textures/gui/drafting_desk.png"),
        194, 250,
        107,
        137, 74,
        4);

    /** Clear arrow: clicking it sends menu button 0 to the server. */
    private static final int ARROW_X = 104;
    private static final int ARROW_Y = 112;
    private static final int ARROW_W = 22;
    private static final int ARROW_H = 11;

    public DraftingDeskScreen(DraftingDeskMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, DRAFTING);
    }

    /**
     * The bounds are half-open and measured from the panel's corner, so with leftPos 100 the arrow
     * covers x from 204 up to, but not including, 226.
     */
    private boolean overArrow(double mx, double my) {
        return mx >= leftPos + ARROW_X && mx < leftPos + ARROW_X + ARROW_W
            && my >= topPos + ARROW_Y && my < topPos + ARROW_Y + ARROW_H;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (overArrow(event.x(), event.y()) && minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            // Returning true stops the click from reaching the base screen's slot handling.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // The tooltip is skipped while an item is on the cursor.
        if (overArrow(mouseX, mouseY) && menu.getCarried().isEmpty()) {
            g.setComponentTooltipForNextFrame(font, List.of(
                Component.translatable("gui.belvatix.drafting_desk.clear")), mouseX, mouseY);
        }
    }
}
