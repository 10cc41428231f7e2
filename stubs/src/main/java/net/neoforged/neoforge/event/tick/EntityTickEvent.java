// Stand-in for the host: EntityTickEvent, written from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
}
