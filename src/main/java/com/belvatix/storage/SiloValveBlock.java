/*
 * Places a SiloValveBlockEntity and drives it with a ticker that exists only on the server.
 */
package com.belvatix.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A silo wall block through which pipes reach the silo's fluids. */
public class SiloValveBlock extends BaseEntityBlock {
    public SiloValveBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SiloValveBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Client levels get no ticker at all, so serverTick never runs on a client.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper returns the ticker only when the requested type is the silo valve
        // entity type. The ServerLevel bound by the check above is passed to serverTick.
        return createTickerHelper(type, StorageBlocks.SILO_VALVE_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }
}
