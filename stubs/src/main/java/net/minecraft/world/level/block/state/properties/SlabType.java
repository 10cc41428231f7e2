// Stand-in for the host: SlabType, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class SlabType {
}
