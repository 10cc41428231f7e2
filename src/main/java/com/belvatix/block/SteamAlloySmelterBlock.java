/*
 * Declares a steam-powered alloy smelter whose blocks all use the steam alloy smelter block entity
 * type.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An alloy smelter that runs on steam. */
public class SteamAlloySmelterBlock extends MachineBlock {

    /**
     * Set per block at construction to mark the high-pressure variant; it is not read in this
     * class.
     */
    public final boolean highPressure;

    public SteamAlloySmelterBlock(BlockBehaviour.Properties props, boolean highPressure) {
        super(props);
        this.highPressure = highPressure;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.STEAM_ALLOY_SMELTER.get();
    }
}
