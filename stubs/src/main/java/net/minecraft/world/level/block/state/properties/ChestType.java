// Stand-in for the host: the values of the ChestType block-state property.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
