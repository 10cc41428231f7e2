/*
 * Runs a multiblock molten salt reactor on each server tick: once the structure is formed, react
 * takes fuel from the first non-empty input tank whose fluid has a salt fuel entry, burns it into
 * its spent fluid at a rate set by the core throttle, redstone and maintenance, heats the shared
 * ThermalCore and breeds thorium blanket salt alongside. Coolant then draws heat out and the core
 * leaks heat every tick. The per-tick fields generated, coolantFlow, power, breeding and waiting
 * are reset at the top of serverTick, so status and addInfo always report the latest tick.
 * Fractional millibuckets carry over between ticks in fuelOwed and blanketOwed, which are saved
 * together with the core and maintenance state.
 */
package com.belvatix.nuclear;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.monitor.MonitorSource;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Molten Salt Reactor. It burns fuel salt from the structure's input tanks into spent salt, heating its
 * core, which coolant salt cools. While fuel burns, thorium blanket salt is bred into irradiated blanket salt.
 */
public class MoltenSaltReactorBlockEntity extends MachineBlockEntity implements
    MultiblockControllerEntity, MachineDamage, MonitorSource {
  /**
   * Returned for every face, so automation sees no item slots on any side.
   */
  private static final int[] NO_SLOTS = new int[0];
  private final MultiblockController structure;
  private final MaintenanceTracker maintenance = new MaintenanceTracker();
  private final ThermalCore core = new ThermalCore(
      NuclearBalance.SALT_THROTTLE_K, NuclearBalance.SALT_MAX_K, NuclearBalance.SALT_COOLANT_MIN_K);

  /**
   * Fuel burned but not yet moved as whole millibuckets; react keeps it below what can be moved,
   * and it is saved so the fraction survives reloads.
   */
  private double fuelOwed;
  /**
   * The same carry for blanket salt, capped at 3 after each breeding tick.
   */
  private double blanketOwed;
  private int generated;
  /**
   * Whatever core.cool returned this tick; addInfo multiplies it by HEAT_PER_COOLANT_SALT to show
   * the heat carried away.
   */
  private int coolantFlow;
  private double power;
  private @Nullable Fluid fuelFluid;
  private boolean breeding;
  /**
   * Why react stopped early this tick; status shows it ahead of every state except an incomplete
   * structure.
   */
  private @Nullable Component waiting;
  private long fuelBurned;
  private long blanketBred;

  public MoltenSaltReactorBlockEntity(BlockPos pos, BlockState state) {
    super(NuclearBlocks.MOLTEN_SALT_ENTITY.get(), pos, state, 0);
    this.structure = new MultiblockController(NuclearBlocks.MOLTEN_SALT_PATTERN.get());
  }

  @Override
  public MultiblockController structure() {
    return structure;
  }

  @Override
  public void checkStructure() {
    if (level != null) {
      structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }
  }

  public MaintenanceTracker maintenance() {
    return maintenance;
  }

  public ThermalCore core() {
    return core;
  }

  public int generated() {
    return generated;
  }

  public int coolantFlow() {
    return coolantFlow;
  }

  /** Millibuckets of fuel salt burned so far. */
  public long fuelBurned() {
    return fuelBurned;
  }

  /** Millibuckets of blanket salt bred so far. */
  public long blanketBred() {
    return blanketBred;
  }

  public boolean throttled() {
    return core.kelvin() > core.throttleK();
  }

  /** The worse of maintenance damage and how far the core has run past its throttle point. */
  @Override
  public float damage() {
    // Zero at or below the throttle point, rising to 1 at maxK; with throttle 1000 K and max 1300
    // K, a core at 1150 K gives 150 / 300 = 0.5.
    float fromHeat = (float) Math.clamp(
        (core.kelvin() - core.throttleK()) / (core.maxK() - (double) core.throttleK()), 0, 1);
    return Math.max(maintenance.damage(), fromHeat);
  }

  @Override
  public void serverTick(ServerLevel level) {
    // These snapshots are compared at the end of the tick so the entity is marked changed only
    // when something actually moved.
    double kelvinBefore = core.kelvin();
    long burnedBefore = fuelBurned;
    long bredBefore = blanketBred;
    generated = 0;
    coolantFlow = 0;
    power = 0;
    breeding = false;
    waiting = null;

    boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    if (formed) {
      react(level);
      // Coolant salt carries heat out of the core into hot coolant salt.
      coolantFlow = core.cool(structure.inputTanks(level), structure.outputTanks(level),
          ModFluids.get(FluidKind.COOLANT_SALT), ModFluids.get(FluidKind.HOT_COOLANT_SALT),
          NuclearBalance.HEAT_PER_COOLANT_SALT);
    }
    // The core loses some heat every tick, formed or not.
    core.leak();

    // A true result from sync means the maintenance state changed, so clients get a block update.
    if (maintenance.sync(level, structure)) {
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }
    setLit(generated > 0);
    changedWhile(generated > 0 || coolantFlow > 0 || breeding
        || core.kelvin() != kelvinBefore
        || fuelBurned != burnedBefore || blanketBred != bredBefore);
  }

  /** Burns fuel salt into spent salt, heating the core, and breeds blanket salt while it does. */
  private void react(ServerLevel level) {
    List<FluidTank> inputs = structure.inputTanks(level);
    List<FluidTank> outputs = structure.outputTanks(level);
    // The loop stops at the first match, so only one fuel fluid burns per tick even when several
    // tanks hold fuel.
    NuclearDataMaps.SaltFuel fuel = null;
    Fluid fluid = null;
    for (FluidTank tank : inputs) {
      if (tank.amount() <= 0) {
        continue;
      }
      NuclearDataMaps.SaltFuel found = NuclearFuels.salt(tank.fluid());
      if (found != null) {
        fuel = found;
        fluid = tank.fluid();
        break;
      }
    }
    // Set before the early returns, so when no fuel is found addInfo leaves out the fuel line.
    fuelFluid = fluid;
    if (fuel == null) {
      waiting = Component.translatable("message.belvatix.molten_salt_no_fuel");
      return;
    }
    // Needs at least 1 mB of room for the spent fluid; otherwise the tick ends with power 0.
    if (ThermalCore.room(outputs, fuel.spent()) < 1) {
      waiting = Component.translatable("message.belvatix.molten_salt_spent_full");
      return;
    }

    // A redstone signal lowers power like absorber rods; a full signal stops the reaction.
    double absorbers = 1 - level.getBestNeighborSignal(worldPosition) / 15d;
    // Signal 0 gives absorbers 1 and signal 15 gives 0; at 1150 K (throttle 0.5) with signal 6,
    // power is 0.5 × 0.6 = 0.3.
    power = core.throttle() * absorbers;
    // Zero power or a maintenance refusal ends the tick before durationFactor is applied, leaving
    // power at 0 for status.
    if (power <= 0 || !maintenance.allowsWork(level, structure)) {
      power = 0;
      return;
    }
    // The maintenance state scales the reaction down.
    power /= maintenance.durationFactor(level, structure);

    // Fuel moves at up to FUEL_SALT_FLOW mB per tick at full power; fractions carry over in fuelOwed.
    int movable = Math.min(ThermalCore.amount(inputs, fluid), ThermalCore.room(outputs, fuel.spent()));
    // Subtracting fuelOwed keeps the carried fraction plus this tick's burn within what can move;
    // with power 0.3 the burn is 0.6 mB, but with movable 1 and fuelOwed 0.6 it shrinks to 0.4.
    double burned = Math.min(NuclearBalance.FUEL_SALT_FLOW * power, movable - fuelOwed);
    if (burned <= 0) {
      power = 0;
      return;
    }
    // Heat comes from the fractional burn, so the core warms every tick even when no whole
    // millibucket moves; generated is only the rounded display value.
    double heat = burned * fuel.heatPerMb();
    generated = (int) Math.round(heat);
    core.heat(heat);

    fuelOwed += burned;
    // Only whole millibuckets move: fuelOwed 0.6 + 0.6 = 1.2 moves 1 mB and leaves 0.2 for the
    // next tick.
    int mb = (int) Math.min(Math.floor(fuelOwed), movable);
    if (mb > 0) {
      ThermalCore.drain(inputs, fluid, mb);
      ThermalCore.fill(outputs, fuel.spent(), mb);
      fuelOwed -= mb;
      fuelBurned += mb;
    }

    // Thorium blanket salt is bred alongside the fuel, scaled by the same power.
    Fluid blanket = ModFluids.get(FluidKind.THORIUM_BLANKET_SALT);
    Fluid irradiated = ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT);
    // Breeding needs some blanket salt in the inputs and room for irradiated salt; otherwise
    // breeding stays false and addInfo reports no blanket.
    if (ThermalCore.amount(inputs, blanket) > 0 && ThermalCore.room(outputs, irradiated) > 0) {
      breeding = true;
      blanketOwed += NuclearBalance.BLANKET_SALT_FLOW * power;
      // Bred amounts are limited by both stock and room, so the carry can grow while those limits
      // bind, which is why it is capped below.
      int bred = (int) Math.min(Math.floor(blanketOwed), Math.min(
          ThermalCore.amount(inputs, blanket), ThermalCore.room(outputs, irradiated)));
      if (bred > 0) {
        ThermalCore.drain(inputs, blanket, bred);
        ThermalCore.fill(outputs, irradiated, bred);
        blanketOwed -= bred;
        blanketBred += bred;
      }
      blanketOwed = Math.min(blanketOwed, 3);
    }

    // Maintenance wear is recorded only on ticks that produced heat.
    if (generated > 0) {
      maintenance.worked(level, structure, 1);
    }
  }

  @Override
  public void addBars(List<MonitorPanel.Bar> bars) {
    // The bar spans 300 K to maxK, so 800 K with a 1300 K maximum fills half; it turns red while
    // the core is throttled.
    bars.add(new MonitorPanel.Bar(
        Component.translatable("monitor.belvatix.heat"),
        (float) Math.clamp((core.kelvin() - 300) / (core.maxK() - 300), 0, 1),
        throttled() ? 0xFFFF4040 : 0xFFFF9030));
  }

  @Override
  protected @Nullable SoundEvent workingSound() {
    return SoundEvents.LAVA_AMBIENT;
  }

  @Override
  public @Nullable Component status() {
    // Checked in this order: incomplete structure, the waiting reason, full redstone, throttling,
    // then running or idle.
    if (!structure.isFormed()) {
      return Component.translatable("message.belvatix.multiblock_incomplete");
    }
    if (waiting != null) {
      return waiting;
    }
    // A signal of 15 makes absorbers 0, so this explains why nothing burns even though fuel and
    // room exist.
    if (level != null && level.getBestNeighborSignal(worldPosition) >= 15) {
      return Component.translatable("message.belvatix.advanced_reactor_absorbers");
    }
    if (throttled()) {
      // Power is shown as a whole percentage, for example 0.3 as 30.
      return Component.translatable("message.belvatix.advanced_reactor_throttled",
          (int) core.kelvin(), (int) Math.round(power * 100));
    }
    return generated > 0
        ? Component.translatable("message.belvatix.advanced_reactor_running",
            generated, (int) core.kelvin())
        : Component.translatable("message.belvatix.advanced_reactor_idle",
            (int) core.kelvin());
  }

  @Override
  public void addInfo(List<Component> lines) {
    Component status = status();
    if (status != null) {
      lines.add(status);
    }
    // Only the status line is shown while the structure is incomplete.
    if (!structure.isFormed()) {
      return;
    }
    lines.add(Component.translatable("message.belvatix.advanced_reactor_temperature",
        (int) core.kelvin(), core.throttleK(), core.maxK()));
    if (fuelFluid != null) {
      // The rate is this tick's burn target in mB per tick with one decimal, for example
      // FUEL_SALT_FLOW 2 × power 0.3 shows 0.6.
      lines.add(Component.translatable("message.belvatix.molten_salt_fuel",
          fuelFluid.getFluidType().getDescription(),
          "%.1f".formatted(NuclearBalance.FUEL_SALT_FLOW * power)));
    }
    lines.add(coolantFlow > 0
        ? Component.translatable("message.belvatix.molten_salt_coolant",
            coolantFlow, coolantFlow * NuclearBalance.HEAT_PER_COOLANT_SALT)
        : Component.translatable("message.belvatix.molten_salt_no_coolant",
            NuclearBalance.SALT_COOLANT_MIN_K));
    lines.add(Component.translatable(breeding
        ? "message.belvatix.molten_salt_breeding"
        : "message.belvatix.molten_salt_no_blanket"));
    if (level != null && maintenance.statusLine(level, structure) instanceof Component line) {
      lines.add(line);
    }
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

  protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
    return null;
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    core.load(input);
    maintenance.load(input);
    // Missing keys default to 0, so the carry starts empty.
    fuelOwed = input.getDoubleOr("fuel_owed", 0);
    blanketOwed = input.getDoubleOr("blanket_owed", 0);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    core.save(output);
    maintenance.save(output);
    output.putDouble("fuel_owed", fuelOwed);
    output.putDouble("blanket_owed", blanketOwed);
  }
}
