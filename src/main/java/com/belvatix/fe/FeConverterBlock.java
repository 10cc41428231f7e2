/*
 * Defines a machine block of one voltage tier whose block entity is the converter registered as
 * FE_CONVERTER. Using the block without an item on the server flips that block entity's conversion
 * direction and tells the player which direction is now set; on the client it only reports
 * success.
 */
package com.belvatix.fe;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Converts EU to FE or FE to EU. EU moves through every side except the front;
 * FE moves through the front. Using the block switches the direction.
 */
public class FeConverterBlock extends MachineBlock {
    /**
     * Voltage tier that FeConverterBlockEntity reads from the block state's block, to size its EU
     * buffer and set its packet voltage.
     */
    public final VoltageTier tier;

    public FeConverterBlock(Properties properties, VoltageTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.FE_CONVERTER.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the server toggles, so the direction flips once per use, and the message reads the
        // value after the flip.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FeConverterBlockEntity converter) {
            converter.setEuToFe(!converter.euToFe());
            player.sendSystemMessage(Component.translatable(converter.euToFe()
                    ? "message.belvatix.fe_converter_eu_to_fe"
                    : "message.belvatix.fe_converter_fe_to_eu"));
        }
        // SUCCESS is returned on both sides, even when no converter block entity is found, so the
        // interaction counts as handled.
        return InteractionResult.SUCCESS;
    }
}
