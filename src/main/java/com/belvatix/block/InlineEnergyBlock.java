/*
 * A machine block whose behaviour depends on its kind. For the diode kind, a player allowed to
 * edit the machine can use a screwdriver on it to cycle its amperage. The power monitor kind
 * outputs a redstone signal read from its block entity. Both kinds share one block entity type
 * from the power registry.
 */
package com.belvatix.block;

import com.belvatix.blockentity.InlineEnergyBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Logic diode or power monitor, depending on its kind. */
public class InlineEnergyBlock extends MachineBlock {
    public final InlineEnergyBlockEntity.Kind kind;
    /**
     * Null is allowed, so anything reading the tier must check it first.
     */
    public final @Nullable VoltageTier tier;

    public InlineEnergyBlock(BlockBehaviour.Properties properties, InlineEnergyBlockEntity.Kind kind, @Nullable VoltageTier tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;

    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hitResult) {
        // All four conditions must hold. A monitor, any other held item, a player refused by
        // mayEdit or a missing block entity falls through to the default machine interaction.
        if (kind == InlineEnergyBlockEntity.Kind.DIODE && stack.is(ToolTags.SCREWDRIVERS)
                && MachineSettings.mayEdit(player, level, pos)
                && level.getBlockEntity(pos) instanceof InlineEnergyBlockEntity diode) {
            // Cycling, tool wear and the overlay message happen only on the server. The client
            // still returns SUCCESS, so the click is consumed on both sides.
            if (!level.isClientSide()) {
                int amps = diode.cycleAmps();
                // The hand that was used is mapped to its equipment slot, so the wear lands on the
                // screwdriver actually held.
                ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                player.sendOverlayMessage(Component.translatable("message.belvatix.diode_amps", amps));
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.INLINE_ENERGY.get();
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        if (kind == InlineEnergyBlockEntity.Kind.POWER_MONITOR
                && level.getBlockEntity(pos) instanceof InlineEnergyBlockEntity be) {
            // The larger of the two signals wins, so the monitor never lowers the inherited
            // signal: a monitor reading of 7 against a base of 0 outputs 7.
            return Math.max(be.signal(), super.getSignal(state, level, pos, side));
        }
        return super.getSignal(state, level, pos, side);
    }

}
