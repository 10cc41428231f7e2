// Stand-in for the host: LevelEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent {
}
