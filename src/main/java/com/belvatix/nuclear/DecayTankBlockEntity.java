package com.belvatix.nuclear;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.storage.SiloStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A tank that lets irradiated blanket salt decay into decayed blanket salt. Decay follows a fixed half-life,
 * and the decayed fluid waits in a second tank until it is drained.
 */
public class DecayTankBlockEntity extends BlockEntity {
  /** The fraction of what is held that decays each tick. */
  private static final double DECAY_PER_TICK = Math.log(2) / NuclearBalance.DECAY_HALF_LIFE_TICKS;
  /** The least that decays each tick while anything is held, so small amounts still finish. */
  private static final double LEAST_PER_TICK = 0.05;

  /**
   * Accepts only irradiated blanket salt; the output tank below accepts only decayed blanket salt.
   */
  private final FluidTank input = new FluidTank(
      NuclearBalance.DECAY_TANK_CAPACITY,
      fluid -> fluid.isSame(ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT)),
      true, false, this::setChanged);
  private final FluidTank output = new FluidTank(
      NuclearBalance.DECAY_TANK_CAPACITY,
      fluid -> fluid.isSame(ModFluids.get(FluidKind.DECAYED_BLANKET_SALT)),
      false, true, this::setChanged);
  /**
   * Both tanks through one handler, so outside pipes reach the input tank at index 0 and the
   * output tank at index 1.
   */
  private final ResourceHandler<FluidResource> handler = new Both();

  /** Millibuckets decayed but not yet moved from the input tank to the output tank. */
  private double owed;

  public DecayTankBlockEntity(BlockPos pos, BlockState state) {
    super(NuclearBlocks.DECAY_TANK_ENTITY.get(), pos, state);
  }

  /** The tank fed from outside. */
  public FluidTank input() {
    return input;
  }

  /** The tank decayed fluid waits in until drained. */
  public FluidTank output() {
    return output;
  }

  public ResourceHandler<FluidResource> handler() {
    return handler;
  }

  /** Advances the decay by one tick. */
  public void serverTick() {
    int amount = input.amount();
    if (amount <= 0) {
      // Any leftover fraction is dropped once the input runs dry, so it cannot carry over into the
      // next batch.
      owed = 0;
      return;
    }
    // Decay in proportion to what is held, with a floor so small amounts still run out.
    owed += Math.max(amount * DECAY_PER_TICK, Math.min(amount, LEAST_PER_TICK));
    // At most what is owed, what is held and the output's free room. At 32,000 mB about 3.7 mB
    // decays per tick. Below about 433 mB the 0.05 floor governs, so one millibucket moves every
    // 20 ticks.
    int mb = (int) Math.min(Math.floor(owed),
        Math.min(amount, output.capacity() - output.amount()));
    // Owed is capped at the amount held, so a full output tank does not let a backlog build up.
    if (mb <= 0) {
      // Full tank, or fluid too little to move yet: time keeps passing, nothing moves.
      owed = Math.min(owed, amount);
      return;
    }
    // mb fits both the input's amount and the output's free room, so the same amount leaves one
    // tank and enters the other.
    input.drain(mb);
    output.fill(ModFluids.get(FluidKind.DECAYED_BLANKET_SALT), mb);
    owed -= mb;
  }

  /** Runs the given number of decay ticks at once. */
  public void decayFor(int ticks) {
    // Costs one full tick per step; zero or negative ticks do nothing.
    for (int i = 0; i < ticks; i++) {
      serverTick();
    }
  }

  @Override
  protected void applyImplicitComponents(DataComponentGetter components) {
    super.applyImplicitComponents(components);
    List<SiloStorage.Held> held = components.get(ModDataComponents.SILO_FLUIDS.get());
    if (held == null) {
      return;
    }
    for (SiloStorage.Held h : held) {
      // An item's stored amount is clipped to one tank's capacity. Zero or negative amounts are
      // skipped.
      int mb = (int) Math.min(h.amount(), NuclearBalance.DECAY_TANK_CAPACITY);
      if (mb <= 0 || h.fluid().isEmpty()) {
        continue;
      }
      // Each entry goes to whichever tank accepts its fluid. An entry neither tank accepts is
      // dropped.
      if (input.isValid(0, h.fluid())) {
        input.setContents(ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT), mb);
      } else if (output.isValid(0, h.fluid())) {
        output.setContents(ModFluids.get(FluidKind.DECAYED_BLANKET_SALT), mb);
      }
    }
  }

  @Override
  protected void collectImplicitComponents(DataComponentMap.Builder components) {
    super.collectImplicitComponents(components);
    List<SiloStorage.Held> held = new ArrayList<>();
    if (input.amount() > 0) {
      held.add(new SiloStorage.Held(
          FluidResource.of(ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT)), input.amount()));
    }
    if (output.amount() > 0) {
      held.add(new SiloStorage.Held(
          FluidResource.of(ModFluids.get(FluidKind.DECAYED_BLANKET_SALT)), output.amount()));
    }
    // No component is written when both tanks are empty.
    if (!held.isEmpty()) {
      components.set(ModDataComponents.SILO_FLUIDS.get(), List.copyOf(held));
    }
  }

  /**
   * The parameter shadows the input field, hence the this. prefixes. Missing keys load as empty
   * tanks.
   */
  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    this.input.setContents(
        ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT), input.getIntOr("irradiated", 0));
    this.output.setContents(
        ModFluids.get(FluidKind.DECAYED_BLANKET_SALT), input.getIntOr("decayed", 0));
    // Restores partial progress, so a reload does not lose a fraction of a millibucket.
    owed = input.getDoubleOr("owed", 0);
  }

  /**
   * The parameter shadows the output field, hence this.output.
   */
  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putInt("irradiated", input.amount());
    output.putInt("decayed", this.output.amount());
    output.putDouble("owed", owed);
  }

  /** Both tanks as one handler: index 0 is the input tank, index 1 the output tank. */
  private final class Both implements ResourceHandler<FluidResource> {
    private FluidTank tank(int index) {
      // Any index other than 0 maps to the output tank.
      return index == 0 ? input : output;
    }

    @Override
    public int size() {
      return 2;
    }

    @Override
    public FluidResource getResource(int index) {
      // Each tank has a single slot, index 0.
      return tank(index).getResource(0);
    }

    @Override
    public long getAmountAsLong(int index) {
      return tank(index).getAmountAsLong(0);
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
      return tank(index).getCapacityAsLong(0, resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
      return tank(index).isValid(0, resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
      return tank(index).insert(0, resource, amount, transaction);
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
      return tank(index).extract(0, resource, amount, transaction);
    }
  }
}
