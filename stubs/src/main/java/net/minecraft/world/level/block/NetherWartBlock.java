// Stand-in for the host: nether wart growing on soul sand.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NetherWartBlock extends VegetationBlock {
    public NetherWartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
