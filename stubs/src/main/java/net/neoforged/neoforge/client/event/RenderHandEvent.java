// Stand-in for the host: RenderHandEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RenderHandEvent {
}
