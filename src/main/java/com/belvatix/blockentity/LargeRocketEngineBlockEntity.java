package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.PowerBalance;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.space.Combustion;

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
 * The multiblock "Large Rocket Engine". While formed it burns rocket fuel from its input
 * hatches and fills its dynamo hatches. Every intake ('I') position in its pattern whose
 * forward neighbour is air counts as open; the engine reaches its full {@link #MAX_EU}
 * at eight open intakes and scales down linearly below that.
 *
 * <p>Burning also needs oxygen, tracked through {@link Combustion.Breath}.
 */
public class LargeRocketEngineBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

	private static final int[] NO_SLOTS = new int[0];

	/** The top EU output per tick, reached at eight open intakes. */
	private static final int MAX_EU = 32_768;

	private final MultiblockController structure = new MultiblockController(Multiblocks.LARGE_ROCKET_ENGINE);

	/**
	 * EU already drawn from fuel but not yet output. Persists across save/load.
	 */
	private long fuelEnergy;

	/**
	 * Oxygen bookkeeping for burning fuel — see {@link Combustion.Breath}.
	 */
	private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);

	/** This tick's EU out. */
	private int output;

	/** The intakes with open faces, as last counted on the server. */
	private int openIntakes;

	public LargeRocketEngineBlockEntity(BlockPos pos, BlockState state) {
		super(PowerRegistry.LARGE_ROCKET_ENGINE.get(), pos, state, 0);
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

	/** The intakes with an open face, as last counted. */
	public int openIntakes() {
		return openIntakes;
	}

	/**
	 * EU one mB of {@code fluid} yields in this engine, or 0 for a fluid that yields none.
	 * A rocket fuel data-map entry takes precedence; otherwise the fluid kind's default
	 * rocket fuel value from {@link PowerBalance} is used.
	 */
	public static long euPerMb(Fluid fluid) {
		var data = TechyDataMaps.fluidFuel(fluid);
		if (data != null && data.generator() == TechyDataMaps.Generator.ROCKET)
			return Math.max(1, Math.round(data.euPerMb()));
		FluidKind kind = ModFluids.kindOf(fluid);
		return kind == null ? 0 : PowerBalance.rocketFuelEu(kind);
	}

	/**
	 * Counts the intake positions of the pattern whose forward neighbour is air.
	 */
	private int countOpenIntakes(ServerLevel level, Direction facing) {
		MultiblockPattern pattern = Multiblocks.LARGE_ROCKET_ENGINE;
		int count = 0;
		for (MultiblockPattern.Placement placement : pattern.placements()) {
			// Only intake positions are counted; every other pattern symbol is ignored.
			if (placement.symbol() != 'I') continue;
			BlockPos pos = pattern.toWorld(level, worldPosition, facing, placement.x(), placement.y(), placement.z());
			// An intake is open when the block one step ahead in the controller's facing is air.
			if (level.getBlockState(pos.relative(facing)).isAir()) count++;
		}
		return count;
	}

	@Override
	protected @Nullable SoundEvent workingSound() {
		return SoundEvents.BLAZE_SHOOT;
	}

	@Override
	public void serverTick(ServerLevel level) {
		output = 0;
		Direction facing = getBlockState().getValue(MachineBlock.FACING);
		if (structure.tick(level, worldPosition, facing)) {
			// Recount the open intakes every 20 ticks, or right away while none are known.
			if (level.getGameTime() % 20 == 0 || openIntakes == 0)
				openIntakes = countOpenIntakes(level, facing);

			List<FluidTank> tanks = structure.inputTanks(level);
			List<DynamoHatchBlockEntity> taps = structure.dynamoHatches(level);
			long room = taps.stream().mapToLong(t -> t.capacity() - t.energy()).sum();
			// Output scales with the open intakes, full at eight, and is capped by the dynamo room.
			long limit = Math.min(room, MAX_EU * (long) openIntakes / 8L);

			for (FluidTank tank : tanks) {
				if (fuelEnergy >= limit) break;
				long perMb = euPerMb(tank.fluid());
				if (perMb > 0 && tank.amount() != 0) {
					// The same rounding up as above: the fewest mB that cover the deficit, capped
					// by what the tank holds.
					int mb = (int) Math.min(tank.amount(), (limit - fuelEnergy + perMb - 1) / perMb);
					tank.drain(mb);
					// mb is widened to long before multiplying, so a large tank cannot overflow
					// the product.
					fuelEnergy += mb * perMb;
				}
			}

			output = (int) Math.min(limit, fuelEnergy);
			// No output when there is no oxygen to burn the fuel.
			if (output > 0 && !Combustion.mayBurnEu(level, worldPosition, breath, output, tanks))
				output = 0;
			// When oxygen is refused, the fuel drawn this tick stays in fuelEnergy for a later
			// tick and is not lost.
			if (output > 0) {
				fuelEnergy -= output;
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

	@Override
	public int pollutionPerSecond() {
		return 320;
	}

	@Override
	public @Nullable Component status() {
		if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
		// A lack of open intakes is reported before a lack of oxygen.
		if (openIntakes == 0) return Component.translatable("message.belvatix.rocket_engine_no_air");
		if (breath.starved()) return Component.translatable("message.belvatix.no_oxygen_to_burn");
		return Component.translatable("message.belvatix.rocket_engine_status",
				output, MAX_EU, openIntakes, 8);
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
		// openIntakes is not saved. It loads as 0, so the first formed tick recounts it at once.
		breath.load(input);
		fuelEnergy = input.getLongOr("fuel_energy", 0L);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		breath.save(output);
		output.putLong("fuel_energy", fuelEnergy);
	}
}
