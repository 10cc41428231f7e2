/*
 * A machine block that carries a voltage tier; every instance returns the same combustion
 * generator entity type.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A tiered generator that burns liquid fuel. */
public class CombustionGeneratorBlock extends MachineBlock {
    /**
     * The tier is fixed at construction and is not read by this class.
     */
    public final VoltageTier tier;

    public CombustionGeneratorBlock(Properties props, VoltageTier tier) {
        super(props);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.COMBUSTION_GENERATOR.get();
    }
}
