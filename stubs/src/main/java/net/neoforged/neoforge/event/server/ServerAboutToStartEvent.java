// Stand-in for the host: ServerAboutToStartEvent, written from the mod's calls.
package net.neoforged.neoforge.event.server;

public class ServerAboutToStartEvent {
}
