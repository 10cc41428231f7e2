/*
 * Each server tick a formed reactor sets a target output, capped by dynamo room and by 134217728.
 * When its buffered energy (fuelEnergy) is below that target, burn pays antimatter plus one fuel
 * into the buffer. The tick then sends up to the target from the buffer to the dynamos. euPerMb
 * turns MATTER_FUELS percentages into EU per mB. status and moreInfo only read the fields the tick
 * leaves behind, and save/load keeps the buffer, the burn total and the last fuel.
 */
package com.belvatix.megastructure;

import com.belvatix.TechyConfig;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.IdleReason;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Antimatter Reactor: burns antimatter together with an equal amount of a fuel from
 * {@link MegastructureBalance#MATTER_FUELS} from its input tanks and feeds the energy to its dynamos.
 */
public class AntimatterReactorBlockEntity extends MegaControllerBlockEntity {
	/**
	 * EU bought by burning but not yet sent; burn buys whole mB, so this can pass the target and
	 * the surplus carries over to later ticks.
	 */
	private long fuelEnergy;
	/**
	 * EU sent this tick; serverTick resets it first, so 0 means nothing went out.
	 */
	private int output;
	private long antimatterBurned;
	private @Nullable Fluid lastFuel;

	public AntimatterReactorBlockEntity(BlockPos pos, BlockState state) {
		super(MegaBlocks.ANTIMATTER_REACTOR_ENTITY.get(), pos, state, MegaBlocks.ANTIMATTER_REACTOR_PATTERN.get());
	}

	public int output() {
		return output;
	}

	public long antimatterBurned() {
		return antimatterBurned;
	}

	/**
	 * EU per mB for a fuel fluid, by the percentage in {@link MegastructureBalance#MATTER_FUELS}; 0 when it isn't a fuel.
	 */
	public static long euPerMb(Fluid fuel) {
		for (Map.Entry<String, Integer> e : MegastructureBalance.MATTER_FUELS.entrySet()) {
			Fluid f = BuiltInRegistries.FLUID.getValue(Identifier.fromNamespaceAndPath("belvatix", e.getKey()));
			// A name with no registered fluid resolves to Fluids.EMPTY and is skipped. Example: 50
			// percent gives 200000000 * 50 / 100 = 100000000 EU per mB.
			if (f != Fluids.EMPTY && fuel.isSame(f)) return 200000000L * e.getValue() / 100L;
		}
		return 0L;
	}

	@Override
	public void serverTick(ServerLevel level) {
		output = 0;
		if (tickStructure(level)) {
			long target = Math.min(TechyConfig.fuelFor(dynamoRoom(level)), 134217728L);
			if (fuelEnergy < target) burn(level, target);
			long out = Math.min(target, fuelEnergy);
			if (out > 0) {
				fuelEnergy -= out;
				// The int cast cannot overflow because out is at most target, which is capped at
				// 134217728.
				output = (int) out;
				fillDynamos(level, TechyConfig.generated(output));
			}
		}
		// A formed reactor that sent nothing reports a full output when the dynamos have no room,
		// and missing fuel otherwise.
		if (structure.isFormed())
			structure.setIdleReason(output > 0 ? IdleReason.WORKING
					: dynamoRoom(level) <= 0 ? IdleReason.OUTPUT_FULL : IdleReason.NO_FUEL);
		setLit(output > 0);
		changedIfSaved();
	}

	/**
	 * Burns one mB of antimatter per mB of the first usable fuel, adding the converted EU.
	 * Amount = min(available antimatter, available fuel, mB needed to reach the target).
	 */
	private void burn(ServerLevel level, long target) {
		Fluid antimatter = ModFluids.get(FluidKind.ANTIMATTER);
		int available = fluid(level, antimatter);
		if (available <= 0) return;
		for (FluidTank tank : inputTanks(level)) {
			if (tank.amount() <= 0) continue;
			Fluid fuel = tank.fluid();
			long perMb = euPerMb(fuel);
			if (perMb <= 0) continue;
			int byFuel = fluid(level, fuel) / 1;
			// This is a ceiling division. Example: target 100, fuelEnergy 0 and perMb 30 give (100
			// + 29) / 30 = 4 mB, which buys 120 EU and leaves 20 for the next tick.
			long needed = (target - fuelEnergy + perMb - 1) / perMb;
			// Antimatter and fuel are used one to one, so the scarcer of the two limits the batch.
			int mb = (int) Math.min(needed, Math.min(available, byFuel));
			if (mb <= 0) continue;
			drainFluid(level, antimatter, mb);
			drainFluid(level, fuel, mb * 1);
			fuelEnergy += mb * perMb;
			antimatterBurned += mb;
			lastFuel = fuel;
			// Only the first tank whose fuel yields a batch burns in a tick.
			return;
		}
	}

	@Override
	public @Nullable Component status() {
		if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
		if (output > 0)
			return Component.translatable(
					"message.belvatix.antimatter_reactor_running",
					output, 134217728);
		if (level instanceof ServerLevel s && fluid(s, ModFluids.get(FluidKind.ANTIMATTER)) <= 0)
			return Component.translatable("message.belvatix.antimatter_reactor_no_antimatter");
		return Component.translatable("message.belvatix.antimatter_reactor_idle");
	}

	@Override
	protected void moreInfo(List<Component> lines) {
		lines.add(Component.translatable(
				"message.belvatix.antimatter_reactor_burned", antimatterBurned, lastFuel == null
						? Component.translatable("gui.belvatix.empty")
						: Component.translatable("fluid.belvatix." + BuiltInRegistries.FLUID.getKey(lastFuel).getPath())));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		fuelEnergy = input.getLongOr("fuel_energy", 0L);
		antimatterBurned = input.getLongOr("antimatter_burned", 0L);
		// A save that has no last_fuel entry loads as null, which moreInfo shows as empty.
		lastFuel = input.read("last_fuel", BuiltInRegistries.FLUID.byNameCodec()).orElse(null);
	}

	@Override
	protected long savedStamp() {
		return fuelEnergy;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("fuel_energy", fuelEnergy);
		output.putLong("antimatter_burned", antimatterBurned);
		// last_fuel is written only once something has burned, matching the null default on load.
		if (lastFuel != null) output.store("last_fuel", BuiltInRegistries.FLUID.byNameCodec(), lastFuel);
	}
}
