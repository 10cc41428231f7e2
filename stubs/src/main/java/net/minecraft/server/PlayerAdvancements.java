// Stand-in for the host: which advancement criteria one player has done, and when that changed.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private int changes;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Grants a criterion; the award that completes the advancement pays its rewards and is told in chat. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress done = getOrStartProgress(advancement);
        boolean was = done.isDone();
        boolean granted = done.grantProgress(criterion);
        if (granted) changes++;
        if (granted && !was && done.isDone()) {
            advancement.value().rewards().grant(player);
            advancement.value().display().ifPresent(display -> player.sendSystemMessage(Component.translatable(
                    "chat.type.advancement." + display.type().name().toLowerCase(Locale.ROOT), player.getName(), display.title())));
        }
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
