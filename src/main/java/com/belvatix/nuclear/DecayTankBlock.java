/*
 * Handles the block side of the decay tank. Each placement creates a DecayTankBlockEntity. On the
 * server only, the block installs a ticker that calls that entity's serverTick every tick; the
 * client gets no ticker.
 */
package com.belvatix.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A tank where radioactive fluids decay over time. */
public class DecayTankBlock extends BaseEntityBlock {
    public DecayTankBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DecayTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (level.isClientSide()) return null;
        // createTickerHelper returns null unless the requested type matches DECAY_TANK_ENTITY, and
        // that match is what lets the lambda treat be as the tank entity.
        return createTickerHelper(type, NuclearBlocks.DECAY_TANK_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick());
    }
}
