// Stand-in for the host: ServerTickEvent, written from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
