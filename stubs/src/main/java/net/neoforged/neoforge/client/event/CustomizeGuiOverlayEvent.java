// Stand-in for the host: CustomizeGuiOverlayEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class CustomizeGuiOverlayEvent {
}
