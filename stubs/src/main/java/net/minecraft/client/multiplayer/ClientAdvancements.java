// Stand-in for the host: the client's copy of the advancements, their progress and the selected tab.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementTree;

public class ClientAdvancements {
    public interface Listener {
        void onAdvancementsUpdated();

        void onAdvancementsCleared();

        void onSelectedTabChanged(AdvancementHolder tab);
    }

    private final AdvancementTree tree = new AdvancementTree();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private Listener listener;
    private AdvancementHolder selectedTab;

    public AdvancementTree tree() {
        return tree;
    }

    public Map<AdvancementHolder, AdvancementProgress> progress() {
        return progress;
    }

    /** The server's update: the advancements the player may see, with their progress; the listener hears of it. */
    public void update(Map<AdvancementHolder, AdvancementProgress> shown) {
        tree.addAll(shown.keySet());
        progress.putAll(shown);
        if (listener != null) listener.onAdvancementsUpdated();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onAdvancementsUpdated();
            listener.onSelectedTabChanged(selectedTab);
        }
    }

    public void setSelectedTab(AdvancementHolder tab, boolean tellServer) {
        this.selectedTab = tab;
        if (listener != null) listener.onSelectedTabChanged(tab);
    }
}
