// Stand-in for the host: the values of the NoteBlockInstrument block-state property.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    BASS, FLUTE
}
