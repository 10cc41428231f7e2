// Stand-in for the host: posted after tags are (re)loaded or synced.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final RegistryAccess registries;

    public TagsUpdatedEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    public RegistryAccess getRegistries() {
        return registries;
    }

    /**
     * NeoForge marks the cause by a value, not this subclass.
     */
    public static class ServerDataLoad extends TagsUpdatedEvent {
        public ServerDataLoad(RegistryAccess registries) {
            super(registries);
        }
    }
}
