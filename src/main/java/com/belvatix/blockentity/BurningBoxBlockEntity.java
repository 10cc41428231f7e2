/*
 * Runs a fuel-burning heater under whatever block entity sits directly above it. Each server tick
 * it asks that target whether it wants heat and checks for air through a shared Combustion.Breath,
 * and only then tops up burnTime from the item slot or the fluid tank. While burnTime is positive
 * it counts down and heats the target: a HeatAcceptor through its own method, a vanilla furnace by
 * keeping its lit timer from running out. burnTime, burnTotal, fluidTicksLeft and the tank are
 * saved and loaded under matching keys.
 */
package com.belvatix.blockentity;

import com.belvatix.api.TechyDataMaps;
import com.belvatix.compat.DataMapValues;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.HeatAcceptor;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.space.Combustion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.providers.number.ints.ResolvableInt;

import org.jspecify.annotations.Nullable;

/** Burns item or fluid fuel to heat the block entity directly above it. */
public class BurningBoxBlockEntity extends MachineBlockEntity {
   public static final int FUEL = 0;
   public static final int TANK = 8000;
   /**
    * Fluid fuel is turned into burn ticks at this rate, so each drained millibucket lasts euPerMb
    * / 8 ticks.
    */
   public static final int EU_PER_BURN_TICK = 8;
   private static final int[] SLOTS = new int[]{FUEL};
   /**
    * Holds up to 8000 mB and takes only fluids that pass burnable; any change to its contents
    * marks the block entity dirty.
    */
   private final FluidTank tank = new FluidTank(TANK, BurningBoxBlockEntity::burnable, true, false, this::setChanged);
   private int burnTime;
   private int burnTotal;
   /**
    * Burn ticks bought from fluid that have not yet been moved into burnTime; refuel moves them
    * over and zeroes this field in the same call.
    */
   private int fluidTicksLeft;

   public BurningBoxBlockEntity(BlockPos pos, BlockState state) {
      super(MachineMultiblocks.BURNING_BOX_ENTITY.get(), pos, state, 1);
   }

   /**
    * True only for fluids whose fluid-fuel entry names the COMBUSTION or GAS generator; a fluid
    * with no entry gives false.
    */
   public static boolean burnable(Fluid fluid) {
      TechyDataMaps.FluidFuel fuel = TechyDataMaps.fluidFuel(fluid);
      return fuel != null && fuel.generator() == TechyDataMaps.Generator.COMBUSTION || fuel != null && fuel.generator() == TechyDataMaps.Generator.GAS;
   }

   public FluidTank tank() {
      return this.tank;
   }

   public int burnTime() {
      return this.burnTime;
   }

   /**
    * Refuels only when air is available, the target wants heat and the current burn has run out,
    * so no fuel is used while nothing above needs heat. A burn that has already started still
    * counts down and uses air when the target stops wanting heat; it just heats nothing.
    */
   @Override
   public void serverTick(ServerLevel level) {
      BlockPos above = this.worldPosition.above();
      BlockEntity target = level.getBlockEntity(above);
      boolean wanted = wantsHeat(target);
      boolean air = Combustion.mayBurnHere(level, this.worldPosition, this.breath);
      if (air && wanted && this.burnTime <= 0) {
         this.refuel(level);
      }

      boolean burning = air && this.burnTime > 0;
      if (burning) {
         this.burnTime--;
         if (wanted) {
            this.heat(level, above, target);
         }
      }

      this.setLit(burning);
      this.changedWhile(burning);
   }

   /**
    * A null or unknown block entity gives false. A furnace counts as wanting heat only when its
    * input slot 0 holds something and its output slot 2 has room; for example, 64 of an item that
    * stacks to 64 gives false.
    */
   private static boolean wantsHeat(@Nullable BlockEntity target) {
      if (target instanceof HeatAcceptor acceptor) {
         return acceptor.wantsHeat();
      } else {
         if (target instanceof AbstractFurnaceBlockEntity furnace && !furnace.getItem(0).isEmpty()) {
            ItemStack out = furnace.getItem(2);
            return out.isEmpty() || out.getCount() < out.getMaxStackSize();
         }

         return false;
      }
   }

   private void heat(ServerLevel level, BlockPos above, @Nullable BlockEntity target) {
      if (target instanceof HeatAcceptor acceptor) {
         acceptor.acceptHeat();
      } else if (target instanceof AbstractFurnaceBlockEntity furnace && furnace.litTimeRemaining < 2) {
         furnace.litTimeRemaining = 2;
         // Keeps the total at 2 or more so it is never smaller than the remaining time just set.
         furnace.litTotalTime = Math.max(furnace.litTotalTime, 2);
         BlockState state = level.getBlockState(above);
         // Writes the block state only when LIT is actually false, which avoids a block update
         // every tick; flag 3 notifies neighbours and sends the change to clients.
         if (state.hasProperty(AbstractFurnaceBlock.LIT) && !state.getValue(AbstractFurnaceBlock.LIT)) {
            level.setBlock(above, state.setValue(AbstractFurnaceBlock.LIT, true), 3);
         }
      }
   }

   /**
    * Item fuel comes first and the tank is used only when the slot is empty or holds nothing with
    * a positive burn time.
    */
   private void refuel(ServerLevel level) {
      ItemStack fuel = this.items.get(FUEL);
      // Takes the item's vanilla cooking-fuel burn time (0 when it has none) and passes it through
      // DataMapValues.burnTicks as a base value.
      int duration = fuel.isEmpty() ? 0 : DataMapValues.burnTicks(fuel, ResolvableInt.getFromItem(fuel, DataComponents.COOKING_FUEL, CookingFuel::burnTime, this.getLootContext(level, fuel), 0));
      if (duration > 0) {
         this.burnTotal = duration;
         this.burnTime = duration;
         // Read before shrink because the stack is changed in place; the leftover replaces the
         // stack only once the last item is used up.
         ItemStackTemplate remainder = fuel.getCraftingRemainder();
         fuel.shrink(1);
         if (fuel.isEmpty() && remainder != null) {
            this.items.set(FUEL, remainder.create());
         }

      } else {
         // Drains 1 mB only when no fluid ticks are left over, and only if the fluid in the tank
         // has a fuel entry.
         if (this.fluidTicksLeft <= 0 && this.tank.amount() > 0) {
            TechyDataMaps.FluidFuel fluidFuel = TechyDataMaps.fluidFuel(this.tank.fluid());
            if (fluidFuel != null) {
               this.tank.drain(1);
               // For example, euPerMb 64 gives 64 / 8 = 8 burn ticks per millibucket; anything
               // that rounds below 1 is raised to 1 tick.
               this.fluidTicksLeft += Math.max(1, Math.round(fluidFuel.euPerMb() / EU_PER_BURN_TICK));
            }
         }

         if (this.fluidTicksLeft > 0) {
            // burnTotal is set to the same value, so a fluid burn counts down from the length of
            // that one millibucket.
            this.burnTime = this.burnTotal = this.fluidTicksLeft;
            this.fluidTicksLeft = 0;
         }

      }
   }

   private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);

   @Override
   public void addInfo(List<Component> lines) {
      Component starved = Combustion.reason(this.breath);
      if (starved != null) {
         lines.add(starved);
      }

      // burnTime / 20 turns ticks into whole seconds, rounding down: 39 ticks shows as 1.
      lines.add(Component.translatable(this.burnTime > 0 ? "message.belvatix.burning_box_burning" : "message.belvatix.burning_box_cold", new Object[]{this.burnTime / 20}));
      if (this.tank.amount() > 0) {
         lines.add(InfoProvider.fluid(this.tank));
      }

   }

   @Override
   public int[] getSlotsForFace(Direction side) {
      // Every side exposes the same single fuel slot.
      return SLOTS;
   }

   @Override
   public boolean canPlaceItem(int slot, ItemStack stack) {
      // The slot index is ignored; an item is accepted if it has the vanilla cooking-fuel
      // component or a boiler-fuel entry.
      return stack.has(DataComponents.COOKING_FUEL) || TechyDataMaps.boilerFuel(stack) != null;
   }

   public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
      return this.canPlaceItem(slot, stack);
   }

   /**
    * Only items that canPlaceItem would reject can be pulled out, such as a leftover crafting
    * remainder that is not fuel itself; fuel cannot be extracted.
    */
   public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
      return !this.canPlaceItem(slot, stack);
   }

   protected Component getDefaultName() {
      return this.getBlockState().getBlock().getName();
   }

   protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
      return null;
   }

   @Override
   protected void loadAdditional(ValueInput input) {
      super.loadAdditional(input);
      // Missing keys fall back to 0, so data without them loads as a cold box with no fluid ticks
      // left over.
      this.burnTime = input.getIntOr("burn_time", 0);
      this.burnTotal = input.getIntOr("burn_total", 0);
      this.fluidTicksLeft = input.getIntOr("fluid_ticks", 0);
      this.tank.deserialize(input.childOrEmpty("tank"));
   }

   @Override
   protected void saveAdditional(ValueOutput output) {
      super.saveAdditional(output);
      output.putInt("burn_time", this.burnTime);
      output.putInt("burn_total", this.burnTotal);
      output.putInt("fluid_ticks", this.fluidTicksLeft);
      this.tank.serialize(output.child("tank"));
   }
}
