// Stand-in for the host: a block that can hold water in its own space.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
