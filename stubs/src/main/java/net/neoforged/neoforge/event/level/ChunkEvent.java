// Stand-in for the host: ChunkEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level;

public class ChunkEvent {
}
