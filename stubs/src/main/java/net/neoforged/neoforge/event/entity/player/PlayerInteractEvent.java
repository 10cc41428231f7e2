// Stand-in for the host: PlayerInteractEvent, written from the mod's calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
}
