// Stand-in for the host: ServerStartingEvent, written from the mod's calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
