/*
 * Defines the HV input bus whose block entity type comes from the power registry. A bare-hand use
 * runs on the server: it looks for a draw bus entity at the spot and sends the player an overlay
 * message, either a "no storage" line or the number of kinds the bus is showing.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.DrawBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.PowerRegistry;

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
 * Draw bus — an HV input bus. Right-click shows how many kinds this bus is showing, or that it has
 * no storage.
 */
public class DrawBusBlock extends HatchBlock {
    public DrawBusBlock(BlockBehaviour.Properties properties) {
        super(properties, HatchKind.INPUT_BUS, VoltageTier.HV);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.DRAW_BUS_ENTITY.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The message is built only on the server and only when the entity here is a draw bus. A
        // null storage picks the "none" key; otherwise the shown-kinds count fills the other key's
        // argument.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DrawBusBlockEntity bus) {
            player.sendOverlayMessage(bus.storage() == null
                    ? Component.translatable("message.belvatix.draw_bus_none")
                    : Component.translatable("message.belvatix.draw_bus", bus.shownKinds()));
        }
        // SUCCESS is returned on both sides, even when no draw bus entity is found, so the use is
        // always consumed and never passed on.
        return InteractionResult.SUCCESS;
    }
}
