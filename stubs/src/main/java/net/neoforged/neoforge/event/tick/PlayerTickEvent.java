// Stand-in for the host: PlayerTickEvent, written from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
}
