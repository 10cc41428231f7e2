package com.belvatix.storage;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A core segment of the silo column; its tier sets the capacity it adds. */
public class SiloCoreBlock extends Block {
    /**
     * SiloShape adds this tier's millibuckets to the silo's capacity for each core.
     */
    public final SiloTier tier;

    public SiloCoreBlock(BlockBehaviour.Properties properties, SiloTier tier) {
        super(properties);
        this.tier = tier;
    }
}
