package com.belvatix.blockentity;

import com.belvatix.block.GasCollectorBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Collects the current dimension's air into its tank at {@link #mbPerTick} per tick while
 * the block in front of it is air and it has {@link #euPerTick} energy, and pushes the tank
 * contents into the fluid network.
 */
public class GasCollectorBlockEntity extends TieredMachineBlockEntity {
  private static final int[] NO_SLOTS = new int[0];
  /**
   * Field initializers run after the super constructor, so tier is already set when the capacity
   * is sized. The filter accepts any fluid.
   */
  private final FluidTank tank = new FluidTank(tankCapacity(tier), fluid -> true, false, true, this::setChanged);

  public GasCollectorBlockEntity(BlockPos pos, BlockState state) {
    super(PowerRegistry.GAS_COLLECTOR.get(), pos, state, 0, ((GasCollectorBlock) state.getBlock()).tier);
  }

  /** Tank size for the tier: 64000 mB, or two ticks of collection if that is larger. */
  public static int tankCapacity(VoltageTier tier) {
    // At LV, 2 × 50 = 100, so 64000 applies. Two ticks only exceed 64000 once mbPerTick passes
    // 32000 (ten tiers up, 51200).
    return Math.max(64000, 2 * mbPerTick(tier));
  }

  /** mB collected per tick: 50 at LV, doubling each tier. */
  public static int mbPerTick(VoltageTier tier) {
    // MV gives 100 and HV gives 200.
    return 50 << (tier.ordinal() - VoltageTier.LV.ordinal());
  }

  /** Energy used per tick: 16 at LV, ×4 each tier. */
  public static int euPerTick(VoltageTier tier) {
    // MV gives 64 and HV gives 256.
    return 16 << (2 * (tier.ordinal() - VoltageTier.LV.ordinal()));
  }

  /** The air fluid of the level's dimension, {@code null} for dimensions without one. */
  public static @Nullable Fluid airOf(Level level) {
    // Any other dimension gives null, and the collector never works there.
    if (level.dimension() == Level.OVERWORLD) return ModFluids.get(FluidKind.AIR);
    if (level.dimension() == Level.NETHER) return ModFluids.get(FluidKind.NETHER_AIR);
    if (level.dimension() == Level.END) return ModFluids.get(FluidKind.ENDER_AIR);
    return null;
  }

  public FluidTank tank() {
    return tank;
  }

  @Override
  protected @Nullable SoundEvent workingSound() {
    return SoundEvents.ELYTRA_FLYING;
  }

  @Override
  public void serverTick(ServerLevel level) {
    // Nothing else runs on a tick when explodeIfOvervolted returns true.
    if (explodeIfOvervolted(level)) return;
    Fluid air = airOf(level);
    int energyBefore = energy;
    int tankBefore = tank.amount();
    int amount = mbPerTick(tier);
    // The collector only works with air in front of its facing side.
    boolean open = level.getBlockState(worldPosition.relative(
        getBlockState().getValue(MachineBlock.FACING))).isAir();
    // Needs the dimension's air, a tank that is empty or holds the same air with room for
    // a full tick, and enough energy.
    boolean working = air != null && open
        && (tank.amount() == 0 || tank.fluid().isSame(air))
        && tank.capacity() - tank.amount() >= amount
        && energy >= euPerTick(tier) && useEnergy(euPerTick(tier));
    if (working) tank.fill(air, amount);

    // Push whatever the tank holds into the fluid network.
    if (tank.amount() > 0) tank.drain(FluidNet.get(level).push(level, worldPosition, tank.fluid(), tank.amount()));

    setLit(working);
    changedWhile(working || energy != energyBefore || tank.amount() != tankBefore);
  }

  @Override
  public void addInfo(List<Component> lines) {
    lines.add(InfoProvider.energy(energy, capacity()));
    if (tank.amount() > 0) lines.add(InfoProvider.fluid(tank));
  }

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
    return null;
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    Fluid fluid = input.getString("fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue)
        .orElse(Fluids.EMPTY);
    // With an empty fluid the stored amount is ignored and the tank loads at 0.
    tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    // An empty tank writes nothing and reloads as Fluids.EMPTY with 0.
    if (tank.amount() > 0) {
      output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
      output.putInt("amount", tank.amount());
    }
  }
}
