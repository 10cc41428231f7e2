package com.belvatix.client;

import com.belvatix.menu.ItemBusMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The item bus needs no gauges — its slots and player inventory are the whole interface. */
public class ItemBusScreen extends MachineScreen<ItemBusMenu> {

    public ItemBusScreen(ItemBusMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, STEEL_THEME);
    }

    /**
     * Left empty: this screen adds no gauges or text of its own.
     */
    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
    }
}
