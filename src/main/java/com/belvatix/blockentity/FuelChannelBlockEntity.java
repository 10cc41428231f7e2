package com.belvatix.blockentity;

import com.belvatix.machine.ReactorFuels;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A single-slot channel holding one fuel rod. It has no GUI and exposes no slots to
 * hoppers or pipes; the rod is inserted and taken out through {@link #insert} and
 * {@link #take}. A reactor burns the rod through {@link #burn}, and a rod at the end of
 * its life is replaced by its depleted form.
 */
public class FuelChannelBlockEntity extends MachineBlockEntity {
  /** Custom data key on a removed rod recording how far it had burned. */
  private static final String BURNED = "belvatix_burned";
  private static final int[] NO_SLOTS = new int[0];
  private double burned;

  public FuelChannelBlockEntity(BlockPos pos, BlockState state) {
    // The final 1 gives the channel exactly one item slot, slot 0, which every other method uses.
    super(MachineRegistries.FUEL_CHANNEL.get(), pos, state, 1);
  }

  /** The rod in the channel, {@link ItemStack#EMPTY} when there is none. */
  public ItemStack rod() {
    return items.getFirst();
  }

  /** The fuel of the rod in the channel, {@code null} when there is none or the rod is
   *  not a fuel (for example a depleted rod). */
  public ReactorFuels.@Nullable Fuel fuel() {
    // Anything ReactorFuels does not know as a fuel, such as a depleted rod, gives null here, so
    // the channel treats it as spent.
    return rod().isEmpty() ? null : ReactorFuels.fuel(rod().getItem());
  }

  /** How many ticks the current rod has burned. */
  public double burned() {
    return burned;
  }

  /** Ticks the rod can still burn for; 0 when there is no fuel. */
  public double timeLeft() {
    ReactorFuels.Fuel fuel = fuel();
    // Clamped at zero, so a burned count past the lifetime never shows as negative time.
    return fuel == null ? 0.0 : Math.max(0.0, fuel.lifetimeTicks() - burned);
  }

  /** Burns the rod for {@code ticks} more ticks. Does nothing without fuel; a rod that
   *  reaches its lifetime is replaced by its depleted item. */
  public void burn(double ticks) {
    ReactorFuels.Fuel fuel = fuel();
    if (fuel == null) return;
    // Ticks past the lifetime in this call are not carried over. Once the depleted item is in,
    // fuel() is null and burn() does nothing.
    burned += ticks;
    if (burned >= fuel.lifetimeTicks()) {
      items.set(0, new ItemStack(fuel.depleted().get()));
      // Reset so the depleted item is never tagged as partly burned on take().
      burned = 0.0;
    }
    setChanged();
  }

  /** Shows the channel as lit while a reactor burns it and it holds fuel. */
  public void setBurning(boolean burning) {
    setLit(burning && fuel() != null);
  }

  /** Whether the channel is empty and the stack is a fuel rod. */
  public boolean accepts(ItemStack stack) {
    return rod().isEmpty() && ReactorFuels.fuel(stack.getItem()) != null;
  }

  /** Puts one item of the stack in, restoring how far it had burned from its custom data. */
  public void insert(ItemStack stack) {
    // Only one item enters the channel and the given stack is not changed, so the caller must
    // shrink its own stack.
    ItemStack rod = stack.copyWithCount(1);
    // A rod with no custom data or no BURNED key starts from 0.0, as a fresh rod.
    burned = rod.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
        .copyTag().getDoubleOr(BURNED, 0.0);
    // While the rod is inside, progress lives only in the burned field and is written back to the
    // rod by take().
    rod.remove(DataComponents.CUSTOM_DATA);
    items.set(0, rod);
    setChanged();
  }

  /** Takes the rod out, recording on a partly burned fuel rod how far it had burned. */
  public ItemStack take() {
    ItemStack rod = rod().copy();
    // Only a fuel rod with some burn gets the tag. Fresh rods and depleted items come out without
    // custom data.
    if (!rod.isEmpty() && burned > 0.0 && ReactorFuels.fuel(rod.getItem()) != null) {
      double used = burned;
      CustomData.update(DataComponents.CUSTOM_DATA, rod, tag -> tag.putDouble(BURNED, used));
    }
    items.set(0, ItemStack.EMPTY);
    burned = 0.0;
    setChanged();
    return rod;
  }

  /** Drops the rod when the block is removed, unless the block was picked up. */
  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    if (level != null && !pickedUp() && !rod().isEmpty()) {
      // Removed through take() so the dropped rod carries its burn progress.
      ItemStack rod = take();
      Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, rod);
    }
    super.preRemoveSideEffects(pos, state);
  }

  /** Whether the channel holds an item that is no longer a fuel. */
  public boolean holdsSpent() {
    return !rod().isEmpty() && fuel() == null;
  }

  /** The channel does nothing on its own; the reactor drives it. */
  @Override
  public void serverTick(ServerLevel level) {}

  @Override
  public void addInfo(List<Component> lines) {
    ReactorFuels.Fuel fuel = fuel();
    if (rod().isEmpty()) {
      lines.add(Component.translatable("message.belvatix.fuel_channel_empty"));
    } else if (fuel == null) {
      lines.add(Component.translatable("message.belvatix.fuel_channel_spent",
          rod().getHoverName()));
    } else {
      lines.add(Component.translatable("message.belvatix.fuel_channel_rod",
          rod().getHoverName(), (int) (100.0 * timeLeft() / fuel.lifetimeTicks())));
    }
  }

  /** No slot is reachable from any face. */
  @Override
  public int[] getSlotsForFace(Direction side) {
    return NO_SLOTS;
  }

  public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
    return false;
  }

  public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
    return false;
  }

  protected Component getDefaultName() {
    return getBlockState().getBlock().getName();
  }

  protected @Nullable AbstractContainerMenu createMenu(int id, Inventory player) {
    return null; // There is nothing for a player to look at in a channel.
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // Saves from before this key existed load as an unburned rod.
    burned = input.getDoubleOr("burned", 0.0);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putDouble("burned", burned);
  }
}
