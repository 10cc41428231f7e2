/*
 * Base for workshop machines without a menu. useItemOn moves a held stack into the slot that
 * slotFor picks, and an empty-hand click sends the last line of the machine's info as an overlay
 * message. The block entity type comes from a supplier resolved on each call to blockEntityType.
 * Subclasses change where items go by overriding slotFor, as the backfiller does.
 */
package com.belvatix.workshop;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.MachineSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A workshop machine without a menu: what it takes is put in by hand into its input slot, and an
 * empty hand shows its status.
 */
public class WorkshopMachineBlock extends MachineBlock {
    /**
     * Resolved in blockEntityType on each call, not in the constructor.
     */
    private final Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type;
    protected final int inputSlot;

    public WorkshopMachineBlock(BlockBehaviour.Properties properties,
            Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type, int inputSlot) {
        super(properties);
        this.type = type;
        this.inputSlot = inputSlot;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return type.get();
    }

    /** The slot a held stack goes into. */
    protected int slotFor(MachineBlockEntity machine, ItemStack held) {
        // The default ignores both the machine and the stack.
        return inputSlot;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // All three checks run on both sides, in order: a non-empty stack, a slot that accepts it,
        // and edit permission from MachineSettings. If any check fails, the click falls through to
        // MachineBlock's handling.
        if (!stack.isEmpty() && level.getBlockEntity(pos) instanceof MachineBlockEntity machine
                && machine.canPlaceItem(slotFor(machine, stack), stack)
                && MachineSettings.mayEdit(player, level, pos)) {
            // Only the server moves items. slotFor is called a second time here and gives the same
            // slot, since the contents have not changed since the check above.
            if (!level.isClientSide()) WorkshopBlocks.loadSlot(machine, slotFor(machine, stack), stack, player);
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The info is gathered fresh into a new list on every click.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            List<Component> lines = new ArrayList<>();
            machine.addInfo(lines);
            // The status line comes last, after any energy line.
            if (!lines.isEmpty()) player.sendOverlayMessage(lines.getLast());
        }
        // SUCCESS is returned on both sides, whether or not a line was sent.
        return InteractionResult.SUCCESS;
    }
}
