/*
 * Crop block whose base seed item is the brewgrain seeds entry from WildFlora; growth, ticking and
 * drops are otherwise inherited unchanged from CropBlock.
 */
package com.belvatix.nature;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Brewgrain crop, grown from brewgrain seeds. */
public class BrewgrainBlock extends CropBlock {
    public BrewgrainBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return WildFlora.BREWGRAIN_SEEDS.get();
    }
}
