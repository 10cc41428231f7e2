/*
 * Binds the single-block steam turbine to the steam turbine block entity type from
 * ModBlockEntities; the rest of its behaviour is MachineBlock's.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A single-block steam turbine: steam in, EU out. */
public class SteamTurbineBlock extends MachineBlock {
    public SteamTurbineBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.STEAM_TURBINE.get();
    }
}
