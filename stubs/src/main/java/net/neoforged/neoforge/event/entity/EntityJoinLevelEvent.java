// Stand-in for the host: EntityJoinLevelEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
