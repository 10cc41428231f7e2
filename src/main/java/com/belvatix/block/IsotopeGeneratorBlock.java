/*
 * A machine block that differs from its base only by binding to the isotope generator block entity
 * type, which it takes from the power registry.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class IsotopeGeneratorBlock extends MachineBlock {
    public IsotopeGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.ISOTOPE_GENERATOR_ENTITY.get();
    }

}
