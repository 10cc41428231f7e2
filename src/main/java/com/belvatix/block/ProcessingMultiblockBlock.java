/*
 * Adds a pattern supplier, process and voltage tier to a multiblock controller block; interaction
 * and the block entity type come from MultiblockControllerBlock.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A controller block for a processing multiblock, with its pattern, process
 *  and tier. */
public class ProcessingMultiblockBlock extends MultiblockControllerBlock {
    /**
     * Held as a supplier, so the pattern is obtained only when get() is called.
     */
    public final Supplier<MultiblockPattern> pattern;
    public final AdvancedProcess process;
    public final VoltageTier tier;

    public ProcessingMultiblockBlock(Properties props,
                                     Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type,
                                     Supplier<MultiblockPattern> pattern, AdvancedProcess process, VoltageTier tier) {
        super(props, type);
        this.pattern = pattern;
        this.process = process;
        this.tier = tier;
    }
}
