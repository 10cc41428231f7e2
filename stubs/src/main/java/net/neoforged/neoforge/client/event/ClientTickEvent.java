// Stand-in for the host: ClientTickEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
