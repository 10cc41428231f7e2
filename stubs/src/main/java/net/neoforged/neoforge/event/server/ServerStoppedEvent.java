// Stand-in for the host: ServerStoppedEvent, written from the mod's calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
