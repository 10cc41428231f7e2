/*
 * Defines the HV input hatch whose block entity type is the draw hatch type. A bare-hand use on
 * the server asks the hatch what fluid it is drawing. It answers with an overlay message giving
 * the amount and the fluid's display name, or a "draws nothing" line.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.DrawHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Draw hatch — an HV input hatch. Right-click shows which fluid it is currently drawing and how
 * much, or that it draws nothing.
 */
public class DrawHatchBlock extends HatchBlock {
    public DrawHatchBlock(BlockBehaviour.Properties properties) {
        super(properties, HatchKind.INPUT_HATCH, VoltageTier.HV);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.DRAW_HATCH.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DrawHatchBlockEntity hatch) {
            // A null fluid from drawing() is how the hatch reports that it draws nothing. That
            // case selects the "none" message key.
            Fluid fluid = hatch.drawing();
            // The amount comes first and the fluid's translated description second, so the
            // translation key's arguments must follow that order.
            player.sendOverlayMessage(fluid == null
                    ? Component.translatable("message.belvatix.draw_hatch_none")
                    : Component.translatable("message.belvatix.draw_hatch",
                    hatch.drawingAmount(), fluid.getFluidType().getDescription()));
        }
        // SUCCESS comes back on the client too and when the entity is not a draw hatch, so the use
        // never falls through.
        return InteractionResult.SUCCESS;
    }
}
