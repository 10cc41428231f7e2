/*
 * On init, the screen asks ConduitInteractions.removable for the blocks at the position and closes
 * at once if there are none; otherwise it lays out one button per block in a centred panel.
 * Pressing a button sends a RemoveConduitPayload with that block's registry key and the cable
 * flag, then closes. The background panel and item icons use the same list and the same left and
 * top values as the buttons, so all three line up.
 */
package com.belvatix.client;

import com.belvatix.conduit.ConduitInteractions;
import com.belvatix.conduit.RemoveConduitPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Lets the player pick which of the removable cables or pipes at a position to remove; the
 * choice is sent to the server. */
public class ConduitRemovalScreen extends Screen {
    private static final int ROW = 20;
    private static final int WIDTH = 170;

    private final BlockPos pos;
    private final boolean cables;
    private List<Block> conduits = List.of();
    private int left;
    private int top;

    public ConduitRemovalScreen(BlockPos pos, boolean cables) {
        super(Component.translatable(cables ? "gui.belvatix.remove_cable" : "gui.belvatix.remove_pipe"));
        this.pos = pos;
        this.cables = cables;
    }

    public static void open(BlockPos pos, boolean cables) {
        Minecraft.getInstance().gui.setScreen(new ConduitRemovalScreen(pos, cables));
    }

    @Override
    protected void init() {
        var mc = Minecraft.getInstance();
        // With no client level the list is empty, so the screen closes instead of showing an empty
        // panel.
        this.conduits = mc.level == null ? List.of() : ConduitInteractions.removable(mc.level, this.pos, this.cables);
        if (this.conduits.isEmpty()) {
            onClose();
            return;
        }
        this.left = (this.width - WIDTH) / 2;
        // The panel is the row count times ROW plus 24 for the title; three entries give 84, so on
        // a 240-high screen top is 78.
        this.top = (this.height - (this.conduits.size() * ROW + 24)) / 2;
        for (int i = 0; i < this.conduits.size(); i++) {
            var conduit = this.conduits.get(i);
            // Buttons start 24 in from the left edge, leaving room for the item icon drawn at left
            // + 4; each is 18 high within a 20-high row.
            addRenderableWidget(Button.builder(conduit.getName(), b -> pick(conduit))
                    .bounds(this.left + 24, this.top + 20 + i * ROW, WIDTH - 28, 18).build());
        }
    }

    /**
     * The block goes to the server as its registry key, along with the cable flag the screen was
     * opened with.
     */
    private void pick(Block conduit) {
        ClientPacketDistributor.sendToServer(new RemoveConduitPayload(
                this.pos, BuiltInRegistries.BLOCK.getKey(conduit), this.cables));
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Must match the height used in init, or the panel and the buttons drift apart.
        int panelHeight = this.conduits.size() * ROW + 24;
        graphics.fill(this.left - 2, this.top - 2, this.left + WIDTH + 2, this.top + panelHeight + 2, 0xFF2E3238);
        graphics.fill(this.left, this.top, this.left + WIDTH, this.top + panelHeight, 0xFF9AA0A8);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, this.title, this.left + 6, this.top + 6, 0xFF202020, false);
        for (int i = 0; i < this.conduits.size(); i++) {
            // The icon sits one pixel below its button's top edge at top + 20, so it appears
            // inside that button's row.
            graphics.item(new ItemStack(this.conduits.get(i)),
                    this.left + 4, this.top + 21 + i * ROW);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the world keeps ticking; it is a point-and-pick, not a menu
    }
}
