/*
 * Picks the block entity type for a single-block processing machine of a given kind and tier.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A single-block processing machine of a given kind and tier. */
public class ProcessingMachineBlock extends MachineBlock {
    public final ProcessingMachineKind kind;
    public final VoltageTier tier;

    public ProcessingMachineBlock(Properties props, ProcessingMachineKind kind, VoltageTier tier) {
        super(props);
        this.kind = kind;
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // The rock breaker check comes first and overrides the kind.
        if (MachineRegistries.isRockBreaker(this)) return MachineRegistries.ROCK_BREAKER.get();
        // More than two process inputs picks the assembler: 3 inputs gives ASSEMBLER, 2 gives
        // PROCESSING_MACHINE.
        return kind.process.inputs > 2 ? ModBlockEntities.ASSEMBLER.get() : ModBlockEntities.PROCESSING_MACHINE.get();
    }
}
