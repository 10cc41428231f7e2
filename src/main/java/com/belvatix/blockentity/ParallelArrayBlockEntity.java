/*
 * Runs a multiblock controller that processes one recipe at a time, multiplied by a parallel
 * count, in one of four variants picked from the block state: a processing array (stacked electric
 * machines in one slot, limited by the energy hatch tier), a multi smelter (parallel from coil
 * heat), or a steam grinder or oven (fixed parallel, fed by steam). Each server tick checks the
 * structure, fills an energy buffer, delivers pending outputs to output buses, and, when idle with
 * nothing pending, polls input buses every 10 ticks for a batch. A batch takes its inputs and
 * queues its outputs up front, then spends a fixed draw each tick until progress reaches
 * maxProgress, when finish events fire and delivery runs. Maintenance gates and slows the electric
 * variants, and the batch state is saved and loaded with the entity.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.ElectricMachineBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.BlastFurnaceStructure;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.MachineDamage;
import com.belvatix.machine.NoRecipeMemo;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The smelter and steam flags chosen in the constructor select the structure, the parallel rule,
 * the recipe kind, the energy source and whether the machine slot is usable at all.
 */
public class ParallelArrayBlockEntity extends MachineBlockEntity
        implements MultiblockControllerEntity, MachineDamage {
    /** Hard cap on machines per controller. */
    public static final int MAX_MACHINES = 16;
    /** Machines granted per energy hatch tier step above ULV: 4, 8, 12, 16 machines. */
    public static final int MACHINES_PER_TIER = 4;

    /** The most powerful machine tier the controller takes. */
    public static final VoltageTier MAX_MACHINE_TIER = VoltageTier.IV;

    /** Machines runnable in one program on hatches up to {@code hatch}: 4 per tier, capped at {@link #MAX_MACHINES}. */
    public static int runnableMachines(@Nullable VoltageTier hatch) {
        // No energy hatch tier means no machines can run.
        if (hatch == null) return 0;
        // Each tier step above ULV adds four machines, e.g. HV is 3 steps, giving 12; a ULV hatch
        // gives 0 steps and so 0 machines.
        int steps = hatch.ordinal() - VoltageTier.ULV.ordinal(); // LV = 1 step .. EV = 4 steps
        return Math.min(MAX_MACHINES, MACHINES_PER_TIER * steps);
    }

    /**
     * Returned for every face on smelters and steam variants, so automation sees no slots there.
     */
    private static final int[] NO_SLOTS = {};

    /** The single slot holding many copies of one (stackable) machine block. */
    public static final int MACHINE_SLOT = 0;
    private static final int[] MACHINE_SLOTS = {MACHINE_SLOT};

    /** Inputs are polled every 10 ticks. */
    private static final int START_INTERVAL = 10;

    /** Ops per batch on the steam multiblocks. */
    public static final int STEAM_PARALLEL = 8;

    /**
     * True only for the multi smelter block; it switches parallel to coil heat and recipes to
     * smelting.
     */
    private final boolean smelter;
    /** Steam multiblocks: run on steam with a fixed parallel. */
    private final boolean steamGrinder;
    /**
     * True only for the steam oven block, which uses smelting recipes.
     */
    private final boolean steamOven;
    /**
     * Either steam block: energy comes from steam in input tanks, parallel is fixed, and
     * maintenance is skipped everywhere.
     */
    private final boolean steam;

    /**
     * Built once in the constructor from the variant flags.
     */
    private final MultiblockController structure;

    /** EU buffered for the whole batch. */
    private int energy;
    /** Ticks into the current batch. */
    private int progress;
    /**
     * Batch length in ticks; zero means idle, and busy(), deliver and the start condition all test
     * it.
     */
    private int maxProgress;
    /**
     * EU taken from the buffer on each tick of the batch, set in start.
     */
    private int euPerTick;
    /**
     * Ops in the current batch: the number of finish events fired and the count shown in status;
     * reset to zero when the batch ends.
     */
    private int running;
    /** The recipe behind the running batch, for the finish event. */
    private @Nullable Identifier runningRecipe;
    /** The per-op result of the running batch, for the finish event. */
    private ItemStack runningResult = ItemStack.EMPTY;
    /** Outputs waiting on a free slot in an output bus. Saved. */
    private final List<ItemStack> results = new ArrayList<>();
    /**
     * Tracks wear for the electric variants; saved and loaded with this entity.
     */
    private final MaintenanceTracker maintenance = new MaintenanceTracker();

    public MaintenanceTracker maintenance() {
        return maintenance;
    }

    /** Steam multiblocks take no maintenance damage. */
    @Override
    public float damage() {
        return steam ? 0 : maintenance.damage();
    }

    /**
     * The flags come from the block state once, at construction; a state matching none of the
     * three special blocks becomes a processing array.
     */
    public ParallelArrayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PARALLEL_ARRAY.get(), pos, state, 1);
        this.smelter = state.is(ModBlocks.MULTI_SMELTER.get());
        this.steamGrinder = state.is(ModBlocks.STEAM_GRINDER.get());
        this.steamOven = state.is(ModBlocks.STEAM_OVEN.get());
        this.steam = steamGrinder || steamOven;
        // Checked in order smelter, grinder, oven, with the processing array as the fallback.
        this.structure = new MultiblockController(smelter ? Multiblocks.MULTI_SMELTER
                : steamGrinder ? Multiblocks.STEAM_GRINDER
                : steamOven ? Multiblocks.STEAM_OVEN : Multiblocks.PROCESSING_ARRAY);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        // Nothing to check before the entity has a level; the check uses the controller's current
        // facing.
        if (level != null) {
            structure.check(level, worldPosition,
                    getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** The loaded machine, or {@code null} when the slot holds none. */
    public @Nullable ElectricMachineBlock machine() {
        // Null unless the slot holds a block item whose block is an ElectricMachineBlock, so an
        // empty slot also yields null.
        ItemStack stack = items.get(MACHINE_SLOT);
        return stack.getItem() instanceof BlockItem item
                && item.getBlock() instanceof ElectricMachineBlock machine ? machine : null;
    }

    public int machineCount() {
        return items.get(MACHINE_SLOT).getCount();
    }

    /** Loads machines into the slot; returns a lang key for the result. */
    public String loadMachines(ItemStack stack) {
        // Smelters and steam variants never take machines, and neither does any item that is not
        // an electric machine block.
        if (smelter || steam || !(stack.getItem() instanceof BlockItem item)
                || !(item.getBlock() instanceof ElectricMachineBlock machine)) {
            return "message.belvatix.array_not_machine";
        }
        // Machines above IV are refused.
        if (machine.tier.ordinal() > MAX_MACHINE_TIER.ordinal()) {
            return "message.belvatix.array_tier_too_high";
        }
        ItemStack slot = items.get(MACHINE_SLOT);
        // Only one kind of machine may be loaded: a different item, or the same item with
        // different components, is refused.
        if (!slot.isEmpty() && !ItemStack.isSameItemSameComponents(slot, stack)) {
            return "message.belvatix.array_other_machine";
        }
        // The slot caps at the controller's hard limit; the rest stay in the given stack.
        int loaded = Math.min(stack.getCount(), MAX_MACHINES - slot.getCount());
        // E.g. 10 loaded and 64 offered moves 6, leaving 58 in the given stack; a slot already at
        // 16 moves nothing and reports full.
        if (loaded <= 0) {
            return "message.belvatix.array_full";
        }
        // A copy goes into the slot so the caller's stack can be shrunk separately below.
        if (slot.isEmpty()) {
            items.set(MACHINE_SLOT, stack.copyWithCount(loaded));
        } else {
            slot.grow(loaded);
        }
        // The caller's stack is left holding whatever did not fit.
        stack.shrink(loaded);
        setChanged();
        return "message.belvatix.array_loaded";
    }

    /** Whether this controller takes {@code stack}: a machine up to {@link #MAX_MACHINE_TIER}, matching any loaded one. */
    public boolean acceptsMachine(ItemStack stack) {
        // Same checks as loadMachines except for room in the slot; used by canPlaceItem and face
        // insertion.
        if (smelter || steam || !(stack.getItem() instanceof BlockItem item)
                || !(item.getBlock() instanceof ElectricMachineBlock machine)) {
            return false;
        }
        ItemStack slot = items.get(MACHINE_SLOT);
        return machine.tier.ordinal() <= MAX_MACHINE_TIER.ordinal()
                && (slot.isEmpty() || ItemStack.isSameItemSameComponents(slot, stack));
    }

    /**
     * Caps the container slot at 16 so inserts through the container path also stop at
     * MAX_MACHINES.
     */
    @Override
    public int getMaxStackSize() {
        return MAX_MACHINES;
    }

    @Override
    public boolean canPlaceItem(int index, ItemStack stack) {
        // Only the machine slot accepts anything.
        return index == MACHINE_SLOT && acceptsMachine(stack);
    }

    /** Gives every loaded machine back. */
    public ItemStack unloadMachines() {
        // The removed stack itself is returned; an empty slot yields the empty stack.
        ItemStack stack = items.get(MACHINE_SLOT);
        items.set(MACHINE_SLOT, ItemStack.EMPTY);
        setChanged();
        return stack;
    }

    /** Ops per batch: machines on the array, heat on a smelter, {@link #STEAM_PARALLEL} on steam. */
    public int maxParallel(ServerLevel level) {
        // Steam variants ignore machines and heat.
        if (steam) return STEAM_PARALLEL;
        // The array runs no more machines than are loaded or than the hatch allows, e.g. 16 loaded
        // on an MV hatch (2 steps) run 8.
        if (!smelter) return Math.min(machineCount(), runnableMachines(structure.energyTier(level)));
        // The smelter reads coil heat from its structure; e.g. heat 3000 reaches the 2700 step and
        // gives 16, while anything under 2700 gives 8.
        int heat = BlastFurnaceStructure.heat(level, Multiblocks.MULTI_SMELTER,
                worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // Parallel grows with the coil heat.
        return heat >= 7200 ? 128 : heat >= 5000 ? 64 : heat >= 3600 ? 32
                : heat >= 2700 ? 16 : 8;
    }

    /**
     * The tier the controller runs at: ULV on steam, the hatch tier for smelters, and the
     * loaded machine's tier for the array when the hatch reaches it. Null when there is no
     * power or no fitting machine.
     */
    private @Nullable VoltageTier runTier(ServerLevel level) {
        // Steam variants always run at ULV stats, whatever hatches exist.
        if (steam) return VoltageTier.ULV;
        VoltageTier hatch = structure.energyTier(level);
        // Without a hatch tier the electric variants cannot run.
        if (hatch == null) return null;
        if (smelter) return hatch;
        ElectricMachineBlock machine = machine();
        // The array needs a loaded machine and a hatch at least that machine's tier, and runs at
        // the machine's tier, so LV machines on an HV hatch still use LV stats.
        return machine == null || hatch.ordinal() < machine.tier.ordinal() ? null : machine.tier;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshots taken so changedWhile below only reports ticks where something actually moved.
        int energyBefore = energy;
        int maxBefore = maxProgress;
        int resultsBefore = results.size();
        // Returns whether the structure is formed; an unformed controller does no work but still
        // syncs maintenance and turns its light off.
        boolean formed = structure.tick(level, worldPosition,
                getBlockState().getValue(MachineBlock.FACING));
        boolean didWork = false;

        if (formed) {
            // Energy is pulled first so it can be spent in this same tick.
            pullEnergy(level);

            // deliver itself does nothing while a batch runs.
            if (!results.isEmpty()) deliver(level);

            // Steam variants skip the maintenance gate.
            boolean maintained = steam || maintenance.allowsWork(level, structure);
            // A new batch starts only when earlier outputs are all delivered, nothing runs, and
            // the game time is a multiple of START_INTERVAL.
            if (maintained
                    && results.isEmpty() && maxProgress == 0
                    && level.getGameTime() % START_INTERVAL == 0) {
                start(level);
            }

            // The batch advances only when the buffer covers a full tick's draw; otherwise it
            // stalls with its progress kept.
            if (maintained
                    && maxProgress > 0 && energy >= euPerTick) {
                energy -= euPerTick;
                didWork = true;
                // On the final tick the maintenance tracker is credited with the batch length
                // before the fields reset.
                if (++progress >= maxProgress) {
                    if (!steam) maintenance.worked(level, structure, maxProgress);
                    progress = 0;
                    maxProgress = 0;
                    // One finish event per op, each carrying the single per-op result; byproducts
                    // are not reported.
                    for (int i = 0; i < running; i++) {
                        TechyEvents.recipeFinished(level, worldPosition,
                                runningRecipe, List.of(runningResult));
                    }
                    running = 0;
                    // Runs straight after the reset, since deliver only acts when maxProgress is
                    // zero.
                    deliver(level);
                }
            }
            // Passes whether the work, energy, batch length or pending outputs changed this tick.
            changedWhile(didWork || energy != energyBefore || maxProgress != maxBefore
                    || results.size() != resultsBefore);
        }

        // Flag 2 sends the block update to clients whenever maintenance reports a change.
        if (!steam && maintenance.sync(level, structure)) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        // Lit only on ticks that spent energy on a batch.
        setLit(didWork);
    }

    /** Energy buffer size, in packets of the supply voltage. */
    private static final int BUFFER_PACKETS = 64;

    private void pullEnergy(ServerLevel level) {
        if (steam) {
            // The steam buffer holds 64 packets at ULV voltage.
            int steamBuffer = VoltageTier.ULV.voltage * BUFFER_PACKETS;
            for (FluidTank tank : structure.inputTanks(level)) {
                // Stops pulling once the buffer is full; tanks holding other fluids are skipped.
                if (energy >= steamBuffer) return;
                if (tank.fluid() != ModFluids.STEAM.get()) continue;
                // Two units of steam make one EU, e.g. a tank of 101 with ample room gives 50 EU
                // and drains 100, leaving 1.
                int worth = Math.min(steamBuffer - energy, tank.amount() / 2);
                tank.drain(worth * 2);
                energy += worth;
            }
            return;
        }
        VoltageTier tier = structure.energyTier(level);
        // No hatch tier means no EU is pulled.
        if (tier == null) return;
        int buffer = ElectricBalance.buffer(tier.voltage, BUFFER_PACKETS);
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (energy >= buffer) return;
            // Each hatch is asked for the remaining room, and what it returns is added.
            energy += hatch.drain(buffer - energy);
        }
    }

    /** One recipe found in a bus: what it pulls per op, makes per op, and the byproduct chance. */
    private record Job(int inputCount, ItemStack result, int duration, Identifier recipe,
                       ItemStack byproduct, float chance) {
        /**
         * Used for smelting recipes, which have no byproduct; a chance of 0 never rolls.
         */
        Job(int inputCount, ItemStack result, int duration, Identifier recipe) {
            this(inputCount, result, duration, recipe, ItemStack.EMPTY, 0F);
        }
    }

    /**
     * Recipe misses are remembered per input item against the current recipe map, so an
     * idle controller doesn't search on every poll. Hits are never cached.
     */
    private final NoRecipeMemo noRecipe = new NoRecipeMemo();

    private Optional<Job> findJob(ServerLevel level, ItemStack stack, VoltageTier tier) {
        Object recipes = level.recipeAccess().recipeMap();
        if (noRecipe.known(recipes, stack)) return Optional.empty();
        Optional<Job> found = search(level, stack, tier);
        // Only misses are recorded, so any stack with a recipe is searched again on every poll.
        if (found.isEmpty()) noRecipe.miss(recipes, stack);
        return found;
    }

    /** The recipe for one item, in whatever kind of array this is. */
    private Optional<Job> search(ServerLevel level, ItemStack stack, VoltageTier tier) {
        SingleRecipeInput single = new SingleRecipeInput(stack);
        // The steam grinder uses macerator recipes, the smelter and steam oven furnace recipes,
        // and the array the loaded machine's kind.
        ElectricKind kind = steamGrinder ? ElectricKind.MACERATOR
                : smelter || steamOven ? ElectricKind.ELECTRIC_FURNACE
                : machine() == null ? null : machine().kind;
        // An array with no machine loaded finds nothing.
        if (kind == null) return Optional.empty();

        // Kinds with a process use the mod recipe type: the input count per op and the duration
        // come from the recipe, and the byproduct chance is evaluated for the run tier.
        if (kind.process != null) {
            return RecipeManager.createCheck(ModRecipes.type(kind.process))
                    .getRecipeFor(single, level)
                    .map(holder -> new Job(holder.value().input().count(),
                            unifyOutput(holder.value().assemble(single)),
                            holder.value().duration(), holder.id().identifier(),
                            holder.value().byproduct()
                                    .map(b -> unifyOutput(b.result().create()))
                                    .orElse(ItemStack.EMPTY),
                            holder.value().byproduct()
                                    .map(b -> b.chance(ProcessingRecipe.ChanceOutput.tiersAbove(tier, 0)))
                                    .orElse(0F)));
        }
        // Other kinds use vanilla smelting, one input per op, with the cooking time as the
        // duration.
        return RecipeManager.createCheck(RecipeType.SMELTING).getRecipeFor(single, level)
                .map(holder -> new Job(1, unifyOutput(holder.value().assemble(single)),
                        holder.value().cookingTime(), holder.id().identifier()));
    }

    /** Polls the buses, scales the first found recipe by the parallel, and starts the batch. */
    private void start(ServerLevel level) {
        VoltageTier tier = runTier(level);
        int parallel = maxParallel(level);
        // No tier, or a parallel of zero such as an empty array, starts nothing.
        if (tier == null || parallel <= 0) return;
        ElectricBalance.TierStats stats = ElectricBalance.stats(tier);

        // Buses and their slots are scanned in order, and the first stack with a recipe and enough
        // items starts the only batch.
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            for (ItemStack input : bus.stacks()) {
                if (input.isEmpty()) continue;
                Optional<Job> found = findJob(level, input, tier);
                if (found.isEmpty()) continue;
                Job job = found.get();
                // Only as many ops as the stack covers run.
                int run = Math.min(parallel, input.getCount() / job.inputCount());
                // E.g. parallel 8, a stack of 10 and 3 inputs per op gives 3 ops; a stack of 2
                // gives 0, so the next stack is tried.
                if (run <= 0) continue;
                // A cancelled start skips to the next stack rather than ending the poll.
                if (TechyEvents.recipeStartCancelled(level, worldPosition,
                        job.recipe())) {
                    continue;
                }

                // Inputs are taken now, before any energy is spent.
                input.shrink(run * job.inputCount());
                bus.setChanged();
                // Output is split into pieces no larger than the item's max stack size, e.g. 2 per
                // op over 40 ops gives 80, queued as 64 and 16.
                for (int amount = job.result().getCount() * run, piece;
                     amount > 0; amount -= piece) {
                    piece = Math.min(amount, job.result().getMaxStackSize());
                    results.add(job.result().copyWithCount(piece));
                }
                // Byproducts roll per op.
                int extra = 0;
                // One random roll per op; the loop does not run when there is no byproduct.
                for (int op = 0; op < run && !job.byproduct().isEmpty(); op++) {
                    if (level.getRandom().nextFloat() < job.chance()) extra++;
                }
                for (int amount = job.byproduct().getCount() * extra, piece;
                     amount > 0; amount -= piece) {
                    piece = Math.min(amount, job.byproduct().getMaxStackSize());
                    results.add(job.byproduct().copyWithCount(piece));
                }
                // Kept so the finish events can report the recipe and per-op result after the bus
                // stack has changed.
                running = run;
                runningRecipe = job.recipe();
                runningResult = job.result().copy();
                // The recipe duration is divided by the tier's speed divisor, floored at one tick,
                // then adjusted by config, e.g. 200 at divisor 4 becomes 50 before config.
                maxProgress = TechyConfig.duration(
                        Math.max(1, job.duration() / stats.speedDivisor()));
                // Worn machines take longer, rounded up; the draw then multiplies per-tier EU by
                // (run + 7) / 8 on a smelter, so 20 ops pay 3 times, or by (run + 1) / 2 on steam,
                // so 8 ops pay 4 times.
                if (!steam) maxProgress = (int) Math.ceil(
                        maxProgress * maintenance.durationFactor(level, structure));
                // Draw scales with the batch: per 8 ops on a smelter, per 2 on steam, per op on the array.
                euPerTick = TechyConfig.energyCost(stats.euPerTick()
                        * (smelter ? (run + 7) / 8
                                   : steam ? (run + 1) / 2
                                   : run));
                // Returns after the first batch, so at most one recipe runs at a time.
                progress = 0;
                return;
            }
        }
    }

    /** Moves waiting results into whatever output buses will take them, first fit; only while idle. */
    private void deliver(ServerLevel level) {
        // While a batch runs, results hold its queued outputs, which must wait for it to finish.
        if (maxProgress > 0) return;
        List<ItemBusBlockEntity> buses = structure.outputBuses(level);
        // Fully placed results are removed; partly placed ones stay with their remaining count for
        // a later try.
        results.removeIf(result -> {
            for (ItemBusBlockEntity bus : buses) {
                // A bus that refuses this result is skipped.
                if (!bus.takesOutput(result)) continue;
                List<ItemStack> slots = bus.stacks();
                for (int j = 0; j < slots.size() && !result.isEmpty(); j++) {
                    ItemStack slot = slots.get(j);
                    // An empty slot takes the whole remaining piece, which never exceeds a max
                    // stack since start split it.
                    if (slot.isEmpty()) {
                        slots.set(j, result.copy());
                        result.setCount(0);
                    } else if (ItemStack.isSameItemSameComponents(slot, result)) {
                        int fit = Math.min(result.getCount(),
                                slot.getMaxStackSize() - slot.getCount());
                        slot.grow(fit);
                        result.shrink(fit);
                    }
                }
                // Marked changed for every bus that accepted the result, whether or not anything
                // fitted.
                bus.setChanged();
            }
            return result.isEmpty();
        });
    }

    /** Whether a batch is running. */
    public boolean busy() {
        return maxProgress > 0;
    }

    /** Ops in the running batch; zero when idle. */
    public int running() {
        return running;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        // Furnace crackle for smelting variants, grindstone for the grinder, piston for the array.
        return smelter || steamOven ? SoundEvents.FURNACE_FIRE_CRACKLE
                : steamGrinder ? SoundEvents.GRINDSTONE_USE : SoundEvents.PISTON_CONTRACT;
    }

    @Override
    public @Nullable Component status() {
        // An incomplete structure is reported before anything else.
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        // The run tier is only known on the server; the array reports needing power when a machine
        // is loaded and being empty when none is.
        if (level instanceof ServerLevel serverLevel && runTier(serverLevel) == null) {
            return Component.translatable(smelter || machine() != null
                            ? "message.belvatix.array_needs_power"
                            : "message.belvatix.array_empty");
        }
        if (steam) {
            return Component.translatable("message.belvatix.steam_multi_status",
                    STEAM_PARALLEL, running);
        }
        if (smelter) {
            // On the client the parallel is unknown and shows as 0.
            int parallel = level instanceof ServerLevel serverLevel
                    ? maxParallel(serverLevel) : 0;
            return Component.translatable("message.belvatix.smelter_status", parallel, running);
        }
        ElectricMachineBlock machine = machine();
        // Reports the loaded count, the machine's name, and the ops running.
        return Component.translatable("message.belvatix.array_status",
                machineCount(), machine == null ? Component.empty() : machine.getName(), running);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        // No status adds no line.
        if (status != null) lines.add(status);
        if (!steam && level != null) {
            // Wear is shown only for electric variants.
            Component wear = maintenance.statusLine(level, structure);
            if (wear != null) lines.add(wear);
        }
        lines.add(InfoProvider.progress(progress, maxProgress));
    }

    // Only the processing array exposes its machine slot to automation.
    @Override
    public int[] getSlotsForFace(Direction side) {
        // Only the processing array exposes its machine slot, the same on every face.
        return smelter || steam ? NO_SLOTS : MACHINE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction side) {
        // The face is ignored; insertion follows the same rule as canPlaceItem.
        return index == MACHINE_SLOT && acceptsMachine(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction side) {
        // Automation may take machines from the array only while no batch runs.
        return !smelter && !steam && !busy();
    }

    @Override
    protected Component getDefaultName() {
        // The name is the block's own, so each variant shows its own name.
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        // No menu is opened for this controller.
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        maintenance.load(input);
        // Missing keys fall back to zero, null or the empty stack, which reads as an idle
        // controller.
        energy = input.getIntOr("energy", 0);
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("max_progress", 0);
        euPerTick = input.getIntOr("eu_per_tick", 0);
        running = input.getIntOr("running", 0);
        runningRecipe = input.read("running_recipe", Identifier.CODEC).orElse(null);
        runningResult = input.read("running_result", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Cleared first so loading replaces the pending outputs instead of adding to them; empty
        // stacks are dropped.
        results.clear();
        input.read("results", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(loaded ->
                loaded.forEach(stack -> {
                    if (!stack.isEmpty()) results.add(stack);
                }));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        maintenance.save(output);
        output.putInt("energy", energy);
        output.putInt("progress", progress);
        output.putInt("max_progress", maxProgress);
        output.putInt("eu_per_tick", euPerTick);
        output.putInt("running", running);
        // Only written when set; a missing key loads back as null.
        if (runningRecipe != null) output.store("running_recipe", Identifier.CODEC, runningRecipe);
        output.store("running_result", ItemStack.OPTIONAL_CODEC, runningResult);
        // Nothing is written when no outputs are pending, and loading then leaves the list empty.
        if (!results.isEmpty()) {
            output.store("results", ItemStack.OPTIONAL_CODEC.listOf(), List.copyOf(results));
        }
    }
}
