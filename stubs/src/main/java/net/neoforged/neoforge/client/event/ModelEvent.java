// Stand-in for the host: ModelEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
}
