package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.block.LargeTurbineBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.RotorHolderBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.machine.PowerBalance;
import com.belvatix.machine.TurbineKind;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.space.Combustion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Controller of a large turbine or combustion engine multiblock, built from
 * the {@link MultiblockPattern} of its {@link TurbineKind}.
 *
 * <p>Each tick it burns steam, gas or plasma from the structure's input tanks
 * and pushes the generated EU into its dynamo hatches. Output is limited by
 * the room left in those hatches, by the kind's cap (rotor flow for
 * rotor-driven kinds, an oxygen or liquid-oxygen boost for the engines) and
 * by the fuel available. Output spins up gradually and drops at once.
 * Fuel-burning kinds need oxygen to burn, ordinary steam turbines condense
 * their spent steam into distilled water, and rotors wear while running.
 */
public class LargeTurbineBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
	/**
	 * Shared empty array so getSlotsForFace allocates nothing per call.
	 */
	private static final int[] NO_SLOTS = new int[0];

	private final TurbineKind kind;

	/** True for every kind that does not burn steam. */
	private final boolean gas;

	/**
	 * Current EU/t. It climbs toward the tick's target by the kind's spinUp step, drops to a lower
	 * target at once, and is saved so a reload keeps the spin.
	 */
	private int output;

	/** EU already paid for in gas or plasma fuel but not yet generated. */
	private long fuelEnergy;
	/** Oxygen bookkeeping for the fuel-burning kinds. */
	private final Combustion.Breath breath;

	private final MultiblockController structure;

	/** Fallback rotor slot, used when no rotor holder hatch carries a rotor. */
	public static final int ROTOR_SLOT = 0;

	/** Ticks of running since the rotors last took a point of damage. */
	private int wearTicks;

	/** The oxidiser paid for this tick, or null when running unboosted. */
	private @Nullable Fluid boost;

	/** Loose rotor fit: more flow, less efficiency. */
	private boolean loose;

	/** Spent steam not yet condensed into water, mB. */
	private int condensate;

	/**
	 * These kinds need oxygen through Combustion each tick. Steam and plasma kinds never do, and
	 * neither does any gas kind not listed here.
	 */
	private boolean fire() {
		return this.kind == TurbineKind.GAS
			|| this.kind == TurbineKind.COMBUSTION
			|| this.kind == TurbineKind.EXTREME_COMBUSTION
			|| this.kind == TurbineKind.TITANIUM_GAS
			|| this.kind == TurbineKind.TUNGSTENSTEEL_GAS;
	}

	public LargeTurbineBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.LARGE_TURBINE.get(), pos, state, 1);
		this.breath = new Combustion.Breath(false, this::setChanged);
		// The block must be a LargeTurbineBlock, or this cast throws.
		this.kind = ((LargeTurbineBlock) state.getBlock()).kind;
		this.gas = !this.kind.burnsSteam();
		// The switch expression must cover every TurbineKind, so a new kind will not compile until
		// it is given a pattern here.
		this.structure = new MultiblockController(switch (this.kind) {
			case STEAM -> Multiblocks.LARGE_STEAM_TURBINE;
			case GAS -> Multiblocks.LARGE_GAS_TURBINE;
			case PLASMA -> Multiblocks.LARGE_PLASMA_TURBINE;
			case COMBUSTION -> Multiblocks.LARGE_COMBUSTION_ENGINE;
			case EXTREME_COMBUSTION -> Multiblocks.EXTREME_COMBUSTION_ENGINE;
			case HIGH_PRESSURE_STEAM -> Multiblocks.HIGH_PRESSURE_STEAM_TURBINE;
			case SUPERCRITICAL_STEAM -> Multiblocks.SUPERCRITICAL_STEAM_TURBINE;
			case TITANIUM_GAS -> Multiblocks.TITANIUM_GAS_TURBINE;
			case TUNGSTENSTEEL_GAS -> Multiblocks.TUNGSTENSTEEL_GAS_TURBINE;
			case VOLTARIUM_PLASMA, STELLARITE_PLASMA, NOVIUM_PLASMA, QUASARIUM_PLASMA,
				 COSMOLITE_PLASMA -> Multiblocks.TIER_PLASMA_TURBINES.get(this.kind);
			case XL_STEAM -> Multiblocks.XL_STEAM_TURBINE;
			case XL_GAS -> Multiblocks.XL_GAS_TURBINE;
			case XL_PLASMA -> Multiblocks.XL_PLASMA_TURBINE;
		});
	}

	@Override
	public MultiblockController structure() {
		return this.structure;
	}

	@Override
	public void checkStructure() {
		if (this.level != null) {
			this.structure.check(this.level, this.worldPosition, this.getBlockState().getValue(MachineBlock.FACING));
		}
	}

	public int output() {
		return this.output;
	}

	/** The first running holder's rotor, else the rotor slot's. */
	public ItemStack rotor() {
		List<RotorHolderBlockEntity> holders = this.rotorHolders();

		return !holders.isEmpty() ? holders.getFirst().rotor() : this.items.get(ROTOR_SLOT);
	}

	/** Holder hatches carrying a rotor, up to the kind's rotor count; empty while unformed. */
	private List<RotorHolderBlockEntity> rotorHolders() {
		if (this.level == null || !this.structure.isFormed()) {
			return List.of();
		}
		List<RotorHolderBlockEntity> holders = new ArrayList<>();

		for (RotorHolderBlockEntity holder : this.structure.hatches(this.level, RotorHolderBlockEntity.class)) {
			// Only holders with a rotor count, taken in the order structure.hatches gives. Holders
			// beyond the kind's rotor count stay idle and do not wear.
			if (!holder.rotor().isEmpty() && holders.size() < this.kind.rotors()) {
				holders.add(holder);
			}
		}

		return holders;
	}

	/** Stats of the running holders' rotors, or of the rotor slot when no holder runs. */
	private List<TurbineRotorItem.Stats> rotorStats() {
		List<TurbineRotorItem.Stats> stats = new ArrayList<>();
		List<RotorHolderBlockEntity> holders = this.rotorHolders();

		if (holders.isEmpty()) {
			// No holders: fall back to the rotor slot.
			if (this.items.get(ROTOR_SLOT).getItem() instanceof TurbineRotorItem lone) {
				stats.add(lone.stats);
			}
		} else {
			for (RotorHolderBlockEntity holder : holders) {
				if (holder.rotor().getItem() instanceof TurbineRotorItem rotor) {
					stats.add(rotor.stats);
				}
			}
		}

		return stats;
	}

	public void setRotor(ItemStack rotor) {
		this.items.set(ROTOR_SLOT, rotor);
		this.setChanged();
	}

	/** Output cap: the kind's base output scaled by summed rotor flow for rotor-driven kinds, otherwise the base output, boosted when an oxidiser is at hand. */
	private int maxOutput(List<FluidTank> inputs) {
		if (this.kind.needsRotor()) {
			// Summed flow of all running rotors.
			double flow = 0;

			for (TurbineRotorItem.Stats material : this.rotorStats()) {
				flow += material.flow();
			}

			// A loose fit carries 1.5x the flow.
			if (this.loose) {
				flow *= 1.5;
			}

			// The double-to-long cast saturates instead of wrapping, and the min keeps the result
			// in int range. Example: flows 1.0 and 1.2 sum to 2.2, a loose fit makes that 3.3, and
			// a base of 1000 gives 3300.
			return (int) Math.min(Integer.MAX_VALUE, (long) (this.kind.maxEuPerTick * flow));
		}

		// Extreme combustion engines run at 4x on liquid oxygen.
		if (this.kind == TurbineKind.EXTREME_COMBUSTION && hasBoost(inputs, ModFluids.get(FluidKind.LIQUID_OXYGEN))) {
			this.boost = ModFluids.get(FluidKind.LIQUID_OXYGEN);

			return this.kind.maxEuPerTick * 4;
		}

		// Oxygen gives 3x.
		if (hasBoost(inputs, ModFluids.get(FluidKind.OXYGEN))) {
			this.boost = ModFluids.get(FluidKind.OXYGEN);

			return this.kind.maxEuPerTick * 3;
		}

		return this.kind.maxEuPerTick;
	}

	private static boolean hasBoost(List<FluidTank> inputs, Fluid fluid) {
		for (FluidTank input : inputs) {
			// A boost needs at least the 2 mB a tick drains.
			if (input.fluid() == fluid && input.amount() >= 2) {
				return true;
			}
		}

		return false;
	}

	/** Average efficiency of the running rotors, capped at 1; 1 for rotorless kinds. */
	private double efficiency() {
		List<TurbineRotorItem.Stats> rotors = this.rotorStats();
		// Example: rotors at 0.9 and 1.2 average 1.05, which is capped to 1.0. A loose fit then
		// gives 0.85.
		double rotor = this.kind.needsRotor() && !rotors.isEmpty()
			? Math.min(1.0, rotors.stream().mapToDouble(TurbineRotorItem.Stats::efficiency).average().orElse(1.0))
			: 1.0;

		// The loose fit pays 15% efficiency for its extra flow.
		return this.loose && this.kind.needsRotor() ? rotor * 0.85 : rotor;
	}

	public boolean usesRotor() {
		return this.kind.needsRotor();
	}

	public boolean looseFit() {
		return this.loose;
	}

	/** Flips the rotor fit on rotor-driven kinds; returns the resulting fit. */
	public boolean toggleFit() {
		if (this.kind.needsRotor()) {
			this.loose = !this.loose;
			this.setChanged();
		}

		return this.loose;
	}

	/** Only ordinary steam turbines condense their spent steam. */
	private boolean condenses() {
		return !this.gas && !this.kind.superheated();
	}

	/**
	 * mB of spent steam per mB of distilled water.
	 */
	private static final int CONDENSATE_PER_MB = 160;

	/** Turns spent steam into distilled water and fills it into the structure's output tanks. */
	private void condense(ServerLevel level, int steam) {
		this.condensate += steam;
		// Example: 500 mB of steam gives 3 mB of water and carries 20 mB over to the next call.
		int water = this.condensate / CONDENSATE_PER_MB;

		if (water <= 0) {
			return;
		}

		this.condensate -= water * CONDENSATE_PER_MB;
		final Fluid distilled = ModFluids.get(FluidKind.DISTILLED_WATER);

		for (FluidTank tank : this.structure.outputTanks(level)) {
			// Whatever fill reports as taken is subtracted, so the rest tries the next output
			// tank.
			water -= tank.fill(distilled, water);

			if (water <= 0) {
				return;
			}
		}
		// Water that finds no room is discarded.
	}

	@Override
	protected @Nullable SoundEvent workingSound() {
		return SoundEvents.MINECART_INSIDE;
	}

	@Override
	public void serverTick(ServerLevel level) {
		// An unformed structure generates nothing.
		boolean formed = this.structure.tick(level, this.worldPosition, this.getBlockState().getValue(MachineBlock.FACING));
		List<DynamoHatchBlockEntity> dynamos =
			formed ? this.structure.dynamoHatches(level) : List.of();
		List<FluidTank> inputs = formed ? this.structure.inputTanks(level) : List.of();
		// Demand: the room left in the dynamo hatches.
		long room = TechyConfig.fuelFor(dynamos.stream().mapToLong(d -> d.capacity() - d.energy()).sum());
		// Clear first; maxOutput sets it again when a boost is available.
		this.boost = null;
		int max = formed ? this.maxOutput(inputs) : 0;
		// Target is the least of hatch room, the kind's cap and the fuel's worth after efficiency.
		// An unformed structure has max 0 and no inputs, so its target is 0.
		int target = (int) Math.min(Math.min(room, max), (long) (this.available(inputs) * this.efficiency()));
		// Spin up gradually, spin down at once.
		this.output = target > this.output ? Math.min(target, this.output + this.kind.spinUp()) : target;

		// Fuel-burning kinds need oxygen to burn.
		if (this.output > 0 && this.fire() && !Combustion.mayBurnEu(level, this.worldPosition, this.breath, this.output, inputs)) {
			this.output = 0;
		}

		if (this.output > 0) {
			// Fuel is drawn for output divided by efficiency, rounded up. Example: 850 EU/t at
			// 0.85 draws 1000 EU of fuel, which is 2000 mB of ordinary steam.
			int steamUsed = this.consume(inputs, (int) Math.ceil(this.output / this.efficiency()));

			// Superheated steam never condenses.
			if (this.condenses() && steamUsed > 0) {
				this.condense(level, steamUsed);
			}

			// Spend the boost.
			if (this.boost != null) {
				// The boost is paid only on ticks that generate, as 2 mB from the first tank
				// holding it, matching the threshold in hasBoost.
				for (FluidTank input : inputs) {
					if (input.fluid() == this.boost) {
						input.drain(2);
						break;
					}
				}
			}

			// Running rotors take one damage per second.
			if (this.kind.needsRotor() && ++this.wearTicks >= 20) {
				this.wearTicks = 0;
				List<RotorHolderBlockEntity> holders = this.rotorHolders();

				// The rotor slot wears only when no holder carries a rotor.
				if (holders.isEmpty() && wear(this.items.get(ROTOR_SLOT))) {
					this.setRotor(ItemStack.EMPTY);
					level.playSound(null, this.worldPosition, SoundEvents.ITEM_BREAK.value(), SoundSource.BLOCKS, 1.0F, 0.8F);
				}

				// Every running holder wears its own rotor.
				for (RotorHolderBlockEntity holder : holders) {
					// The rotor stack is damaged in place inside the holder, so the holder is
					// marked changed for it to be saved.
					holder.setChanged();
					if (wear(holder.rotor())) {
						holder.setRotor(ItemStack.EMPTY);
						level.playSound(null, holder.getBlockPos(), SoundEvents.ITEM_BREAK.value(), SoundSource.BLOCKS, 1.0F, 0.8F);
					}
				}
			}

			// Push to the structure's dynamo hatches.
			int left = TechyConfig.generated(this.output);

			for (DynamoHatchBlockEntity dynamo : dynamos) {
				if (left <= 0) {
					break;
				}

				int applied = dynamo.fill(left);
				left -= applied;
			}
		}

		this.setLit(this.output > 0);
		this.changedWhile(this.output > 0);
	}

	/** Damages a rotor by one; true when it is used up. */
	private static boolean wear(ItemStack rotor) {
		if (rotor.isEmpty()) {
			return false;
		}

		rotor.setDamageValue(rotor.getDamageValue() + 1);

		return rotor.getDamageValue() >= rotor.getMaxDamage();
	}

	/** Total EU the buffered and tanked fuel could still give. */
	private int available(List<FluidTank> inputs) {
		// Includes fuel already paid into the buffer. Steam is floored per tank: 3 mB at 2 mB per
		// EU counts as 1 EU.
		long total = this.fuelEnergy;

		for (FluidTank input : inputs) {
			FluidTank tank = input;

			if (this.gas) {
				total += (long) tank.amount() * this.euPerMb(tank);
			} else if (tank.fluid() == this.steamFluid()) {
				total += tank.amount() / this.steamPerEu();
			}
		}

		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	private Fluid steamFluid() {
		return this.kind.superheated() ? ModFluids.get(FluidKind.SUPERHEATED_STEAM) : ModFluids.STEAM.get();
	}

	private int steamPerEu() {
		return this.kind.superheated() ? 1 : 2;
	}

	/** EU per mB of the tank's fluid: the plasma value scaled by the kind for plasma turbines, the gas formula otherwise. */
	private int euPerMb(FluidTank tank) {
		// An empty tank is worth 0, which makes consume skip it.
		if (tank.amount() == 0) {
			return 0;
		}

		if (this.kind.burnsPlasma()) {
			// The long product cannot overflow int before the division. Example: 8192 and 100 give
			// 819200 / 16384 = 50.
			return (int) ((long) this.kind.plasmaEuPerMb() * plasmaEu(tank.fluid()) / 16384);
		}

		return largeGasEuPerMb(ModFluids.fuelValue(tank.fluid()));
	}

	/** Plasma value of a fluid: its data-mapped EU/mB when that names the plasma generator, else the default for its fluid kind, 0 for unknown fluids. */
	static int plasmaEu(Fluid fluid) {
		var fuel = TechyDataMaps.fluidFuel(fluid);
		if (fuel != null && fuel.generator() == TechyDataMaps.Generator.PLASMA) {
			// Rounded, and never less than 1 EU/mB.
			return Math.max(1, Math.round(fuel.euPerMb()));
		}

		FluidKind kind = ModFluids.kindOf(fluid);

		return kind == null ? 0 : PowerBalance.plasmaEu(kind);
	}

	/** The large turbines' gas formula: 157% of the fuel value, rounded. */
	public static int largeGasEuPerMb(int value) {
		// Example: 100 gives 157, and 7 gives 10.99, which rounds to 11.
		return (int) Math.round(value * 157 / 100.0);
	}

	/** Drains fuel for the given EU. Returns the steam actually used, mB; 0 for gas and plasma. */
	private int consume(List<FluidTank> inputs, int eu) {
		if (!this.gas) {
			// Steam: 2 mB per EU, superheated steam 1.
			int wanted = eu * this.steamPerEu();
			int steam = wanted;

			for (FluidTank input : inputs) {
				if (input.fluid() == this.steamFluid()) {
					steam -= input.drain(steam);
				}

				if (steam <= 0) {
					break;
				}
			}

			// Steam the tanks could not supply is left out of the returned amount, so only drained
			// steam reaches the condenser.
			return wanted - Math.max(0, steam);
		} else {
			for (FluidTank input : inputs) {
				// Enough is buffered already.
				if (this.fuelEnergy >= eu) {
					break;
				}

				int value = this.euPerMb(input);

				if (value <= 0) {
					continue;
				}

				// Drain only the mB needed to cover the rest, rounded up; the surplus stays buffered.
				int mb = (int) Math.min(input.amount(), (eu - this.fuelEnergy + value - 1) / value);
				input.drain(mb);
				this.fuelEnergy += (long) mb * value;
			}

			// When the tanks fall short, the buffer clamps at 0 and the shortfall is not carried
			// forward.
			this.fuelEnergy = Math.max(0, this.fuelEnergy - eu);
			return 0;
		}
	}

	@Override
	public @Nullable Component status() {
		if (!this.structure.isFormed()) {
			return Component.translatable("message.belvatix.multiblock_incomplete");
		} else if (this.kind.needsRotor() && this.rotorStats().isEmpty()) {
			return Component.translatable("message.belvatix.turbine_no_rotor");
		} else if (this.breath.starved()) {
			return Component.translatable("message.belvatix.no_oxygen_to_burn");
		} else {
			// Shows the kind's base output when there is no level to read tanks from.
			return Component.translatable("message.belvatix.large_turbine_status", this.output, this.level == null ? this.kind.maxEuPerTick : this.maxOutput(this.structure.inputTanks(this.level)));
		}
	}

	@Override
	public void addInfo(List<Component> lines) {
		lines.add(this.status());

		if (this.kind.needsRotor()) {
			lines.add(Component.translatable(this.loose ? "message.belvatix.turbine_fit_loose" : "message.belvatix.turbine_fit_tight"));
		}
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return NO_SLOTS;
	}

	@Override
	@SuppressWarnings("null")
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
		return false;
	}

	@Override
	@SuppressWarnings("null")
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return false;
	}

	@Override
	protected Component getDefaultName() {
		return this.getBlockState().getBlock().getName();
	}

	// The controller has no menu.
	@Override
	@SuppressWarnings("null")
	protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		return null;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.breath.load(input);
		this.output = input.getIntOr("output", 0);
		this.fuelEnergy = input.getLongOr("fuel_energy", 0L);
		this.loose = input.getBooleanOr("loose", false);
		this.condensate = input.getIntOr("condensate", 0);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		this.breath.save(output);
		output.putInt("output", this.output);
		output.putLong("fuel_energy", this.fuelEnergy);

		// Written only when not at the default, which matches the defaults used on load.
		if (this.loose) {
			output.putBoolean("loose", true);
		}

		if (this.condensate > 0) {
			output.putInt("condensate", this.condensate);
		}
	}

	/** Gas turbines 800 per multiple of the base gas turbine's output, combustion 1600, extreme combustion 6400. */
	@Override
	public int pollutionPerSecond() {
		// Integer division truncates the ratio, so a kind at 2.5x the base gas turbine's output
		// counts as 2x, which is 1600.
		return this.kind.gasTurbine() ? 800 * (this.kind.maxEuPerTick / TurbineKind.GAS.maxEuPerTick) : (this.kind == TurbineKind.COMBUSTION ? 1600 : (this.kind == TurbineKind.EXTREME_COMBUSTION ? 6_400 : 0));
	}
}
