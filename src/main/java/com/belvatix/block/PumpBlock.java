/*
 * Ties the pump block to its block entity and, on an empty-handed right-click, sends the player
 * the pump's status from the server.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.PumpBlockEntity;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class PumpBlock extends MachineBlock {
    public PumpBlock(Properties props) { super(props); }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() { return ModBlockEntities.PUMP.get(); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PumpBlockEntity pump) {
            // With a water source the message carries the water tank amount, the stored energy and
            // the constant 100; without one it only says there is no water.
            player.sendOverlayMessage(pump.hasWaterSource()
                    ? Component.translatable("message.belvatix.pump_status", pump.waterTank().amount(), pump.energy(), 100)
                    : Component.translatable("message.belvatix.pump_no_water"));
        }
        // SUCCESS comes back on the client too, where no message is sent.
        return InteractionResult.SUCCESS;
    }
}
