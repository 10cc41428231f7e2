// Stand-in for the host: posted so mods can add reload listeners run on each data load.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, SimplePreparableReloadListener<?>> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, SimplePreparableReloadListener<?> listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Duplicate reload listener " + id);
    }

    public Map<Identifier, SimplePreparableReloadListener<?>> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
