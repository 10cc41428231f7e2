/*
 * A machine block whose block entity is always the shared logistics entity type, with the
 * LogisticsKind it carries fixed when it is built. Using it with an empty hand on the server opens
 * the block entity's menu and writes the kind's ordinal into the opening buffer. The client-side
 * menu reads that ordinal back to pick the same kind.
 */
package com.belvatix.logistics;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Every Logistics block is this one class - the tier is just which {@link LogisticsKind} it
 * carries, which decides the buffer size, the filter count and the speed.
 */
public class LogisticsBlock extends MachineBlock {
    /**
     * The block entity casts its block state's block to this class and reads this field to size
     * its buffer and filter slots.
     */
    public final LogisticsKind kind;

    public LogisticsBlock(BlockBehaviour.Properties props, LogisticsKind kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.LOGISTICS_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (player instanceof ServerPlayer server
                && level.getBlockEntity(pos) instanceof LogisticsBlockEntity log) {
            // The client menu constructor reads this ordinal as LogisticsKind.values()[ordinal],
            // so both sides lay out the same slots.
            server.openMenu(log, buf -> buf.writeVarInt(kind.ordinal()));
        }
        // SUCCESS is returned on the client too, and even when no logistics block entity is found
        // at the position.
        return InteractionResult.SUCCESS;
    }
}
