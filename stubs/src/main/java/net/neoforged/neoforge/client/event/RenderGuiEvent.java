// Stand-in for the host: RenderGuiEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RenderGuiEvent {
}
