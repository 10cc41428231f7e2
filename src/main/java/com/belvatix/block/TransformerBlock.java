/*
 * Declares a transformer between a high tier and the tier just below it, with an amperage and an
 * adjustable flag fixed per block. On an adjustable transformer a screwdriver asks the block
 * entity to cycle its amperage and wears the tool; an empty-hand use with secondary use flips the
 * block entity between step-up and step-down, then the direction is reported. Both edits happen on
 * the server and only when MachineSettings.mayEdit allows them.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.TransformerBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Voltage converter between adjacent tiers. */
public class TransformerBlock extends MachineBlock {

    public final VoltageTier high;
    public final int amps;
    public final boolean adjustable;

    /** The amperages an adjustable transformer cycles through. */
    public static final int[] ADJUSTABLE_AMPS = {1, 4, 16};

    /**
     * Defaults to one amp and a fixed, non-adjustable amperage.
     */
    public TransformerBlock(BlockBehaviour.Properties props, VoltageTier high) {
        this(props, high, 1);
    }

    public TransformerBlock(BlockBehaviour.Properties props, VoltageTier high, int amps) {
        this(props, high, amps, false);
    }

    /**
     * @param adjustable true for transformers whose amperage a screwdriver can cycle
     *                   (see {@link #ADJUSTABLE_AMPS}).
     */
    public TransformerBlock(BlockBehaviour.Properties props, VoltageTier high, int amps, boolean adjustable) {
        super(props);
        this.high = high;
        this.amps = amps;
        this.adjustable = adjustable;
    }

    /** Adjustable transformers take screwdrivers only on a side without a cover. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // The checks short-circuit: a non-adjustable block, another item, a missing block entity
        // or a covered clicked face goes to the parent handler.
        if (adjustable
                && stack.is(ToolTags.SCREWDRIVERS)
                && level.getBlockEntity(pos) instanceof TransformerBlockEntity transformer
                && transformer.cover(hit.getDirection()) == null) {
            // A player who may not edit still gets SUCCESS, but nothing changes.
            if (!level.isClientSide()
                    && MachineSettings.mayEdit(player, level, pos)) {
                int next = transformer.cycleAmps();
                ToolWear.use(stack, player,
                        hand == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                // The message gets the new amperage and four times it, so a cycle to 16 reports 16
                // and 64.
                player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.transformer_amps", next, next * 4));
            }
            return InteractionResult.SUCCESS;
        }
        // Falls back to MachineBlock's own item handling.
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.TRANSFORMER.get();
    }

    /** Right-click explains the direction of conversion; secondary use reverses it. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof TransformerBlockEntity transformer) {
            // The toggle comes before the message, so the reply names the new direction.
            if (player.isSecondaryUseActive()
                    && MachineSettings.mayEdit(player, level, pos)) {
                transformer.setStepUp(!transformer.isStepUp());
            }
            // The low tier is the enum constant just before high, so high must not be the first
            // tier, or the index becomes -1.
            String low = VoltageTier.values()[high.ordinal() - 1].label();
            player.sendOverlayMessage(Component.translatable(
                    transformer.isStepUp()
                            ? "message.belvatix.transformer_step_up"
                            : "message.belvatix.transformer_step_down",
                    high.label(), low));
        }
        return InteractionResult.SUCCESS;
    }
}
