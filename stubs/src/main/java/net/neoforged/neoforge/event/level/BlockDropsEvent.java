// Stand-in for the host: BlockDropsEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent {
}
