/*
 * Gives each hatch a block entity that ticks on the server. The block overrides no use methods, so
 * any behaviour beyond creating and ticking the entity lies in that entity.
 */
package com.belvatix.block;

import com.belvatix.blockentity.CokeOvenHatchBlockEntity;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A coke oven wall block that pipes and hoppers reach the oven through. */
public class CokeOvenHatchBlock extends BaseEntityBlock {
    public CokeOvenHatchBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CokeOvenHatchBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Ticking runs only on the server.
        if (!(level instanceof ServerLevel server)) return null;
        // Only the hatch entity type receives the ticker. The lambda ticks with the captured
        // server level rather than its lvl argument.
        return createTickerHelper(type, MachineMultiblocks.COKE_OVEN_HATCH_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }
}
