package com.belvatix.client.qol;

import com.belvatix.qol.CraftingStationMenu;
import com.belvatix.qol.QolBlocks;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The crafting station screen: the vanilla crafting table texture on top and
 *  two chest-style slot rows underneath, followed by the player inventory. */
public class CraftingStationScreen extends AbstractContainerScreen<CraftingStationMenu> {
    private static final Identifier TABLE =
            Identifier.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final Identifier CHEST =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");

    /**
     * Height in pixels of the crafting table part at the top. The two slot rows start right below
     * it.
     */
    private static final int TOP = 76;

    public CraftingStationScreen(final CraftingStationMenu menu, final Inventory inventory, final Component title) {
        // 202 = 76 (table part) + 2 × 18 (slot rows) + 90 (player inventory).
        super(menu, inventory, title, 176, 202);
        // 202 - 94 + 4 = 112, which is TOP plus the two rows, the top edge of the inventory strip.
        this.inventoryLabelY = this.imageHeight - 94 + 4;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        final int x = (this.width - this.imageWidth) / 2;
        final int y = (this.height - this.imageHeight) / 2;
        // Top: the crafting table GUI (title bar + 3x3 grid + output).
        graphics.blit(RenderPipelines.GUI_TEXTURED, TABLE, x, y, 0, 0, this.imageWidth, TOP, 256, 256);
        // Two rows below, from the chest GUI's slot strip.
        for (int row = 0; row < 2; row++) {
            // v 17 is the first 18-pixel slot row of the chest texture, drawn once per row.
            graphics.blit(RenderPipelines.GUI_TEXTURED, CHEST, x, y + TOP + row * 18,
                    0, 17, this.imageWidth, 18, 256, 256);
        }
        // Tinted 9-slot band over the first row, marking the crafting memory.
        graphics.fill(x + 7, y + TOP, x + 7 + 9 * 18, y + TOP + 18, 0x3040A0FF);
        // Player inventory (+ hotbar), from the crafting table GUI's lower half.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TABLE, x, y + TOP + 36,
                0, TOP, this.imageWidth, 90, 256, 256);
        // Drawn with the background in absolute screen coordinates, at y + 64, just above the
        // first slot row at y + 76.
        graphics.text(this.font,
                Component.translatable("gui.belvatix.crafting_station_memory"),
                x + 98, y + 64, 0xFF404040, false);
    }

    @EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        static void onRegisterScreens(final RegisterMenuScreensEvent event) {
            event.register(QolBlocks.CRAFTING_STATION_MENU.get(),
                    (menu, inventory, title) -> new CraftingStationScreen(menu, inventory, title));
        }

        private Registration() {}
    }
}
