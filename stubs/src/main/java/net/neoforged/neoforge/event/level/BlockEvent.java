// Stand-in for the host: BlockEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
