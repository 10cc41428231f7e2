/*
 * A multiblock controller whose block entity type is always FUSION_REACTOR; each instance carries
 * the FusionMark it was built with.
 */
package com.belvatix.block;

import com.belvatix.machine.FusionMark;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Fusion reactor controller of a given mark. */
public class FusionReactorBlock extends MultiblockControllerBlock {
    public final FusionMark mark;

    public FusionReactorBlock(BlockBehaviour.Properties properties, FusionMark mark) {
        super(properties, ModBlockEntities.FUSION_REACTOR);
        this.mark = mark;
    }
}
