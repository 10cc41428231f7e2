// Stand-in for the host: a cauldron, empty or holding something.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractCauldronBlock extends Block {
    protected AbstractCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
