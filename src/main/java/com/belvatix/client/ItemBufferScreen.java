/*
 * Shows the item buffer's transport rate as text below the slots; the voltage tier comes from the
 * menu and sets the rate. The text is wrapped to 160 pixels, and only as many lines are drawn as
 * fit in the space left.
 */
package com.belvatix.client;

import com.belvatix.blockentity.ItemBufferBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.ItemBufferMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/** The item buffer needs no gauges (its item slots are the whole story): just the transport rate. */
public class ItemBufferScreen extends MachineScreen<ItemBufferMenu> {

    public ItemBufferScreen(ItemBufferMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    @Override
    protected VoltageTier tier() {
        return this.menu.tier();
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        // Lines start at y + 55 and move down 9 pixels each.
        int lineY = y + 55;
        for (FormattedCharSequence line : this.font.split(Component.translatable("gui.belvatix.item_buffer_rate",
                ItemBufferBlockEntity.itemsPerSecond(this.menu.tier())), 160)) {
            // A line starting below y + 64 is cut, so at most two lines show, at 55 and 64; a
            // third at 73 triggers the break.
            if (lineY > y + 64) {
                break;
            }
            graphics.text(this.font, line, x + 8, lineY, textColor(), false);
            lineY += 9;
        }
    }
}
