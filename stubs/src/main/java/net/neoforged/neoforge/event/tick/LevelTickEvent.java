// Stand-in for the host: LevelTickEvent, written from the mod's calls.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
}
