package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The multiblock "Large Naquadah Reactor". While formed it burns fuel from its input
 * hatches at 1.5x the yield of the basic naquadah generator and fills its dynamo hatches.
 *
 * <p>Output is capped at {@link #MAX_EU} per tick. Every 2048 EU (rounded up) spends one mB
 * of Coolant from the inputs, which goes out as Hot Coolant into the output hatches, so the
 * available coolant and Hot Coolant room also bound the output.
 */
public class LargeNaquadahReactorBlockEntity extends MachineBlockEntity
		implements MultiblockControllerEntity {

	private static final int[] NO_SLOTS = new int[0];

	/** The top EU output per tick. */
	private static final int MAX_EU = 131_072;

	private final MultiblockController structure =
			new MultiblockController(Multiblocks.LARGE_NAQUADAH_REACTOR);

	/**
	 * EU already drawn from fuel but not yet output. Persists across save/load.
	 */
	private long fuelEnergy;

	/** This tick's EU out. */
	private int output;

	public LargeNaquadahReactorBlockEntity(BlockPos pos, BlockState state) {
		super(PowerRegistry.LARGE_NAQUADAH_REACTOR.get(), pos, state, 0);
	}

	@Override
	public MultiblockController structure() {
		return structure;
	}

	@Override
	public void checkStructure() {
		if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
	}

	/** This tick's generated EU out. */
	public int output() {
		return output;
	}

	/**
	 * EU one mB of {@code fluid} yields in this reactor (1.5x the basic generator's yield),
	 * or 0 for a fluid that yields none.
	 */
	private static long euPerMb(Fluid fluid) {
		FluidKind kind = ModFluids.kindOf(fluid);
		if (kind == null) return 0;
		// Multiply before dividing so that only the last step truncates. For example, 2000
		// milli-EU per mB gives 300000 / 100 / 1000 = 3 EU. A kind under about 667 milli-EU per mB
		// yields 0 and is never burned.
		return FluidGeneratorKind.NAQUADAH_REACTOR.milliEuPerMb(kind) * 150L / 100L / 1000L;
	}

	@Override
	protected @Nullable SoundEvent workingSound() {
		return SoundEvents.BEACON_AMBIENT;
	}

	@Override
	public void serverTick(ServerLevel level) {
		// Reset every tick so that an unformed structure reports 0 and goes unlit.
		output = 0;
		if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
			List<FluidTank> inlets = structure.inputTanks(level);
			List<DynamoHatchBlockEntity> taps = structure.dynamoHatches(level);
			List<FluidTank> tanks = structure.outputTanks(level);
			Fluid coolant = ModFluids.get(FluidKind.COOLANT);
			Fluid hot = ModFluids.get(FluidKind.HOT_COOLANT);

			// Free EU space summed over all dynamo hatches. With no hatches this is 0, so the
			// limit is 0 and no fuel is drawn.
			long room = taps.stream().mapToLong(t -> t.capacity() - t.energy()).sum();
			// Every 2048 EU needs one mB of Coolant and room for one mB of Hot Coolant,
			// so the output is also bound by the coolant on hand and the Hot Coolant room.
			long coolantRoom = FluidTank.room(tanks, hot);
			// For example, 3 mB of Coolant with room for 10 mB of Hot Coolant bounds output at
			// 6144 EU.
			long coolantBound = Math.min(amount(inlets, coolant), coolantRoom) * 2048L;
			// Output is the least of three bounds: dynamo room, MAX_EU and coolant. Since output
			// never exceeds this multiple of 2048, the later coolant drain and Hot Coolant fill
			// never need more mB than this bound allowed.
			long limit = Math.min(Math.min(room, MAX_EU), coolantBound);
			for (FluidTank tank : inlets) {
				// Leftover fuelEnergy from earlier ticks may already cover the limit, and then no
				// fuel is drawn.
				if (fuelEnergy >= limit) break;
				long perMb = euPerMb(tank.fluid());
				if (perMb > 0 && tank.amount() != 0) {
					// The fewest mB needed to cover the deficit, rounding up.
					int mb = (int) Math.min(tank.amount(), (limit - fuelEnergy + perMb - 1) / perMb);
					tank.drain(mb);
					fuelEnergy += mb * perMb;
				}
			}
			// This is at most MAX_EU, so the cast to int keeps the value.
			output = (int) Math.min(limit, fuelEnergy);
			if (output > 0) {
				fuelEnergy -= output;
				// One mB of Coolant per 2048 EU, rounded up, warmed into Hot Coolant.
				int coolantLimit = (output + 2048 - 1) / 2048;
				drain(inlets, coolant, coolantLimit);
				for (FluidTank tank : tanks) {
					if (coolantLimit <= 0) break;
					// Hot Coolant only goes into empty tanks or tanks that already hold it.
					if (tank.amount() == 0 || tank.fluid() == hot)
						coolantLimit -= tank.fill(hot, coolantLimit);
				}
				// EU that no hatch accepts is dropped; it is not returned to fuelEnergy.
				int left = TechyConfig.generated(output);
				for (DynamoHatchBlockEntity tap : taps) {
					if (left <= 0) break;
					left -= tap.fill(left);
				}
			}
		}
		setLit(output > 0);
		changedWhile(output > 0);
	}

	/** The mB of {@code fluid} across {@code tanks}. */
	private static long amount(List<FluidTank> tanks, Fluid fluid) {
		return tanks.stream().filter(t -> t.fluid() == fluid).mapToLong(FluidTank::amount).sum();
	}

	/** Withdraw up to {@code amount} mB of {@code fluid} from {@code tanks}. */
	private static void drain(List<FluidTank> tanks, Fluid fluid, int amount) {
		for (FluidTank tank : tanks) {
			if (amount <= 0) return;
			if (tank.fluid() == fluid) amount -= tank.drain(amount);
		}
	}

	@Override
	public @Nullable Component status() {
		if (!structure.isFormed())
			return Component.translatable("message.belvatix.multiblock_incomplete");
		return Component.translatable("message.belvatix.large_naquadah_status", output, MAX_EU);
	}

	@Override
	public void addInfo(List<Component> info) {
		info.add(status());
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

	protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
		return null;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Saves without the key start with no buffered fuel.
		fuelEnergy = input.getLongOr("fuel_energy", 0L);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("fuel_energy", fuelEnergy);
	}
}
