// Stand-in for the host: remembers the running server (set from the server lifecycle events).
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * The server is known only once track has added these listeners to a bus; in NeoForge the
     * loader sets and clears it itself.
     */
    public static void track(IEventBus bus) {
        bus.addListener((ServerAboutToStartEvent event) -> currentServer = event.getServer());
        bus.addListener((ServerStoppedEvent event) -> currentServer = null);
    }

    private ServerLifecycleHooks() {}
}
