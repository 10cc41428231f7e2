// Stand-in for the host: PlayerEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
