package com.belvatix.client.guide;

import com.belvatix.prospect.ProspectLog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * The ore marks this client has been told of. Only the newest 4096 are kept.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class ProspectMarks {

    /**
     * Oldest first, newest at the end. The list is replaced outright rather than cleared, and is
     * changed only inside the tasks posted by receive.
     */
    private static List<ProspectLog.Mark> marks = new ArrayList<>();

    private ProspectMarks() {
    }

    /** A batch from the server: either all marks, replacing these, or marks to merge in. */
    public static void receive(ProspectLog.Sync sync) {
        // Hands the change to the client's main thread, so the list is never changed from the
        // network thread.
        Minecraft.getInstance().execute(() -> {
            if (sync.all()) {
                // Copied so that later merges and trimming never touch the list that came with the
                // sync.
                marks = new ArrayList<>(sync.marks());
            } else {
                for (ProspectLog.Mark m : sync.marks()) {
                    // Drops any earlier mark that matches, so a repeated mark moves to the end as
                    // newest instead of appearing twice.
                    marks.removeIf(m::sameAs);
                    marks.add(m);
                }
            }
            if (marks.size() > 4096) {
                // Trims from the front, dropping the oldest. With 4100 marks, the first 4 go.
                marks.subList(0, marks.size() - 4096).clear();
            }
        });
    }

    /** The marks in one dimension. */
    static List<ProspectLog.Mark> in(String dimension) {
        // Returns a fresh unmodifiable list, so callers cannot change the stored marks.
        return marks.stream().filter(m -> m.dimension().equals(dimension)).toList();
    }

    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Forgets every mark on logout, so marks from one server never show on the next.
        marks = new ArrayList<>();
    }
}
