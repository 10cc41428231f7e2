// Stand-in for the host: EntityRenderersEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
}
