package com.belvatix.client;

import com.belvatix.storage.CrateMenu;
import com.belvatix.storage.CrateTier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** The steel crate's nine rows, pieced together from the vanilla chest texture. */
public class CrateScreen extends AbstractContainerScreen<CrateMenu> {
    private static final Identifier CHEST =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int ROWS = CrateTier.STEEL.rows;

    public CrateScreen(CrateMenu menu, Inventory inventory, Component title) {
        // 17 for the title bar, 18 per row, 97 for the gap and the player inventory.
        super(menu, inventory, title, 176, 114 + ROWS * 18);
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, x, y, 0, 0, imageWidth, 17, 256, 256);
        // The texture's first slot row, repeated for every row.
        for (int row = 0; row < ROWS; row++) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, x, y + 17 + row * 18, 0, 17, imageWidth, 18, 256, 256);
        }
        // The player inventory part starts at v 126, below the texture's six rows.
        graphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, x, y + 17 + ROWS * 18, 0, 126, imageWidth, 96, 256, 256);
    }
}
