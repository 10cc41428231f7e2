// Stand-in for the host: ExtractBlockOutlineRenderStateEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ExtractBlockOutlineRenderStateEvent {
}
