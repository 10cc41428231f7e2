/*
 * Binds the seed analyzer machine block to the seed analyzer block entity type from
 * MachineRegistries; its other behaviour comes from MachineBlock.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Analyzes a seed so its traits show. */
public class SeedAnalyzerBlock extends MachineBlock {
    public SeedAnalyzerBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.SEED_ANALYZER.get();
    }
}
