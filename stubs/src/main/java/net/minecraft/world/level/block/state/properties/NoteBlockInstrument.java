// Stand-in for the host: NoteBlockInstrument, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class NoteBlockInstrument {
}
