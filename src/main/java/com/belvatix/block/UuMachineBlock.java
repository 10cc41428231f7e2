/*
 * Defines a tiered machine block that always binds the UU machine block entity type, whichever
 * variant it is, and answers an empty-hand use on the server by gathering the block entity's info
 * lines into a fresh list and sending each line to the player as its own system chat message.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.UuMachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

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
 * UU machine block of a given voltage tier; {@code replicator} selects the
 * replicator variant.
 */
public class UuMachineBlock extends MachineBlock {
    /**
     * Set once in the constructor and exposed as a public final field so other code can read the
     * block's tier.
     */
    public final VoltageTier tier;
    /**
     * Also fixed at construction; it is the only thing that tells the two variants apart, since
     * both share one block entity type.
     */
    public final boolean replicator;

    public UuMachineBlock(BlockBehaviour.Properties properties, VoltageTier tier, boolean replicator) {
        super(properties);
        this.tier = tier;
        this.replicator = replicator;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Replicator and non-replicator blocks of every tier return this same registered type, so
        // the block entity cannot learn its variant from the type alone.
        return PowerRegistry.UU_MACHINE.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Only the server builds and sends the lines; on the client, or when the block entity is
        // missing or of another class, nothing is sent, yet SUCCESS is still returned so the use
        // counts as handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof UuMachineBlockEntity machine) {
            // Send the machine's info lines to the player as chat messages.
            List<Component> lines = new ArrayList<>();
            machine.addInfo(lines);
            lines.forEach(player::sendSystemMessage);
        }
        return InteractionResult.SUCCESS;
    }
}
