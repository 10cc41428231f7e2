// Stand-in for the host: RailShape, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public class RailShape {
}
