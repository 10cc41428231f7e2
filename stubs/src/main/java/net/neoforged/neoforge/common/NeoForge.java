// Stand-in for the host: the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        ServerLifecycleHooks.track(EVENT_BUS);
    }

    private NeoForge() {}
}
