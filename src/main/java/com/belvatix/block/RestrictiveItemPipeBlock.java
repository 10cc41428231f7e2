package com.belvatix.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** An item pipe with a high routing cost. */
public class RestrictiveItemPipeBlock extends ItemPipeBlock {

    public RestrictiveItemPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * A fixed cost of 100, independent of what the base item pipe returns.
     */
    @Override
    public int routingCost() {
        return 100;
    }
}
