package com.belvatix.workshop;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidTank;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The sluice box washes creek-bed blocks (auriferous/tinstone gravel, black
 * sand, gravel, sand) fed into its input slot, rolling {@link PanLoot} for each
 * one. It runs on adjacent water ({@link FluidTags#WATER}) or, without it, on
 * a 250 mB charge from {@link #tank} per wash. Finds go into the six output
 * slots; whatever doesn't fit pops out of the top face.
 */
public class SluiceBoxBlockEntity extends MachineBlockEntity {

	/** The creek-bed input slot. */
	public static final int INPUT = 0;
	/** Slots 1..6: finds accumulate here. */
	public static final int OUTPUT_COUNT = 6;
	/** Ticks per wash (~15s). */
	public static final int WASH_TICKS = 300;
	/** Millibuckets one wash consumes when not stream-fed. */
	public static final int WATER_PER_WASH = 250;
	/** The water tank's capacity (sixteen washes of stored reserve). */
	public static final int TANK = WATER_PER_WASH * 16;

	/**
	 * Output slots {1..6}. ALL below adds the input slot 0.
	 */
	private static final int[] OUTPUTS = java.util.stream.IntStream.rangeClosed(1, OUTPUT_COUNT)
			.toArray();
	private static final int[] ALL = java.util.stream.IntStream.rangeClosed(0, OUTPUT_COUNT)
			.toArray();

	private final FluidTank tank = new FluidTank(TANK,
			fluid -> fluid.isSame(Fluids.WATER), true, false, this::setChanged);

	/** Ticks spent on the current charge. */
	private int progress;

	public SluiceBoxBlockEntity(BlockPos worldPosition, BlockState blockState) {
		// 7 slots: the input plus six outputs.
		super(WorkshopBlocks.SLUICE_BOX_ENTITY.get(), worldPosition, blockState, 1 + OUTPUT_COUNT);
	}

	public FluidTank tank() {
		return tank;
	}

	public int progress() {
		return progress;
	}

	@Override public boolean waterproof() { return true; }

	/**
	 * Whether any neighbour except the one below holds {@link FluidTags#WATER}.
	 */
	public boolean streamFed(ServerLevel level) {
		for (Direction direction : Direction.values()) {
			// Water directly below doesn't count as a stream.
			if (direction == Direction.DOWN) continue;
			if (level.getFluidState(worldPosition.relative(direction)).is(FluidTags.WATER))
				return true;
		}
		return false;
	}

	@Override
	public void serverTick(ServerLevel level) {
		ItemStack input = items.get(INPUT);
		PanLoot.Bed bed = PanLoot.bed(input);
		// Washing needs a bed, a place to put finds, and either a live stream
		// or enough stored water.
		if (bed == null || !hasRoom()
				|| !(streamFed(level) || tank.amount() >= WATER_PER_WASH)) {
			setLit(false);
			return;
		}
		setLit(true);
		if (++progress < WASH_TICKS) {
			level.blockEntityChanged(worldPosition);
			return;
		}
		progress = 0;
		// The stream is rechecked on the finishing tick. If water is adjacent then, no stored
		// water is used, even if earlier ticks ran on the tank.
		if (!streamFed(level)) tank.drain(WATER_PER_WASH);
		input.shrink(1);
		// The biome at the sluice sets the gold bonus.
		for (ItemStack find : PanLoot.wash(bed, level.getBiome(worldPosition),
				level.getRandom())) {
			// insert() shrinks the find to whatever didn't fit, so the check below sees only the
			// leftover.
			insert(find);
			// Whatever didn't fit in the outputs pops out of the top.
			if (!find.isEmpty()) Block.popResourceFromFace(level, worldPosition, Direction.UP, find);
		}
		setChanged();
	}

	/** Runs the current wash to completion on this tick, if the sluice can wash. */
	public void washNow(ServerLevel level) {
		// The increment in serverTick then reaches WASH_TICKS. If the sluice can't wash now,
		// progress stays one tick short of finishing.
		progress = WASH_TICKS - 1;
		serverTick(level);
	}

	/**
	 * Moves every find into the player's inventory, dropping what doesn't fit
	 * at the player. Returns whether there was anything to take.
	 */
	public boolean takeFinds(Player player) {
		boolean any = false;
		for (int slot : OUTPUTS) {
			ItemStack find = items.get(slot);
			if (find.isEmpty()) continue;
			any = true;
			// Inventory.add shrinks the stack by what it took, so only the remainder is dropped.
			// The slot is cleared either way.
			if (!player.getInventory().add(find)) {
				net.minecraft.world.Containers.dropItemStack(player.level(), player.getX(),
						player.getY(), player.getZ(), find);
			}
			items.set(slot, ItemStack.EMPTY);
		}
		if (any) setChanged();
		return any;
	}

	private boolean hasRoom() {
		for (int slot : OUTPUTS) if (items.get(slot).isEmpty()) return true;
		return false;
	}

	/**
	 * Slots are scanned in order. An empty slot reached before a matching stack takes the whole
	 * find. Any remainder is left in find.
	 */
	private void insert(ItemStack find) {
		for (int slot : OUTPUTS) {
			ItemStack out = items.get(slot);
			if (out.isEmpty()) {
				items.set(slot, find.copy());
				find.setCount(0);
				return;
			}
			if (ItemStack.isSameItemSameComponents(out, find)) {
				// For example, with 60 of 64 in the slot and a find of 6, 4 move and 2 remain.
				int moved = Math.min(find.getCount(), out.getMaxStackSize() - out.getCount());
				out.grow(moved);
				find.shrink(moved);
				if (find.isEmpty()) return;
			}
		}
	}

	@Override
	protected net.minecraft.sounds.@Nullable SoundEvent workingSound() {
		return net.minecraft.sounds.SoundEvents.BRUSH_GRAVEL;
	}

	@Override
	protected int[] outputSlots() {
		return OUTPUTS;
	}

	@Override
	public void addInfo(List<Component> lines) {
		ItemStack input = items.get(INPUT);
		// Whole percent, for example progress 150 of 300 shows 50.
		lines.add(Component.translatable("message.belvatix.sluice_status",
				input.getCount(), progress * 100 / WASH_TICKS, tank.amount()));
	}

	// --- Container ---

	@Override public int[] getSlotsForFace(Direction side) { return ALL; }
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// Only blocks with a PanLoot bed go in, and only into slot 0.
		return slot == INPUT && PanLoot.bed(stack) != null;
	}
	@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack,
			@Nullable Direction side) {
		return canPlaceItem(slot, stack);
	}
	@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return slot != INPUT;
	}

	@Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
	@Override protected @Nullable AbstractContainerMenu createMenu(int containerId,
			Inventory inventory) { return null; }

	// --- Persistence ---

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		progress = input.getIntOr("progress", 0);
		Fluid fluid = input.getString("fluid").map(Identifier::tryParse)
				.map(BuiltInRegistries.FLUID::getValue).orElse(Fluids.EMPTY);
		tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("progress", progress);
		if (tank.amount() > 0) {
			output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
			output.putInt("amount", tank.amount());
		}
	}
}
