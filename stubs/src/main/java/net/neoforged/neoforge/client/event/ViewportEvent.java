// Stand-in for the host: ViewportEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
}
