package com.belvatix.qol;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Printer block: right-click with an item loads it into the matching slot; empty-handed
 * right-click takes the copy out, Shift+right-click takes the template back out.
 */
public class PrinterBlock extends MachineBlock {

  public PrinterBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
    return QolBlocks.PRINTER_ENTITY.get();
  }

  /**
   * Right-click with a printable thing in hand loads the first slot that accepts it (the template
   * slot only while empty). If no slot takes it, the default block interaction runs.
   */
  @Override
  protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    if (!stack.isEmpty() && level.getBlockEntity(pos) instanceof PrinterBlockEntity printer) {
      // Slots are tried in this order and the first that accepts the stack takes it; an occupied
      // template slot is skipped, so a matching stack can still go to the blank slot.
      for (int slot : new int[]{PrinterBlockEntity.TEMPLATE, PrinterBlockEntity.BLANK, PrinterBlockEntity.INK}) {
        if ((slot == PrinterBlockEntity.TEMPLATE && !printer.getItem(slot).isEmpty())
            || !printer.canPlaceItem(slot, stack)) continue;
        // The client only reports SUCCESS; the server alone moves items.
        if (!level.isClientSide()) {
          if (slot == PrinterBlockEntity.TEMPLATE) {
            // One original at a time.
            printer.setItem(slot, stack.copyWithCount(1));
            stack.consume(1, player);
            printer.setChanged();
          } else {
            load(printer, slot, stack, player);
          }
        }
        return InteractionResult.SUCCESS;
      }
    }
    return super.useItemOn(stack, state, level, pos, player, hand, hit);
  }

  /** Top a loadable slot up with as much of the hand-stack as fits. */
  private static void load(MachineBlockEntity printer, int slot, ItemStack stack, Player player) {
    ItemStack current = printer.getItem(slot);
    // A different item or a full slot leaves the hand untouched, yet the caller still returns
    // SUCCESS.
    if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return;
    // E.g. 40 in the slot (max 64) and 32 in hand: room is min(32, 24) = 24. An empty slot takes
    // the whole hand-stack.
    int room = current.isEmpty() ? stack.getCount() : Math.min(stack.getCount(),
        current.getMaxStackSize() - current.getCount());
    if (room <= 0) return;
    if (current.isEmpty()) printer.setItem(slot, stack.copyWithCount(room));
    else current.grow(room);
    stack.consume(room, player);
    printer.setChanged();
  }

  /** Empty-handed: take the output (or, sneaking, the template); if there is nothing to take,
   *  show the status line in the action bar. */
  @Override
  protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
      BlockHitResult hit) {
    if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PrinterBlockEntity printer) {
      int slot = player.isSecondaryUseActive() ? PrinterBlockEntity.TEMPLATE : PrinterBlockEntity.OUTPUT;
      // Something in the main hand takes nothing and falls through to the status line.
      ItemStack taken =
          player.getMainHandItem().isEmpty() ? printer.removeItemNoUpdate(slot) : ItemStack.EMPTY;
      if (!taken.isEmpty()) {
        printer.setChanged();
        // If the inventory is full, the taken stack drops on top of the block.
        if (!player.getInventory().add(taken)) Block.popResource(level, pos.above(), taken);
        return InteractionResult.SUCCESS;
      }
      // Show the machine's status info line over the hotbar.
      List<Component> info = new ArrayList<>();
      printer.addInfo(info);
      // The status line is the last one addInfo adds, after the energy line.
      player.sendOverlayMessage(info.getLast());
    }
    return InteractionResult.SUCCESS;
  }
}
