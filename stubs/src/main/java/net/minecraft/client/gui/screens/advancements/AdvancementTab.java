// Stand-in for the host: one tab (tree) of the advancements screen, laying its widgets out in rows, each under its parent's.
package net.minecraft.client.gui.screens.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.Minecraft;

public class AdvancementTab {
    private static final int COLUMNS = 8;
    private final AdvancementsScreen screen;
    private final int index;
    private final Map<AdvancementHolder, AdvancementWidget> widgets = new LinkedHashMap<>();

    private AdvancementTab(AdvancementsScreen screen, int index, AdvancementNode root) {
        this.screen = screen;
        this.index = index;
        addAdvancement(root);
    }

    public static AdvancementTab create(Minecraft minecraft, AdvancementsScreen screen, int index, AdvancementNode root) {
        if (root.advancement().display().isEmpty()) return null;
        return new AdvancementTab(screen, index, root);
    }

    public void addAdvancement(AdvancementNode node) {
        if (node.advancement().display().isEmpty()) return;
        int i = widgets.size();
        // Widgets are placed by insertion order in rows of eight, so index 9 lands at 28, 27; the
        // real tab scales each display's own x and y by 28 and 27.
        AdvancementWidget widget = new AdvancementWidget(node, (i % COLUMNS) * 28, (i / COLUMNS) * 27);
        widgets.put(node.holder(), widget);
        AdvancementWidget parent = node.parent() == null ? null : widgets.get(node.parent().holder());
        if (parent != null) parent.addChild(widget);
    }

    public AdvancementWidget getWidget(AdvancementHolder holder) {
        return widgets.get(holder);
    }
}
