/*
 * Reacts to a sneaking bare-hand use on a fission reactor controller. If the reactor is scrammed
 * and its structure is formed, the server checks edit rights, calls tryReset and reports the
 * outcome. Every other use goes to the ordinary multiblock controller behaviour.
 */
package com.belvatix.block;

import com.belvatix.blockentity.FissionReactorBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.MachineSettings;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Fission reactor controller — sneak + right-click on a scrammed, formed reactor tries to reset the
 * scram; a player allowed to edit it is told whether the reset went through.
 */
public class FissionReactorBlock extends MultiblockControllerBlock {
    public FissionReactorBlock(BlockBehaviour.Properties properties,
                               Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> typeSupplier) {
        super(properties, typeSupplier);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Sneaking, a reactor entity, a scram and a formed structure are all checked on both
        // sides. That way the client also returns SUCCESS for the same clicks.
        if (player.isSecondaryUseActive() && level.getBlockEntity(pos) instanceof FissionReactorBlockEntity reactor
                && reactor.scrammed() && reactor.structure().isFormed()) {
            // A player without edit rights gets no message and no reset, but the use is still
            // consumed.
            if (!level.isClientSide() && MachineSettings.mayEdit(player, level, pos)) {
                // tryReset decides whether the scram clears; its boolean picks between the "reset"
                // and "refused" messages.
                boolean cleared = reactor.tryReset();
                player.sendOverlayMessage(Component.translatable(cleared
                        ? "message.belvatix.reactor_reset"
                        : "message.belvatix.reactor_reset_refused"));
            }
            return InteractionResult.SUCCESS;
        }
        // A normal click, an unscrammed reactor or an unformed structure opens the controller's
        // usual interaction.
        return super.useWithoutItem(state, level, pos, player, hit);
    }
}
