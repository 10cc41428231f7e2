// Stand-in for the host: the values of the SlabType block-state property.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}
