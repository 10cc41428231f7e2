/*
 * Draws the primitive furnace screen, reading every value from the menu each time it is asked, so
 * the skin, tooltips and gauges follow the furnace kind and the formed state as they change. Only
 * the coke oven kind gets a creosote column, as a tooltip, a fluid region and a gauge over the
 * same 12 by 54 rectangle.
 */
package com.belvatix.client;

import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.menu.PrimitiveFurnaceMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PrimitiveFurnaceScreen extends MachineScreen<PrimitiveFurnaceMenu> {
    private static final int CREOSOTE_COLOR = 0xFF5A3A18;
    private static final int FIRE_COLOR = 0xFFFF7A1C;

    public PrimitiveFurnaceScreen(PrimitiveFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        tooltipArea(152, 17, 12, 54, () -> menu.kind() == PrimitiveFurnaceBlock.Kind.COKE_OVEN
                ? Component.translatable("gui.belvatix.creosote", menu.creosote(),
                32000) : Component.empty());
        // The warning tooltip over the left column appears only while the structure is unformed;
        // once formed, the lambda returns an empty component.
        tooltipArea(20, 17, 12, 54, () -> menu.formed()
                ? Component.empty() : Component.translatable("message.belvatix.multiblock_incomplete"));
        fluidArea(152, 17, 12, 54, () -> menu.kind() == PrimitiveFurnaceBlock.Kind.COKE_OVEN
                ? ModFluids.get(FluidKind.CREOSOTE) : null);
    }

    @Override
    protected Skin skin() {
        return menu.kind() == PrimitiveFurnaceBlock.Kind.COKE_OVEN ? Skin.COKE_BRICK : Skin.FIREBRICK;
    }

    @Override
    protected void drawMachine(GuiGraphicsExtractor graphics, int x, int y) {
        progressArrow(graphics, x + 70, y + 35, menu.progress());
        // Flame lit while smelting.
        verticalGauge(graphics, x + 76, y + 55, 14, 14, menu.progress() > 0.0F ? 1.0F : 0.0F, FIRE_COLOR);
        if (menu.kind() == PrimitiveFurnaceBlock.Kind.COKE_OVEN) {
            // Creosote fills against 32000, the same maximum the tooltip shows, so 8000 draws a
            // quarter-full gauge.
            verticalGauge(graphics, x + 152, y + 17, 12, 54,
                    menu.creosote() / 32000.0F, CREOSOTE_COLOR);
        }
        if (!menu.formed()) {
            graphics.text(this.font, Component.translatable("gui.belvatix.incomplete_short"),
                    x + 8, y + 15, 0xFFB00000, false);
        }
    }
}
