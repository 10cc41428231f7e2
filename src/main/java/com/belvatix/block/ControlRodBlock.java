/*
 * Adds a machine block whose entity is the control rod type, and lets a right-click change the
 * rod's insertion. On the server a click steps the insertion only when the rod is not
 * redstone-controlled and MachineSettings.mayEdit allows the player. The player is then shown the
 * status in the overlay.
 */
package com.belvatix.block;

import com.belvatix.blockentity.ControlRodBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A control rod whose insertion is stepped by right-clicking. */
public class ControlRodBlock extends MachineBlock {
    public ControlRodBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.CONTROL_ROD.get();
    }

    @Override protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult
    ) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ControlRodBlockEntity rod) {
            // Redstone-controlled rods ignore manual steps; sneaking steps the other way.
            if (!rod.redstoneControlled() && MachineSettings.mayEdit(player, level, pos)) {
                rod.step(!player.isSecondaryUseActive());
            }
            // The message is sent even when the step was refused. It uses the redstone key or the
            // status key, and either one gets the current insertion as its argument.
            player.sendOverlayMessage(Component.translatable(
                rod.redstoneControlled() ? "message.belvatix.control_rod_redstone"
                : "message.belvatix.control_rod_status", rod.insertion()));
        }
        // SUCCESS is returned on both sides, including the client, where this method does nothing
        // else.
        return InteractionResult.SUCCESS;
    }
}
