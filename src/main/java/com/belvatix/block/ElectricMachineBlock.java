/*
 * Holds the electric kind and voltage tier for one machine block; its entities use the shared
 * electric-machine entity type.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricKind;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** An electric machine of a given kind and voltage tier. */
public class ElectricMachineBlock extends MachineBlock {
    /**
     * Fixed at construction; other code can read these per-block values directly.
     */
    public final ElectricKind kind;
    public final VoltageTier tier;

    public ElectricMachineBlock(BlockBehaviour.Properties properties, ElectricKind kind, VoltageTier tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Every kind and tier maps to this one type, so they differ only through these fields.
        return ModBlockEntities.ELECTRIC_MACHINE.get();
    }
}
