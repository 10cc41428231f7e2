// Stand-in for the host: one advancement's square in a tab, with its progress and the squares under it.
package net.minecraft.client.gui.screens.advancements;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class AdvancementWidget {
    private final AdvancementNode node;
    private final int x;
    private final int y;
    private AdvancementProgress progress;
    private final List<AdvancementWidget> children = new ArrayList<>();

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

    void addChild(AdvancementWidget child) {
        children.add(child);
    }

    public void setProgress(AdvancementProgress progress) {
        this.progress = progress;
    }

    public boolean isMouseOver(int scrollX, int scrollY, int mouseX, int mouseY) {
        int left = scrollX + x;
        int top = scrollY + y;
        return mouseX >= left && mouseX < left + 26 && mouseY >= top && mouseY < top + 26;
    }

    /**
     * This is empty here, while the real widget draws the lines joining it to its parent and
     * children.
     */
    public void extractConnectivity(GuiGraphicsExtractor graphics, int scrollX, int scrollY, boolean dropShadow) {
    }

    public void extractHover(GuiGraphicsExtractor graphics, int scrollX, int scrollY, float fade, int left, int top, int screenWidth) {
        // Only the title shows, while the real hover box also gives the description and progress.
        graphics.setTooltipForNextFrame(Minecraft.getInstance().font, getDisplay().title(), left + scrollX + x, top + scrollY + y);
    }

    /** Draws this advancement, its title marked once done (the others stay dark), then the ones under it. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int scrollX, int scrollY) {
        // The title is drawn as text where the real widget draws its frame sprite and item icon.
        Component title = progress != null && progress.isDone()
                ? Component.translatable("advancements.done", getDisplay().title()) : getDisplay().title();
        graphics.text(Minecraft.getInstance().font, title, scrollX + x, scrollY + y, -1, false);
        for (AdvancementWidget child : children) child.extractRenderState(graphics, scrollX, scrollY);
    }
}
