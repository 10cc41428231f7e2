// Stand-in for the host: TagsUpdatedEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class TagsUpdatedEvent {
}
