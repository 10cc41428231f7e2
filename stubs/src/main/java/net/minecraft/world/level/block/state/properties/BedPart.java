// Stand-in for the host: the values of the BedPart block-state property.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
