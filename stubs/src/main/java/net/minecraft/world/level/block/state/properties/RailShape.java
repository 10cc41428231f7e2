// Stand-in for the host: the values of the RailShape block-state property.
package net.minecraft.world.level.block.state.properties;

public enum RailShape {
    NORTH_SOUTH, EAST_WEST
}
