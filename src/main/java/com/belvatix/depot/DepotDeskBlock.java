/*
 * A machine block whose block entity type is the depot desk entity, and whose empty-hand use opens
 * the desk's menu on the server.
 */
package com.belvatix.depot;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The depot desk: opens the depot view of its channel. */
public class DepotDeskBlock extends MachineBlock {
    public DepotDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return DepotRegistry.DESK_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The client menu reads the desk's position from the open data.
        if (player instanceof ServerPlayer server
                && level.getBlockEntity(pos) instanceof DepotDeskBlockEntity desk) {
            // This is reached only on the server, where the player is a ServerPlayer and the block
            // entity at pos is a depot desk.
            server.openMenu(desk, buf -> buf.writeBlockPos(pos));
        }
        // On the client, or when the desk entity is missing, nothing opens, but the use still
        // reports SUCCESS.
        return InteractionResult.SUCCESS;
    }
}
