// Stand-in for the host: the stem of a melon or pumpkin.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends VegetationBlock {
    public StemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
