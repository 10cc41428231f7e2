/*
 * A machine block with a fixed HelperKind and voltage tier whose block entity type comes from
 * MachineRegistries' HELPER_MACHINE. A plain right-click on the server shows the entity's status
 * as an overlay message when one is available; otherwise it does nothing. The click counts as used
 * on both sides either way.
 */
package com.belvatix.block;

import com.belvatix.blockentity.HelperMachineBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.HelperKind;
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

/** Helper machine of a given kind and tier; right-click shows its status. */
public class HelperMachineBlock extends MachineBlock {
    public final HelperKind kind;
    public final VoltageTier tier;

    public HelperMachineBlock(BlockBehaviour.Properties properties, HelperKind kind,
                              VoltageTier tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.HELPER_MACHINE.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // The client returns at once without reading the block entity.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The pattern match also rejects a null status, so nothing is sent when the machine has no
        // status to show.
        if (level.getBlockEntity(pos) instanceof HelperMachineBlockEntity machine
            && machine.status() instanceof Component status) {
            player.sendOverlayMessage(status);
        }
        // SUCCESS is returned even when no message was sent, so the click is always consumed here.
        return InteractionResult.SUCCESS;
    }
}
