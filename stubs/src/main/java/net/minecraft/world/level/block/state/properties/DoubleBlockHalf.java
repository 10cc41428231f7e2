// Stand-in for the host: the values of the DoubleBlockHalf block-state property.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
