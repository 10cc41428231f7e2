// Stand-in for the host: BlockEntityTypeAddBlocksEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class BlockEntityTypeAddBlocksEvent {
}
