// Stand-in for the host: one advancement's square in a tab, with its progress.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class AdvancementWidget {
    private final AdvancementNode node;
    private final int x;
    private final int y;
    private AdvancementProgress progress;

    AdvancementWidget(AdvancementNode node, int x, int y) {
        this.node = node;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public AdvancementHolder getAdvancement() {
        return node.holder();
    }

    public DisplayInfo getDisplay() {
        return node.advancement().display().orElseThrow();
    }

    public void setProgress(AdvancementProgress progress) {
        this.progress = progress;
    }

    public boolean isMouseOver(int scrollX, int scrollY, int mouseX, int mouseY) {
        int left = scrollX + x;
        int top = scrollY + y;
        return mouseX >= left && mouseX < left + 26 && mouseY >= top && mouseY < top + 26;
    }

    public void extractConnectivity(GuiGraphicsExtractor graphics, int scrollX, int scrollY, boolean dropShadow) {
    }

    public void extractHover(GuiGraphicsExtractor graphics, int scrollX, int scrollY, float fade, int left, int top, int screenWidth) {
        graphics.setTooltipForNextFrame(Minecraft.getInstance().font, getDisplay().title(), left + scrollX + x, top + scrollY + y);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int scrollX, int scrollY) {
        graphics.text(Minecraft.getInstance().font, getDisplay().title(), scrollX + x, scrollY + y, -1, false);
    }
}
