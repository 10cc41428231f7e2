// Stand-in for the host: which advancement criteria one player has done, and when that changed.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private int changes;

    public boolean award(AdvancementHolder advancement, String criterion) {
        boolean granted = getOrStartProgress(advancement).grantProgress(criterion);
        if (granted) changes++;
        return granted;
    }

    /** How many awards changed the progress: the client's copy is sent again when this moves. */
    public int changes() {
        return changes;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria().keySet()));
    }
}
