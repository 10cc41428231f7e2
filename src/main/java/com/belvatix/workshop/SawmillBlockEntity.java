package com.belvatix.workshop;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.CircuitPart;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A tiered machine: slot 0 holds a log, the tank holds the water it uses, and
 * after {@link #SAW_TICKS} ticks — paid in EU — it yields six of that log's
 * planks (cached from the world's crafting recipe, so modded woods need no
 * config) plus two wood pulp.
 */
public class SawmillBlockEntity extends TieredMachineBlockEntity {

	/** The log slot. */
	public static final int INPUT = 0;
	/** Slots 1..4: planks and pulp accumulate here. */
	public static final int OUTPUT_COUNT = 4;
	/** Planks a log yields. */
	public static final int PLANKS = 6;
	/**
	 * Wood pulp per log.
	 */
	public static final int WOOD_PULP = 2;
	/** Millibuckets of water one log consumes. */
	public static final int WATER_PER_LOG = 100;
	/** The water tank's capacity (8 buckets). */
	public static final int TANK = WATER_PER_LOG * 80;
	/** Ticks to saw one log (~4s). */
	public static final int SAW_TICKS = 80;
	/** EU drawn per tick sawing: 640 EU per log. */
	public static final int EU_PER_TICK = 8;

	/**
	 * Output slots {1, 2, 3, 4}. ALL below adds the input slot 0.
	 */
	private static final int[] OUTPUTS = java.util.stream.IntStream.rangeClosed(1, OUTPUT_COUNT)
			.toArray();
	private static final int[] ALL = java.util.stream.IntStream.rangeClosed(0, OUTPUT_COUNT)
			.toArray();

	/**
	 * Input log item -> planks item (AIR = the log's crafting recipe yields no
	 * planks: not sawable), cached from the level's crafting recipes.
	 */
	private static final Map<net.minecraft.world.item.Item,
			net.minecraft.world.item.Item> PLANKS_OF = new java.util.HashMap<>();
	/** The recipe map {@link #PLANKS_OF} was built against. */
	private static Object planksFor;

	/** Drop the planks-of cache — reload recipes may change crafting results. */
	public static void forget() {
		PLANKS_OF.clear();
		planksFor = null;
	}

	/** Whether {@link #planksOf} has cached the current crafting set. */
	public static boolean holdsRecipes() {
		return planksFor != null;
	}

	/**
	 * The planks a log yields, read from recipe data — so modded wood works,
	 * and recipe edits take effect on the next lookup after a recipe reload
	 * (the cache rebuilds whenever the level's recipe map changes).
	 * AIR for logs whose crafting recipe isn't a planks output.
	 */
	public static net.minecraft.world.item.Item planksOf(ServerLevel level, ItemStack log) {
		// The cache key is the identity of the recipe map. When a recipe reload installs a new map
		// object, the next lookup clears the stale entries.
		Object current = level.recipeAccess().recipeMap();
		if (current != planksFor) {
			PLANKS_OF.clear();
			planksFor = current;
		}
		// AIR results are cached too, so a log without a planks recipe is looked up only once per
		// recipe map.
		return PLANKS_OF.computeIfAbsent(log.getItem(), logItem -> {
			// The log is tested alone in a 1×1 crafting grid.
			var input = CraftingInput.of(1, 1, List.of(new ItemStack(logItem)));
			ItemStack result = level.recipeAccess()
					.getRecipeFor(net.minecraft.world.item.crafting.RecipeType.CRAFTING, input,
							level)
					.map(h -> h.value()
							.assemble(input))
					.orElse(ItemStack.EMPTY);
			// Only the output item is kept. The recipe's count is ignored, and every sawn log
			// gives PLANKS (6).
			return result.is(ItemTags.PLANKS) ? result.getItem()
					: net.minecraft.world.item.Items.AIR;
		});
	}

	private final FluidTank tank = new FluidTank(TANK,
			fluid -> fluid.isSame(Fluids.WATER), true, false, this::setChanged);

	/** Ticks spent on the current log. */
	private int progress;

	public SawmillBlockEntity(BlockPos worldPosition, BlockState blockState) {
		// 5 slots: the input plus four outputs.
		super(WorkshopBlocks.SAWMILL_ENTITY.get(), worldPosition, blockState,
				1 + OUTPUT_COUNT, VoltageTier.LV);
	}

	public FluidTank tank() {
		return tank;
	}

	/** Fills the energy buffer to capacity. */
	public void fillEnergy() {
		energy = capacity();
	}

	@Override
	public void serverTick(ServerLevel level) {
		if (explodeIfOvervolted(level)) return;
		ItemStack log = items.get(INPUT);
		net.minecraft.world.item.Item planks = log.isEmpty() ? net.minecraft.world.item.Items.AIR
				: planksOf(level, log);
		net.minecraft.world.item.Item pulp = PowerRegistry.circuitPart(CircuitPart.WOOD_PULP);
		// useEnergy comes last in the chain, so EU is only drawn on ticks where a log, water and
		// output room are all present. A stall keeps progress, so sawing resumes where it stopped.
		if (planks == net.minecraft.world.item.Items.AIR || tank.amount() < WATER_PER_LOG
				|| !fits(new ItemStack(planks, PLANKS), new ItemStack(pulp, WOOD_PULP))
				|| !useEnergy(EU_PER_TICK)) {
			setLit(false);
			return;
		}
		setLit(true);
		// The log finishes on the 80th powered tick: 80 × 8 = 640 EU.
		if (++progress < SAW_TICKS) {
			level.blockEntityChanged(worldPosition);
			return;
		}
		progress = 0;
		// This shrinks the live slot stack, so the input slot changes in place.
		log.shrink(1);
		tank.drain(WATER_PER_LOG);
		insert(new ItemStack(planks, PLANKS));
		insert(new ItemStack(pulp, WOOD_PULP));
		setChanged();
	}

	/** Whether the outputs can accept another log's planks and pulp. */
	private boolean fits(ItemStack planksStack, ItemStack pulpStack) {
		// Planks and pulp each need either a matching stack with room for the whole batch or an
		// empty slot of their own. If planks can top up a stack but pulp cannot, one free slot is
		// enough.
		int free = 0;
		boolean planksOpen = false;
		boolean pulpOpen = false;
		for (int slot : OUTPUTS) {
			ItemStack out = items.get(slot);
			if (out.isEmpty()) free++;
			else if (ItemStack.isSameItemSameComponents(out, planksStack)
					&& out.getCount() + planksStack.getCount() <= out.getMaxStackSize()) {
				planksOpen = true;
			} else if (ItemStack.isSameItemSameComponents(out, pulpStack)
					&& out.getCount() + pulpStack.getCount() <= out.getMaxStackSize()) {
				pulpOpen |= true;
			}
		}
		return free >= (planksOpen ? 0 : 1) + (pulpOpen ? 0 : 1);
	}

	private void insert(ItemStack stack) {
		// A stack is never split. It joins a matching stack that can take all of it, or else the
		// first empty slot. fits() must pass first.
		for (int slot : OUTPUTS) {
			ItemStack out = items.get(slot);
			if (!out.isEmpty() && ItemStack.isSameItemSameComponents(out, stack)
					&& out.getCount() + stack.getCount() <= out.getMaxStackSize()) {
				out.grow(stack.getCount());
				return;
			}
		}
		for (int slot : OUTPUTS) {
			if (items.get(slot).isEmpty()) {
				items.set(slot, stack);
				return;
			}
		}
	}

	@Override
	protected net.minecraft.sounds.@Nullable SoundEvent workingSound() {
		return net.minecraft.sounds.SoundEvents.AXE_STRIP.value();
	}

	@Override
	protected int[] outputSlots() {
		return OUTPUTS;
	}

	@Override
	public void addInfo(List<Component> lines) {
		lines.add(InfoProvider.energy(energy, capacity()));
		// Whole percent, for example progress 40 of 80 shows 50.
		lines.add(Component.translatable("message.belvatix.sawmill_status",
				items.get(INPUT).getCount(), progress * 100 / SAW_TICKS, tank.amount()));
	}

	// --- Container ---

	@Override public int[] getSlotsForFace(Direction side) { return ALL; }
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		// Only ITEM_TAGS logs go in, and only into slot 0. A tagged log whose recipe gives no
		// planks is still accepted, but then leaves the machine idle.
		return slot == INPUT && stack.is(ItemTags.LOGS);
	}
	@Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack,
			@Nullable Direction side) {
		return canPlaceItem(slot, stack);
	}
	@Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		// The input slot can't be pulled out through any face; the outputs can.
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
		// A missing or unparseable fluid id leaves the tank empty, and no amount is read.
		tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("progress", progress);
		// An empty tank writes no fluid keys. Loading then restores an empty tank.
		if (tank.amount() > 0) {
			output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
			output.putInt("amount", tank.amount());
		}
	}
}
