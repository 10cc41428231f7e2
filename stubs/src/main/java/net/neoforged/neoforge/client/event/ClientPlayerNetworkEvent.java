// Stand-in for the host: ClientPlayerNetworkEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
}
