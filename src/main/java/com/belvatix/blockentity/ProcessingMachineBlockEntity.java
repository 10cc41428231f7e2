package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.cover.RecipeInputs;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.Batch;
import com.belvatix.machine.BlastGas;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.MachineSounds;
import com.belvatix.machine.Overclock;
import com.belvatix.machine.VoidMode;
import com.belvatix.menu.ProcessingMachineMenu;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * A single-block processing machine, reused by every process and tier.
 * Slots: INPUT_A, INPUT_B, then three output slots; two input and two output fluid tanks.
 *
 * <p>Progress is held while the machine cannot work; it resets when no recipe runs,
 * when a different recipe takes over, or (if configured) is set back on power loss.
 */
public class ProcessingMachineBlockEntity extends MachineBlockEntity implements EnergySink {

    public static final int INPUT_A = 0;
    public static final int INPUT_B = 1;
    public static final int FIRST_OUTPUT = 2;
    public static final int SLOTS = 5;
    private static final int[] INPUT_SLOTS = {INPUT_A, INPUT_B};
    private static final int[] OUTPUT_SLOTS = {2, 3, 4};

    private final AdvancedProcess process;
    private final ElectricBalance.TierStats stats;

    /** Last recipe matched, reused while the input kinds stay the same. */
    private @Nullable RecipeHolder<ProcessingRecipe> lastRecipe;
    /** Last recipe any search found; the recipe lock pins this one. */
    private @Nullable RecipeHolder<ProcessingRecipe> lastFound;

    /** The recipe pinned by the recipe lock; null when unlocked. */
    private @Nullable ResourceKey<Recipe<?>> lockedId;
    private @Nullable RecipeHolder<ProcessingRecipe> locked;
    private @Nullable Object lockedIn;

    /** One place produce may go: the machine's own output slots, or a hatch bus's slot. */
    public record OutputTarget(List<ItemStack> stacks, int slot, @Nullable ItemBusBlockEntity bus) {
        /**
         * Own slots carry no bus, so takes() accepts anything.
         */
        public OutputTarget(List<ItemStack> stacks, int slot) {
            this(stacks, slot, null);
        }

        boolean takes(ItemStack stack) {
            return bus == null || bus.takesOutput(stack);
        }
    }

    private VoidMode voidMode = VoidMode.PROTECT;
    private boolean batchMode;
    private int batchRuns = 1;
    /** Parallel planned when the cycle started, before and after subtick overclocking;
     * a running cycle is held to them. */
    private int runBase;
    private int runFinal;
    /** Blast-furnace gas used for this cycle (decided at start, drained at finish). */
    private @Nullable BlastGas blastGas;
    /** Recipe of the last search, reused while batch mode is on and the machine is mid-run. */
    private @Nullable RecipeHolder<ProcessingRecipe> batchRecipe;
    private int batchView;
    private @Nullable Object batchIn;
    /**
     * The two input tanks refuse a fluid the other already holds, so each fluid lives in one tank.
     * holds() accepts null, so the check still works if it runs before tankB is assigned.
     */
    private final FluidTank tank = new FluidTank(16000,
            fluid -> usedByRecipes(fluid) && !holds(this.tankB, fluid), true, false, this::setChanged);
    /**
     * The second input tank takes fluid only when the process declares two fluids.
     */
    private final FluidTank tankB = new FluidTank(16000,
            fluid -> process().twoFluids() && usedByRecipes(fluid) && !holds(tank, fluid), true, false,
            this::setChanged);
    private final FluidTank outputA = new FluidTank(16000, fluid -> true, false, true, this::setChanged);
    private final FluidTank outputB = new FluidTank(16000, fluid -> true, false, true, this::setChanged);
    private final ResourceHandler<FluidResource> fluidHandler =
            new CombinedResourceHandler<>(tank, tankB, outputA, outputB);
    private int energy;
    private int progress;
    private int maxProgress;
    private int euPerTick;      // energy drawn this active tick (after overclocking)
    private long ampsTick = -1; // game tick the amperage count below belongs to
    private int ampsReceived;   // packets taken this tick

    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2.0f);
        return true;
    }

    private Set<Fluid> recipeFluids = Set.of();
    private net.minecraft.world.item.crafting.@Nullable RecipeMap fluidsFrom;

    /** Values synced to the menu; indices 18-23 carry the process bitmask in 16-bit chunks. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> energy;
                case 3 -> tier().ordinal();
                case 4 -> tank.amount();
                case 5 -> euPerTick;
                case 6 -> heat();
                case 7 -> statusCode();
                case 8 -> process.ordinal();
                // Fluids are synced as their integer registry ids.
                case 9 -> BuiltInRegistries.FLUID.getId(tank.fluid());
                case 10 -> BuiltInRegistries.FLUID.getId(outputA.fluid());
                case 11 -> outputA.amount();
                case 12 -> BuiltInRegistries.FLUID.getId(outputB.fluid());
                case 13 -> outputB.amount();
                case 14 -> BuiltInRegistries.FLUID.getId(tankB.fluid());
                case 15 -> tankB.amount();
                case 16 -> coilBonusPercent();
                case 17 -> coilPerfectOverclocks();
                case 24 -> simpleShown();
                // Indices 18-23 are six chunks of 16 process ordinals, covering ordinals 0-95.
                // Index 24 is handled above.
                default -> index >= 18 ? runsMask(index - 18) : 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must cover index 24, the highest index served by get.
            return 25;
        }
    };

    /** Void mode covers both item and fluid outputs. */
    @Override
    public boolean supportsVoidMode() {
        return true;
    }

    /** Batch mode folds several runs into one cycle. */
    @Override
    public boolean supportsBatchMode() {
        return true;
    }
    @Override
    public boolean batchMode() {
        return batchMode;
    }

    @Override
    public void setBatchMode(boolean on) {
        batchMode = on;
        setChanged();
    }
    public int batchRuns() {
        return batchRuns;
    }

    /** How many runs the matched slots and tanks can cover, capped. */
    private int availableRuns(ProcessingRecipe recipe, ProcessingInput input) {
        // Upper bound is 16 runs per parallel slot, e.g. maxParallel 4 → 64. Only the slots chosen
        // by slotsFor count here.
        int runs = 16 * Math.max(1, maxParallel());
        int[] slots = recipe.slotsFor(input);
        if (slots == null) {
            return 1;
        }
        for (int i = 0; i < recipe.inputs().size() && i < slots.length; i++) {
            int need = recipe.inputs().get(i).count();
            if (need > 0) {
                runs = Math.min(runs, input.getItem(slots[i]).getCount() / need);
            }
        }
        List<FluidTank> tanks = inputTanksFor(recipe);
        if (tanks != null) {
            for (int i = 0; i < recipe.fluidInputs().size() && i < tanks.size(); i++) {
                int need = recipe.fluidInputs().get(i).amount();
                if (need > 0) {
                    runs = Math.min(runs, tanks.get(i).amount() / need);
                }
            }
        }
        // Always at least 1, even when the slots cover no full run.
        return Math.max(1, runs);
    }

    /** How many runs all buffered item and fluid inputs together could cover, uncapped. */
    private int coverableRuns(ProcessingRecipe recipe, ProcessingInput input) {
        // Unlike availableRuns, this sums matching stacks across every real slot and can return 0.
        // A recipe with no counted inputs leaves Integer.MAX_VALUE. Example: count 3 with stacks
        // of 10 and 5 gives 15 / 3 = 5.
        int runs = Integer.MAX_VALUE;
        for (SizedIngredient needed : recipe.inputs()) {
            if (needed.count() <= 0) continue;
            long have = 0;
            for (int slot = 0; slot < input.realSlots(); slot++) {
                ItemStack stack = input.getItem(slot);
                if (!stack.isEmpty() && needed.ingredient().test(stack)) have += stack.getCount();
            }
            // The have/count quotient is bounded by runs, which is at most Integer.MAX_VALUE, so
            // the cast back to int cannot overflow.
            runs = (int) Math.min(runs, have / needed.count());
        }
        for (ProcessingRecipe.FluidAmount needed : recipe.fluidInputs()) {
            if (needed.amount() <= 0) continue;
            long have = 0;
            for (FluidTank candidate : fluidInputs()) {
                if (candidate.amount() > 0 && candidate.fluid().isSame(needed.fluid())) have += candidate.amount();
            }
            runs = (int) Math.min(runs, have / needed.amount());
        }
        return runs;
    }

    /** The gas this cycle burns: the fastest one on hand that the recipe
     * doesn't also use as an input. */
    private @Nullable BlastGas pickBlastGas(ProcessingRecipe recipe, int runs) {
        if (!usesBlastGas() || heat() <= 0 || recipe.heat() <= 0) return null;
        BlastGas best = null;
        for (FluidTank tank : fluidInputs()) {
            // Only a single tank holding at least 100 per run qualifies, e.g. 4 runs need 400.
            // blastGasThere, by contrast, sums across tanks.
            if (tank.amount() < 100 * Math.max(1, runs)) continue;
            for (BlastGas gas : BlastGas.values()) {
                net.minecraft.world.level.material.Fluid fluid = com.belvatix.fluid.ModFluids.get(gas.fluid);
                if (tank.fluid().isSame(fluid)
                        && recipe.fluidInputs().stream().noneMatch(f -> f.fluid().isSame(fluid))
                        && (best == null || gas.duration < best.duration)) best = gas;
            }
        }
        return best;
    }

    /** Whether this machine burns blast-furnace gases for speed; off by default. */
    protected boolean usesBlastGas() {
        return false;
    }

    /** Is this run's gas still in the tanks (a batch drains it all at its finish)? */
    private boolean blastGasThere(BlastGas gas, int runs) {
        // Mid-cycle check over the combined contents of all input tanks.
        int needed = 100 * Math.max(1, runs);
        int found = 0;
        net.minecraft.world.level.material.Fluid fluid = com.belvatix.fluid.ModFluids.get(gas.fluid);
        for (FluidTank tank : fluidInputs()) {
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) found += tank.amount();
        }
        return found >= needed;
    }

    /** The cycle is over: the gas it ran on is spent. */
    private void drainBlastGas(BlastGas gas, int runs) {
        // Drains from the input tanks in order until runs × 100 has been taken.
        int left = 100 * runs;
        net.minecraft.world.level.material.Fluid fluid = com.belvatix.fluid.ModFluids.get(gas.fluid);
        for (FluidTank tank : fluidInputs()) {
            if (left <= 0) break;
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) {
                left -= tank.drain(left);
            }
        }
    }

    public @Nullable BlastGas blastGas() {
        return blastGas;
    }

    /** The coil discount in % for the last found recipe, for the GUI. */
    private int coilBonusPercent() {
        // Shown only while energy is being drawn, so an idle machine reports no bonus.
        return euPerTick > 0 && lastFound != null && heat() > 0
                ? Overclock.heatDiscountPercent(lastFound.value().heat(), heat()) : 0;
    }

    /** How many perfect overclock steps the coils grant the last found recipe. */
    private int coilPerfectOverclocks() {
        return euPerTick > 0 && lastFound != null && heat() > 0
                ? Overclock.heatPerfectSteps(lastFound.value().heat(), heat()) : 0;
    }

    @Override
    public VoidMode voidMode() {
        return voidMode;
    }

    @Override
    public void setVoidMode(VoidMode mode) {
        voidMode = mode;
        noRecipeKnown = false; // the old mode's answer is not this one's
        setChanged();
    }

    @Override
    public void saveSettings(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveSettings(output);
        if (lockedId != null) output.putString("locked_recipe", lockedId.identifier().toString());
        output.putString("void_mode", voidMode.name());
        output.putBoolean("batch_mode", batchMode);
    }

    @Override
    public void loadSettings(net.minecraft.world.level.storage.ValueInput input,
                             java.util.function.UnaryOperator<net.minecraft.core.Direction> turn) {
        super.loadSettings(input, turn);
        // The setters are used so that loading settings also clears cached verdicts. A missing
        // lock key clears any current lock.
        input.getString("void_mode").map(VoidMode::byName).ifPresent(this::setVoidMode);
        setBatchMode(input.getBooleanOr("batch_mode", batchMode));
        lockRecipe(input.getString("locked_recipe").map(net.minecraft.resources.Identifier::tryParse)
                .map(id -> net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.RECIPE, id)).orElse(null));
    }

    /** More inputs ranks higher - a 4-input recipe must beat the 2-input recipe whose
     * ingredients it contains, or the cheap match swallows it. */
    private static int specificity(ProcessingRecipe recipe) {
        // Items and catalysts count twice as much as fluids: 3 items (6) outranks 2 items plus 1
        // fluid (5).
        return (recipe.inputs().size() + recipe.catalysts().size()) * 2
                + recipe.fluidInputs().size();
    }

    /** The input tanks to draw each fluid from (claimed without reuse), or null when
     * any isn't buffered in enough. Empty for fluid-free recipes - the common path. */
    private @Nullable List<FluidTank> inputTanksFor(ProcessingRecipe recipe) {
        // Greedy first fit: each tank serves at most one fluid entry, so two entries of the same
        // fluid need two tanks.
        List<FluidTank> chosen = new ArrayList<>();
        for (ProcessingRecipe.FluidAmount needed : recipe.fluidInputs()) {
            FluidTank found = null;
            for (FluidTank candidate : fluidInputs()) {
                if (!chosen.contains(candidate) && candidate.fluid().isSame(needed.fluid())
                        && candidate.amount() >= needed.amount()) {
                    found = candidate;
                    break;
                }
            }
            if (found == null) return null;
            chosen.add(found);
        }
        return chosen;
    }

    /** Runs the recipe once: consumes its inputs and places its outputs. */
    private boolean finish(ServerLevel level, ProcessingRecipe recipe, ProcessingInput input) {
        int[] slots = recipe.slotsFor(input);
        if (slots == null) return false;
        // Chance outputs are rolled with the tier bonus for a single recipe draw, not for the
        // parallel total.
        List<ItemStack> results = unifyOutputs(recipe.results(input, level.getRandom(),
                ProcessingRecipe.ChanceOutput.tiersAbove(overclockTier(recipe.euPerTick(), recipe.euPerTick()),
                        recipe.euPerTick())));
        noteOutputs(recipe.maxOutputs());
        for (int i = 0; i < recipe.inputs().size(); i++) {
            input.getItem(slots[i]).shrink(recipe.inputs().get(i).count());
        }
        // Tanks are resolved the same way as the fit check, so each fluid is drained from its
        // claimed tank.
        List<FluidTank> sources = inputTanksFor(recipe);
        List<ProcessingRecipe.FluidAmount> drained = recipe.fluidInputs();
        for (int i = 0; i < drained.size(); i++) {
            sources.get(i).drain(drained.get(i).amount());
        }
        List<OutputTarget> targets = outputTargets();
        for (ItemStack result : results) {
            // Partial placement happens only in void-items mode; the rest of that result is lost.
            if (!insertOutput(result, targets) && voidMode.voidsItems()) {
                insertWhatFits(result, targets);
            }
        }
        // Tracks which tanks this run has already used, so two fluid outputs never share one empty
        // tank.
        List<FluidTank> filled = new ArrayList<>();
        List<ProcessingRecipe.FluidAmount> fluidResults = recipe.fluidOutputs();
        for (int i = 0; i < fluidResults.size(); i++) {
            ProcessingRecipe.FluidAmount result = fluidResults.get(i);
            FluidTank target = fluidTarget(i, result, filled);
            if (target != null) {
                target.fill(result.fluid(), result.amount());
                filled.add(target);
            } else if (voidMode.voidsFluids()) {
                // Void mode: pour what fits into the first tank that takes any of it.
                for (FluidTank output : fluidOutputs()) {
                    boolean sameFluid = output.amount() > 0 && output.fluid().isSame(result.fluid());
                    // In void mode an empty tank can also take part of the result, but only if no
                    // earlier output in this run claimed it.
                    boolean unclaimedEmpty = output.amount() == 0 && !filled.contains(output);
                    if ((sameFluid || unclaimedEmpty) && output.fill(result.fluid(), result.amount()) > 0) {
                        filled.add(output);
                        break;
                    }
                }
            }
        }
        onRecipeFinished();
        TechyEvents.recipeFinished(level, worldPosition, finishing, results);
        return true;
    }

    protected boolean startStillValid(ServerLevel level) {
        return true;
    }

    private boolean outputsFit(ProcessingRecipe recipe, @Nullable ProcessingInput input) {
        return (voidMode.voidsItems() || itemsFit(recipe, input)) && (voidMode.voidsFluids() || fluidsFit(recipe));
    }

    /** Whether the item outputs fit; cached by a signature of the recipe and output slots. */
    private boolean itemsFit(ProcessingRecipe recipe, @Nullable ProcessingInput input) {
        List<OutputTarget> targets = outputTargets();
        // The identities of the recipe and the output target list start the signature.
        // outputTargets caches its list, so that identity stays fixed while the item list does.
        long signature = System.identityHashCode(recipe) * 31L + System.identityHashCode(targets);
        List<ItemStack> fromInput = input != null && recipe.outputsFromInput() ? recipe.maxOutputs(input) : null;
        if (fromInput != null) {
            for (ItemStack result : fromInput) {
                signature = signature * 31L + ItemStack.hashItemAndComponents(result);
            }
        }
        for (OutputTarget target : targets) {
            ItemStack stack = target.stacks().get(target.slot());
            // The per-slot multiplier makes the signature depend on slot order as well as on slot
            // contents and counts.
            signature = signature * 1_000_003L
                    + (stack.isEmpty() ? 0L : ItemStack.hashItemAndComponents(stack) * 31L + stack.getCount());
            if (target.bus() != null) {
                // A bus's filter object is mixed in, so swapping the filter invalidates the cached
                // fit result.
                signature = signature * 31L + System.identityHashCode(target.bus().filter());
            }
        }
        Object recipes = level != null && level.recipeAccess() instanceof RecipeManager manager
                ? manager.recipeMap() : null;
        // A cached result is trusted only for the same signature, recipe map and recipe object.
        if (fitFor == signature && fitIn == recipes && fitRecipe == recipe) {
            return fits;
        }
        fitFor = signature;
        fitIn = recipes;
        fitRecipe = recipe;
        fits = copyFits(recipe, targets, fromInput);
        return fits;
    }

    /** Trial insert of the largest outputs into copies of the output slots. */
    private boolean copyFits(ProcessingRecipe recipe, List<OutputTarget> targets, @Nullable List<ItemStack> fromInput) {
        fitChecks++;
        List<OutputTarget> copies = new ArrayList<>();
        for (OutputTarget target : targets) {
            // Each copy is a one-element list read at slot 0 and keeps its bus, so bus filters
            // still apply. Copying the stack keeps the trial insert from growing the real slot.
            copies.add(new OutputTarget(new ArrayList<>(List.of(target.stacks().get(target.slot()).copy())), 0,
                    target.bus()));
        }
        // The maximum outputs are tested, so any roll of the chance outputs fits later.
        for (ItemStack result : unifyOutputs(fromInput != null ? fromInput : recipe.maxOutputs())) {
            if (!insertOutput(result, copies)) return false;
        }
        return true;
    }

    private boolean fluidsFit(ProcessingRecipe recipe) {
        List<FluidTank> used = new ArrayList<>();
        List<ProcessingRecipe.FluidAmount> fluidResults = recipe.fluidOutputs();
        for (int i = 0; i < fluidResults.size(); i++) {
            FluidTank target = fluidTarget(i, fluidResults.get(i), used);
            if (target == null) return false;
            used.add(target);
        }
        return true;
    }

    protected @Nullable FluidTank fluidTarget(int index, ProcessingRecipe.FluidAmount output, List<FluidTank> claimed) {
        return fluidTargetFor(fluidOutputs(), output, claimed);
    }

    /** A tank already holding the fluid with room for it, else an unclaimed empty tank that accepts it. */
    protected static @Nullable FluidTank fluidTargetFor(List<FluidTank> tanks, ProcessingRecipe.FluidAmount output,
            List<FluidTank> used) {
        // An existing tank of the same fluid with room is preferred even if another output claimed
        // it, so equal fluid outputs merge.
        FluidResource resource = FluidResource.of(output.fluid());
        for (FluidTank candidate : tanks) {
            if (candidate.amount() > 0 && candidate.fluid().isSame(output.fluid())
                    && candidate.capacity() - candidate.amount() >= output.amount()) {
                return candidate;
            }
        }
        for (FluidTank candidate : tanks) {
            // Only an unclaimed empty tank that accepts the fluid and has the full capacity
            // qualifies.
            if (candidate.amount() == 0 && !used.contains(candidate) && candidate.capacity() >= output.amount()
                    && candidate.isValid(0, resource)) {
                return candidate;
            }
        }
        return null;
    }

    /** Void mode: places whatever part of the result fits, the rest is lost. */
    private static void insertWhatFits(ItemStack result, List<OutputTarget> targets) {
        // Matching stacks are filled first, then empty slots, each split at the max stack size.
        ItemStack left = result.copy();
        for (OutputTarget target : targets) {
            if (!target.takes(result)) continue;
            ItemStack existing = target.stacks().get(target.slot());
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, left)) {
                int moved = Math.min(left.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                left.shrink(moved);
                if (left.isEmpty()) return;
            }
        }
        for (OutputTarget target : targets) {
            if (!target.takes(result) || !target.stacks().get(target.slot()).isEmpty()) continue;
            target.stacks().set(target.slot(), left.split(Math.min(left.getCount(), left.getMaxStackSize())));
            if (left.isEmpty()) return;
        }
    }

    /** Places the whole result on a matching stack with room or an empty slot. */
    private static boolean insertOutput(ItemStack result, List<OutputTarget> targets) {
        // All or nothing: a stack is merged only when the whole result fits under its max size.
        for (OutputTarget target : targets) {
            if (!target.takes(result)) continue;
            ItemStack existing = target.stacks().get(target.slot());
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, result)
                    && existing.getCount() + result.getCount() <= existing.getMaxStackSize()) {
                existing.grow(result.getCount());
                return true;
            }
        }
        for (OutputTarget target : targets) {
            if (!target.takes(result) || !target.stacks().get(target.slot()).isEmpty()) continue;
            // A copy is stored so the slot never shares the result object.
            target.stacks().set(target.slot(), result.copy());
            return true;
        }
        return false;
    }

    public ProcessingMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            AdvancedProcess process, VoltageTier maxTier) {
        this(type, pos, state, process, maxTier, SLOTS);
    }

    protected ProcessingMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            AdvancedProcess process, VoltageTier maxTier, int slotCount) {
        super(type, pos, state, slotCount);
        this.process = process;
        this.stats = ElectricBalance.stats(maxTier);
    }

    protected ContainerData menuData() {
        return data;
    }

    public FluidTank fluidTank() {
        return tank;
    }

    public FluidTank outputTank(int index) {
        return index == 0 ? outputA : outputB;
    }

    public ResourceHandler<FluidResource> fluidHandler() {
        return fluidHandler;
    }

    private static boolean holds(@Nullable FluidTank other, net.minecraft.world.level.material.Fluid fluid) {
        return other != null && other.amount() > 0 && other.fluid().isSame(fluid);
    }

    /** A fluid is accepted only when some recipe of this machine's processes uses
     * it. The set is rebuilt whenever the recipe map changes. */
    private boolean usedByRecipes(net.minecraft.world.level.material.Fluid fluid) {
        // Without a server level no fluid is accepted.
        if (!(level instanceof ServerLevel server)) return false;
        var now = server.recipeAccess().recipeMap();
        // The recipe map is compared by identity, so the accepted fluid set is rebuilt after every
        // reload.
        if (now != fluidsFrom) {
            java.util.Set<net.minecraft.world.level.material.Fluid> fluids = new java.util.HashSet<>();
            // Every process this machine can run, not only the current one.
            for (AdvancedProcess runs : circuitProcesses()) {
                for (var holder : now.byType(ModRecipes.processingType(runs))) {
                    holder.value().fluidInputs().forEach(f -> fluids.add(f.fluid()));
                }
            }
            recipeFluids = fluids;
            fluidsFrom = now;
        }
        return recipeFluids.contains(fluid);
    }

    /** Multiplier on this machine's recipe durations - 0.5 = twice as fast. */
    protected double durationFactor() {
        return 1.0;
    }

    /** The current cycle's length in ticks. */
    protected int cycleTicks() {
        return maxProgress;
    }

    /** The machine's heat in kelvin (0 = none). */
    protected int heat() {
        return 0;
    }

    /** Voltage that bounds how many parallel runs fit - the machine's own tier by default. */
    protected int parallelVoltage() {
        return tier().voltage;
    }

    /** Tier the overclock budget is measured against - the machine's own by default. */
    protected VoltageTier overclockTier(int recipeTotalEu, int parallelTotalEu) {
        return tier();
    }

    /** Whether the machine may work this tick; subclasses add their own conditions. */
    protected boolean canWork(ServerLevel level) {
        return true;
    }

    /** Status code synced to the GUI; -1 = none, 0 = incomplete multiblock. */
    protected int statusCode() {
        return -1;
    }

    /** The voltage tier the machine runs at - its own by default. */
    protected VoltageTier tier() {
        return stats.tier();
    }

    /** The item slots this machine's recipes read - its whole bank by default. */
    protected List<ItemStack> inputStacks() {
        return List.of(items.get(INPUT_A), items.get(INPUT_B));
    }

    /** The input views searched this cycle: all inputs together, or with input
     * separation one view per group with the other slots emptied. Each view gets
     * its ghost circuit appended. */
    private List<List<ItemStack>> inputViews() {
        // With separation each view keeps the full slot count with the other slots emptied, so
        // recipe slot indices stay valid.
        List<ItemStack> all = inputStacks();
        List<List<ItemStack>> views = new ArrayList<>();
        if (!inputSeparation()) {
            views.add(new ArrayList<>(all));
        } else {
            for (int[] group : inputGroups(all.size())) {
                List<ItemStack> view = new ArrayList<>(
                        java.util.Collections.nCopies(all.size(), ItemStack.EMPTY));
                for (int slot : group) view.set(slot, all.get(slot));
                views.add(view);
            }
        }
        // A group's own circuit number wins; otherwise the shared ghost circuit applies.
        int[] own = inputSeparation() ? groupCircuits(views.size()) : null;
        for (int i = 0; i < views.size(); i++) {
            // A group's own circuit number applies only when it is positive.
            int number = own != null && i < own.length && own[i] > 0 ? own[i] : ghostCircuit();
            // The circuit is appended after the real slots; ProcessingInput receives the real slot
            // count separately.
            if (number > 0) views.get(i).add(ProgrammedCircuitItem.ghost(number));
        }
        return views;
    }

    /** Per-group ghost circuit numbers, or null to use the shared ghost circuit for every group. */
    protected int @Nullable [] groupCircuits(int groups) {
        return null;
    }

    /** The circuit number each input view ends with, 0 for none. */
    public List<Integer> viewCircuits() {
        List<Integer> circuits = new ArrayList<>();
        for (List<ItemStack> view : inputViews()) {
            ItemStack last = view.isEmpty() ? ItemStack.EMPTY : view.getLast();
            circuits.add(last.getItem() instanceof ProgrammedCircuitItem
                    ? ProgrammedCircuitItem.config(last) : 0);
        }
        return circuits;
    }

    /** Extra circuit state mixed into the input signature; none by default. */
    protected long circuitSignature() {
        return 0;
    }

    /** The slot groups input separation splits into - one slot per group by default. */
    protected List<int[]> inputGroups(int size) {
        List<int[]> groups = new ArrayList<>();
        for (int slot = 0; slot < size; slot++) groups.add(new int[]{slot});
        return groups;
    }

    // Input separation needs at least two input slots.
    @Override protected boolean supportsInputSeparation() {
        return inputStacks().size() > 1;
    }
    // A ghost circuit is offered when this machine's processes have recipes that use one.
    @Override public boolean supportsGhostCircuit() {
        return level instanceof ServerLevel server
                && com.belvatix.item.ProgrammedCircuitItem.usedBy(server, circuitProcesses());
    }

    /** Extra status value synced to the GUI; 0 by default. */
    protected int simpleShown() {
        return 0;
    }

    /** Whether any of this machine's processes uses the given recipe type. */
    @Override public boolean runsRecipeType(net.minecraft.world.item.crafting.RecipeType<?> type) {
        for (AdvancedProcess process : circuitProcesses()) {
            if (ModRecipes.processingType(process) == type) return true;
        }
        return false;
    }

    /** Bitmask of the processes this machine runs, 16 process ordinals per synced chunk. */
    private int runsMask(int part) {
        int mask = 0;
        for (AdvancedProcess process : circuitProcesses()) {
            int bit = process.ordinal() - part * 16;
            if (bit >= 0 && bit < 16) mask |= 1 << bit;
        }
        // Cast to short so the value fits a 16-bit synced chunk. Bit 15 reads back as a negative
        // int.
        return (short) mask;
    }

    protected List<AdvancedProcess> circuitProcesses() {
        return List.of(process());
    }

    public int progress() {
        return progress;
    }

    public int runEuPerTick() {
        return euPerTick;
    }

    public int runLength() {
        return maxProgress;
    }

    /** Where produce goes, tried in order - the machine's own output slots by default. */
    protected List<OutputTarget> outputTargets() {
        // Rebuilt only when the item list object changes. The stable list identity is part of the
        // fit-cache signature.
        if (ownTargetsFor != items) { // cached per item list
            List<OutputTarget> targets = new ArrayList<>();
            for (int slot : OUTPUT_SLOTS) targets.add(new OutputTarget(items, slot));
            ownTargets = List.copyOf(targets);
            ownTargetsFor = items;
        }
        return ownTargets;
    }

    private List<OutputTarget> ownTargets = List.of();
    private @Nullable Object ownTargetsFor;
    private boolean noRecipeKnown;
    private long noRecipeFor;
    private @Nullable Object noRecipeIn;
    private @Nullable ProcessingInput keptInput;

    /** The tanks a recipe's fluid inputs draw from. */
    protected List<FluidTank> fluidInputs() {
        return List.of(tank, tankB);
    }

    private AdvancedProcess process() {
        return process;
    }

    protected List<FluidTank> fluidOutputs() {
        return List.of(outputA, outputB);
    }

    /** Hook called after every finished run; does nothing by default. */
    protected void onRecipeFinished() {
    }

    /** The stored energy. */
    protected int energy() {
        return energy;
    }

    protected int energyCapacity() {
        return ElectricBalance.stats(tier()).capacity();
    }

    /** Adds energy to the buffer. */
    protected void addEnergy(int amount) {
        energy += amount;
        setChanged();
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return MachineSounds.processing(process);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An over-voltage hit armed an explosion: it goes off now.
        if (pendingExplosion) {
            // The explosion uses up the tick; nothing else runs.
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }
        // The pause waits until no cycle is in progress.
        if (stopAfterRun && progress == 0) {
            // The current run has finished: take the requested pause.
            stopAfterRun = false;
            setPaused(true);
            reportIdle(com.belvatix.multiblock.IdleReason.PAUSED);
            setLit(false);
            return;
        }
        boolean working = false;
        boolean canWork = canWork(level);
        ProcessingInput input = null;
        java.util.Optional<RecipeHolder<ProcessingRecipe>> found = java.util.Optional.empty();
        // A batch under way keeps its recipe and input view without a new search;
        // otherwise the last search's result is reused while the inputs are unchanged.
        boolean batchUnderWay = canWork && batchMode && progress > 0 && batchRecipe != null
                && batchIn == level.recipeAccess().recipeMap();
        if (batchUnderWay) {
            List<List<ItemStack>> views = inputViews();
            // The view index is clamped in case the number of views shrank since the batch
            // started.
            input = new ProcessingInput(views.get(Math.min(batchView, views.size() - 1)),
                    fluidContents(), inputStacks().size());
            found = java.util.Optional.of(batchRecipe);
        } else if (canWork && keptFound.isPresent()
                && keptIn == level.recipeAccess().recipeMap() && keptLock == lockedId
                && keptSignature == runningSignature()) {
            input = keptInput;
            found = keptFound;
        } else if (canWork && (!noRecipeKnown || level.recipeAccess().recipeMap() != noRecipeIn
                || inputSignature() != noRecipeFor)) {
            inputRebuilds++;
            // The input views are searched in order; the first one with a recipe wins.
            int viewIndex = 0;
            int realSlots = inputStacks().size();
            // Views are tried in order and the first one with a recipe wins. If none matches,
            // input is left as the last non-empty view that was tried.
            for (List<ItemStack> view : inputViews()) {
                ProcessingInput candidate = new ProcessingInput(view, fluidContents(), realSlots);
                // Empty views are skipped.
                if (candidate.isEmpty()) {
                    viewIndex++;
                    continue;
                }
                input = candidate;
                found = chooseRecipe(level, candidate);
                if (found.isPresent()) {
                    batchRecipe = found.get();
                    batchView = viewIndex;
                    batchIn = level.recipeAccess().recipeMap();
                    break;
                }
                viewIndex++;
            }
            searches++;
            keptFound = found;
            keptInput = input;
            keptIn = level.recipeAccess().recipeMap();
            keptLock = lockedId;
            // 0 marks that no recipe was found, so recipeWaiting cannot match this signature.
            keptSignature = found.isPresent() ? runningSignature() : 0;
            noRecipeKnown = found.isEmpty();
            if (noRecipeKnown) {
                noRecipeFor = inputSignature();
                noRecipeIn = level.recipeAccess().recipeMap();
            }
        }
        ProcessingRecipe recipe = found.map(RecipeHolder::value).orElse(null);

        // Parallel: how many runs this power tier + recipe voltage allows at once.
        int parallel = recipe != null && maxParallel() > 1
                ? Math.max(1, Math.min(maxParallel(),
                parallelVoltage() / Math.max(1, recipe.euPerTick()))) : 1;
        // ...held to what the inputs can cover.
        if (parallel > 1 && input != null) {
            parallel = Math.max(1, Math.min(parallel, coverableRuns(recipe, input)));
        }
        // A running cycle keeps the parallel it started with.
        if (progress > 0 && runBase > 0) {
            parallel = Math.min(parallel, runBase);
        }
        // Kept before subtick overclocking multiplies parallel, so runBase and runFinal record the
        // plan before and after.
        int baseParallel = parallel;

        // Overclocked energy and duration for the whole parallel set.
        Overclock.Result run = recipe == null ? null : plannedRun(recipe, parallel);
        // One-tick recipes: further overclock steps become extra parallel runs,
        // while the tier cap, the covered inputs and a running cycle's plan allow.
        if (run != null && run.duration() <= 1 && input != null && recipe.euPerTick() > 0) {
            long cap = overclockTier(recipe.euPerTick(), recipe.euPerTick() * parallel).voltage;
            // Whole multiples of the current parallel that the buffered inputs cover. If the
            // inputs cannot cover even one more set, this is 0 and no subtick step is taken.
            int cover = coverableRuns(recipe, input) / parallel;
            int factor = perfectOverclock() ? 4 : 2; // the perfect tier cuts ×4 per level
            long eu = run.euPerTick();
            int subtick = 1;
            // Each step multiplies the draw by 4 and the run count by factor. It stops before the
            // draw would pass the tier cap, before the inputs run out, or before a running cycle
            // would exceed the parallel it started with. Example: draw 32, cap 512, factor 2,
            // plenty of input: 32→128→512 gives subtick 4.
            while (eu * 4 <= cap && (long) subtick * factor <= cover
                    && (progress == 0 || runFinal == 0        // no held plan to overdraw, or
                        || (long) parallel * subtick * factor <= runFinal)) {
                eu *= 4;
                subtick *= factor;
            }
            if (subtick > 1) {
                run = new Overclock.Result((int) eu, 1);
                parallel *= subtick;
            }
        }
        // Speed multiplier: divides the duration, floored at one tick.
        if (run != null && speedMultiplier() > 1) {
            // Integer division floored at one tick, e.g. a duration of 3 with a multiplier of 4
            // gives 1 tick, not 0.
            run = new Overclock.Result(run.euPerTick(), Math.max(1, run.duration() / speedMultiplier()));
        }
        // Speed upgrades: each active step triples the draw and halves the duration.
        if (run != null && speedUpgrades() > 0) {
            // Steps come from the draw, twice the tier voltage and the duration. Each step triples
            // the draw and shifts the duration right by one, e.g. 2 steps: draw ×9, 100 ticks →
            // 25.
            int steps = activeSpeedSteps(run.euPerTick(), tier().voltage * 2, run.duration());
            run = new Overclock.Result(
                    run.euPerTick() * (int) Math.pow(3.0, steps),
                    Math.max(1, run.duration() >> steps));
        }

        if (recipe != null && run != null && recipe.heat() <= heat()
                && (!recipe.cleanroom() || cleanroomHere(level))
                && (!recipe.sterile() || com.belvatix.multiblock.SterileRooms.isSterile(level, worldPosition))
                && inputTanksFor(recipe) != null && outputsFit(recipe, input)) {
            // Progress only resets when a different recipe takes over.
            if (!progressBelongsTo(found.get().id().identifier(), progress)) {
                progress = 0;
                batchRuns = 1;
                blastGas = null;
            }
            // Ticks for one run at this tier and config.
            int single = (int) Math.ceil(TechyBalance.machineTicks(tier(),
                    TechyConfig.duration(run.duration())) * durationFactor());
            // The batch count is fixed when a cycle starts.
            if (progress == 0) {
                // Batch runs are based on how many whole parallel sets the inputs cover, so a
                // batch never plans more sets than it has inputs for.
                batchRuns = batchMode
                        ? Batch.runs(single, Math.max(1, availableRuns(recipe, input) / parallel)) : 1;
            }
            // The planned parallel is fixed when a cycle starts.
            if (progress == 0) {
                runBase = baseParallel;
                runFinal = parallel;
            }
            // The gas is picked when a cycle starts and drained when it finishes.
            if (progress == 0) {
                // The gas has to cover every planned run of the cycle (parallel × batch runs).
                // Mid-cycle it is only checked, and it is drained at the finish.
                blastGas = pickBlastGas(recipe, parallel * batchRuns);
            } else if (blastGas != null && !blastGasThere(blastGas, parallel * batchRuns)) {
                // The gas ran out mid-cycle: no speedup.
                blastGas = null;
            }
            // A batch stretches one cycle over all of its runs, e.g. single 100 and batchRuns 3
            // give 300 ticks, then scaled by the gas factor. With no gas the factor is 1.
            maxProgress = (int) Math.ceil(single * batchRuns * (blastGas != null ? blastGas.duration : 1));
            // Energy per tick, capped at the buffer size.
            euPerTick = Math.min(energyCapacity(),
                    TechyBalance.machineEnergy(tier(),
                            TechyConfig.energyCost(run.euPerTick())));
            // A run in progress pays every tick; a new run starts only if it is
            // still valid and no listener cancels it.
            if (energy >= euPerTick && (progress > 0 || startStillValid(level)
                    && !TechyEvents.recipeStartCancelled(level, worldPosition, found.get().id().identifier()))) {
                energy -= euPerTick;
                working = true;
                progress++;
                if (progress >= maxProgress) {
                    finishing = found.get().id().identifier();
                    // The batch's inputs changed mid-run: drop the cycle.
                    if (batchUnderWay && !recipe.matches(input, level)) {
                        progress = 0;
                        batchRuns = 1;
                        setChanged();
                        setLit(false);
                        return;
                    }
                    // The first run was checked to fit; if it still fails, drop the cycle.
                    if (!finish(level, recipe, input)) {
                        progress = 0;
                        batchRuns = 1;
                        blastGas = null;
                        keptFound = java.util.Optional.empty();
                        keptSignature = 0;
                        setChanged();
                        setLit(false);
                        return;
                    }
                    int finished = 1;
                    // The extra parallel and batch runs each rebuild the input from the same item
                    // list with fresh tank contents, because every finish drains the tanks. The
                    // loop stops at the first run that no longer matches, lacks fluid or has no
                    // room.
                    for (int extra = 1; extra < parallel * batchRuns; extra++) {
                        ProcessingInput again = new ProcessingInput(input.items(), fluidContents(),
                                input.realSlots());
                        if (!recipe.matches(again, level) || inputTanksFor(recipe) == null
                                || !outputsFit(recipe, again) || !finish(level, recipe, again)) break;
                        finished++;
                    }
                    // The gas burns for every finished run.
                    if (blastGas != null) drainBlastGas(blastGas, finished);
                    runFinished(level);
                    recoverAsh(level);
                    progress = 0;
                    batchRuns = 1;
                    blastGas = null;
                }
                setChanged();
            } else if (progress > 0 && energy < euPerTick && TechyConfig.powerLossSetback()) {
                // Out of power: lose some progress, if the config enables it.
                progress = powerLossSetback(progress);
                setChanged();
            }
        } else if (canWork && (recipe == null || run == null || recipe.heat() > heat())
                && (progress != 0 || euPerTick != 0)) {
            progress = 0;
            euPerTick = 0;
            setChanged();
        } else if (euPerTick != 0) {
            // Otherwise just stop drawing energy; progress is held.
            euPerTick = 0;
            setChanged();
        }
        // Report why the machine is idle.
        if (tracksIdle()) {
            // A plan of null together with a recipe draw above the tier's voltage is shown as a
            // tier problem rather than the generic reason.
            reportIdle(working ? com.belvatix.multiblock.IdleReason.WORKING
                    : (recipe != null && run == null && recipe.euPerTick() > tier().voltage)
                    ? com.belvatix.multiblock.IdleReason.LOW_TIER
                    : whyIdle(level, canWork, recipe, input));
        }
        setLit(working);
    }

    /**
     * Never drops below 1, so the cycle stays started and keeps its planned parallel and batch
     * count. Example: 5 → 3, 2 → 1, 1 → 1.
     */
    public static int powerLossSetback(int progress) {
        // Two ticks of work lost.
        return Math.max(1, progress - 2);
    }

    /** After a run, a polluting multiblock gives its muffler a recovery roll. */
    public void recoverAsh(ServerLevel level) {
        // Only multiblock controllers have a muffler to roll.
        if (!(this instanceof com.belvatix.multiblock.MultiblockControllerEntity multiblock)) return;
        if (pollutionPerSecond() > 0) {
            var flue = multiblock.structure().exhaust(level);
            if (flue != null) flue.recover(level.getRandom());
        }
    }

    /** Hook called once a cycle has finished; does nothing by default. */
    protected void runFinished(ServerLevel level) {
    }

    /** Whether the machine pauses once the current run finishes. */
    public boolean stopAfterRun() {
        return stopAfterRun;
    }

    public boolean toggleStopAfterRun() {
        stopAfterRun = !stopAfterRun;
        setChanged();
        return stopAfterRun;
    }

    private boolean stopAfterRun;

    /** Whether this machine reports an idle reason; off by default. */
    protected boolean tracksIdle() {
        return false;
    }

    /** The idle reason when canWork fails. */
    protected com.belvatix.multiblock.IdleReason cannotWorkReason(ServerLevel level) {
        return com.belvatix.multiblock.IdleReason.UNKNOWN;
    }

    private com.belvatix.multiblock.IdleReason whyIdle(ServerLevel level, boolean canWork,
            @Nullable ProcessingRecipe recipe, @Nullable ProcessingInput input) {
        if (!canWork) return cannotWorkReason(level);
        if (recipe == null) return com.belvatix.multiblock.IdleReason.NO_RECIPE;
        if (recipe.heat() > heat()) return com.belvatix.multiblock.IdleReason.NEEDS_HEAT;
        if (recipe.cleanroom() && !cleanroomHere(level)) {
            return com.belvatix.multiblock.IdleReason.NEEDS_CLEANROOM;
        }
        if (recipe.sterile() && !com.belvatix.multiblock.SterileRooms.isSterile(level, worldPosition)) {
            return com.belvatix.multiblock.IdleReason.NEEDS_STERILE;
        }
        if (inputTanksFor(recipe) == null) return com.belvatix.multiblock.IdleReason.MISSING_FLUID;
        if (!outputsFit(recipe, input)) return com.belvatix.multiblock.IdleReason.OUTPUT_FULL;
        if (energy < euPerTick) return com.belvatix.multiblock.IdleReason.NO_POWER;
        return com.belvatix.multiblock.IdleReason.BLOCKED;
    }

    /** How many recipe searches this machine has run. */
    public long recipeSearches() {
        return searches;
    }

    private long searches;

    // The last search's result, reused while the inputs, lock and recipe map are unchanged.
    private Optional<RecipeHolder<ProcessingRecipe>> keptFound = Optional.empty();
    private @Nullable Object keptIn;
    private @Nullable Object keptLock;
    private long keptSignature;
    /**
     * Static counters, shared by every machine of this class.
     */
    private static long inputRebuilds;

    private static long fitChecks;
    public static long inputRebuilds() {
        return inputRebuilds;
    }

    public static long fitChecks() {
        return fitChecks;
    }

    /** Whether a run is under way or a found recipe still holds for the current inputs. */
    protected boolean recipeWaiting() {
        // A started cycle counts as waiting whether or not the inputs still match.
        if (progress > 0) return true;
        return keptFound.isPresent() && keptSignature == runningSignature();
    }

    /** The input signature plus the identities of the input stacks. */
    private long runningSignature() {
        // Stack identities are added, so replacing a stack with an equal one also counts as a
        // change.
        long h = inputSignature();
        for (ItemStack stack : inputStacks()) h = h * 31 + System.identityHashCode(stack);
        return h;
    }

    /** A hash of everything a recipe search reads: separation, circuits,
     * input item contents and input fluids. */
    private long inputSignature() {
        // Separation, the ghost circuit and extra circuit state are weighted 1, 2 and 64 before
        // the slots are mixed in.
        long h = (inputSeparation() ? 1 : 0) + 2L * ghostCircuit() + 64L * circuitSignature();
        for (ItemStack stack : inputStacks()) {
            h = h * 1_000_003 + (stack.isEmpty() ? 0
                    : ItemStack.hashItemAndComponents(stack) * 31L + stack.getCount());
        }
        for (FluidTank candidate : fluidInputs()) {
            h = h * 1_000_003 + (candidate.amount() <= 0 ? 0
                    : candidate.fluid().hashCode() * 31L + candidate.amount());
        }
        return h;
    }

    /** The fluid contents of every input tank. */
    private java.util.List<ProcessingRecipe.FluidAmount> fluidContents() {
        java.util.List<ProcessingRecipe.FluidAmount> contents = new java.util.ArrayList<>();
        for (FluidTank candidate : fluidInputs()) {
            if (candidate.amount() > 0) {
                contents.add(new ProcessingRecipe.FluidAmount(candidate.fluid(), candidate.amount()));
            }
        }
        return contents;
    }

    /** The best recipe for the input; the last one is reused while the input
     * kinds are unchanged and it still matches. */
    protected java.util.Optional<RecipeHolder<ProcessingRecipe>> findRecipe(
            ServerLevel level, ProcessingInput input) {
        // lastRecipe survives a search that found nothing; matches() still has to pass before it
        // is reused.
        if (lastRecipe != null && lastRecipeIn == level.recipeAccess().recipeMap()
                && lastStillBest(lastRecipeKinds, input)
                && lastRecipe.value().matches(input, level)) {
            return java.util.Optional.of(lastRecipe);
        }
        fullSearches++;
        lastRecipeIn = level.recipeAccess().recipeMap();
        RecipeHolder<ProcessingRecipe> best = bestMatch(level, process, input);
        if (best != null) {
            lastRecipe = best;
        }
        lastRecipeKinds = inputKinds(input);
        return java.util.Optional.ofNullable(best);
    }

    /** The most specific recipe of one process matching the input (more inputs
     * outrank the fewer recipe whose ingredients they contain). */
    public static @Nullable RecipeHolder<ProcessingRecipe> bestMatch(
            ServerLevel level, AdvancedProcess process, ProcessingInput input) {
        RecipeHolder<ProcessingRecipe> best = null;
        for (var holder : level.recipeAccess().recipeMap().byType(ModRecipes.processingType(process))) {
            if (!holder.value().matches(input, level)) continue;
            // The comparison is strict, so between equally specific recipes the first in map order
            // is kept.
            if (best == null || specificity(holder.value()) > specificity(best.value())) best = holder;
        }
        return best;
    }

    protected static boolean lastStillBest(long chosenAmong, ProcessingInput input) {
        return inputKinds(input) == chosenAmong;
    }

    /** An order-independent hash of the kinds of items (with circuit numbers)
     * and fluids (with their amounts, which decide what matches) in the input. */
    public static long inputKinds(ProcessingInput input) {
        long kinds = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            long kind = System.identityHashCode(stack.getItem());
            if (stack.is(com.belvatix.registry.ModItems.PROGRAMMED_CIRCUIT.get())) {
                kind = kind * 31 + stack.getOrDefault(
                        com.belvatix.registry.ModDataComponents.CIRCUIT_CONFIG.get(), 0);
            }
            // Per-kind mixes are summed, so the result is the same in any slot order. A kind
            // present in two stacks is added twice, which makes one stack and two stacks of the
            // same item hash differently.
            kinds += kind * 0x9E3779B97F4A7C15L ^ (kind >>> 7);
        }
        for (ProcessingRecipe.FluidAmount fluid : input.fluids()) {
            if (fluid.amount() <= 0) continue;
            long kind = System.identityHashCode(fluid.fluid()) * 31L + fluid.amount();
            kinds += kind * 0x9E3779B97F4A7C15L ^ (kind >>> 7);
        }
        return kinds;
    }

    private long lastRecipeKinds = Long.MIN_VALUE;

    private @Nullable Object lastRecipeIn;
    protected int fullSearches;
    private net.minecraft.resources.@Nullable Identifier finishing;
    private long fitFor;
    private @Nullable Object fitIn;
    private @Nullable Object fitRecipe;
    private boolean fits;

    /** How many times the recipe cache missed and ran a full search. */
    public int fullSearches() {
        return fullSearches;
    }

    public boolean cleanroomHere(ServerLevel level) {
        return com.belvatix.multiblock.Cleanrooms.isClean(level, worldPosition);
    }

    @Override
    public boolean supportsRecipeLock() {
        return true;
    }

    @Override
    public boolean recipeLocked() {
        return lockedId != null;
    }

    /** Pins the last found recipe, or releases the pin. */
    @Override
    public boolean toggleRecipeLock() {
        // Returns false only when nothing has been found yet that could be pinned.
        if (lockedId != null) {
            lockRecipe(null);
            return true;
        }
        if (lastFound == null) {
            return false;
        }
        lockRecipe(lastFound.id());
        return true;
    }

    public @Nullable ResourceKey<Recipe<?>> lockedRecipe() {
        return lockedId;
    }

    /** Drops cached search results after the recipe rules change. */
    protected void recipeRuleChanged() {
        noRecipeKnown = false;
        keptFound = java.util.Optional.empty();
        locked = null;
        lockedIn = null;
    }

    public void lockRecipe(@Nullable ResourceKey<Recipe<?>> id) {
        lockedId = id;
        locked = null;
        lockedIn = null;
        // Cached verdicts were judged without this pin.
        noRecipeKnown = false;
        setChanged();
    }

    /** The recipe that will actually run: the pinned one if it still matches,
     *  otherwise the best autopick. */
    public java.util.Optional<RecipeHolder<ProcessingRecipe>> chooseRecipe(
            ServerLevel level, ProcessingInput input) {
        // A lock never falls back to autopick: a pinned recipe that doesn't match yields empty.
        java.util.Optional<RecipeHolder<ProcessingRecipe>> found = lockedId != null
                ? lockedMatch(level, input) : findRecipe(level, input);
        found.ifPresent(recipe -> lastFound = recipe);
        return found;
    }

    /** Resolves the pinned recipe once per recipe map. */
    private java.util.Optional<RecipeHolder<ProcessingRecipe>> lockedMatch(
            ServerLevel level, ProcessingInput input) {
        var recipes = level.recipeAccess().recipeMap();
        // The pinned id is resolved again only when the recipe map object changes. It stays null
        // if the id is not a recipe of this process.
        if (lockedIn != recipes) {
            locked = recipeById(level, lockedId);
            lockedIn = recipes;
        }
        return locked != null && locked.value().matches(input, level)
                ? java.util.Optional.of(locked) : java.util.Optional.empty();
    }

    /** Looks up a recipe of this machine's process by id. */
    protected @Nullable RecipeHolder<ProcessingRecipe> recipeById(ServerLevel level,
            ResourceKey<Recipe<?>> id) {
        for (var holder : level.recipeAccess().recipeMap().byType(ModRecipes.processingType(process))) {
            if (holder.id().equals(id)) return holder;
        }
        return null;
    }

    /** How many runs the machine may run at once (1 = never parallel). */
    protected int maxParallel() {
        return 1;
    }

    @Override
    public boolean acceptsSpeedUpgrades() {
        // Multiblock controllers never take speed upgrades.
        return !(this instanceof com.belvatix.multiblock.MultiblockControllerEntity);
    }

    /** Flat run-time divisor (1 = none). */
    protected int speedMultiplier() {
        return 1;
    }

    /** Whether overclocks are perfect; off by default. */
    protected boolean perfectOverclock() {
        return false;
    }

    /** The overclocked run plan for the recipe at the given {@code parallel}. A heat
     * requirement discounts the energy first. */
    public Overclock.@Nullable Result plannedRun(ProcessingRecipe recipe, int parallel) {
        // Only recipes that need heat get the coil discount and perfect steps.
        int coils = recipe.heat() > 0 ? heat() : 0;
        int eu = coils > 0 ? Overclock.heatDiscount(recipe.euPerTick(), recipe.heat(), coils) : recipe.euPerTick();
        int perfectSteps = coils > 0 ? Overclock.heatPerfectSteps(recipe.heat(), coils) : 0;
        // Overclocking is applied to the whole parallel draw, not to one run.
        return Overclock.apply(eu * parallel, recipe.duration(),
                overclockTier(recipe.euPerTick(), recipe.euPerTick() * parallel),
                perfectOverclock(), perfectSteps);
    }

    // ---------------------------------------------------------------- fluids & energy

    @Override
    protected void autoOutputFluids(ServerLevel level) {
        Direction face = outputFace();
        if (autoOutput() && coverOpen(face) && fluidSide(face).allowsOut()) {
            pushOut(level, outputA, face);
            pushOut(level, outputB, face);
        }
    }

    private void pushOut(ServerLevel level, FluidTank output, Direction face) {
        if (output.amount() > 0) {
            // Only what the network accepted is drained.
            output.drain(FluidNet.get(level).push(level, worldPosition, output.fluid(), output.amount(), face));
        }
    }

    @Override
    public int maxInputVoltage() {
        return stats.tier().voltage;
    }

    /** Over-voltage arms an explosion when explosions are enabled; otherwise at most
     * two packets per tick are stored. */
    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Over-voltage either arms an explosion and reports every packet as taken, or refuses them
        // all when explosions are off. Nothing is stored in either case.
        if (voltage > stats.tier().voltage) {
            if (!TechyConfig.explosions()) return 0;
            pendingExplosion = true;
            return packets;
        }
        // The per-tick packet count restarts on the first call of each new game tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Room is counted in whole packets by integer division; a packet that only partly fits is
        // refused.
        int room = (energyCapacity() - energy) / euPerPacket;
        // At most two packets per game tick in total, counted across every call within that tick.
        int accepted = Math.min(Math.min(packets, room), 2 - ampsReceived);
        if (accepted <= 0) return 0;
        ampsReceived += accepted;
        energy += accepted * euPerPacket;
        setChanged();
        return accepted;
    }

    @Override
    public int acceptGenerated(int voltage, int eu) {
        if (voltage > maxInputVoltage()) return 0;
        // Clamped to the free buffer space and never negative.
        int taken = Math.max(0, Math.min(eu, energyCapacity() - energy));
        if (taken > 0) {
            energy += taken;
            setChanged();
        }
        return taken;
    }

    @Override
    protected int[] outputSlots() {
        return OUTPUT_SLOTS;
    }

    @Override
    protected Set<Item> recipeInputs(ServerLevel level) {
        return RecipeInputs.items(level, process,
                () -> level.recipeAccess().recipeMap().byType(ModRecipes.processingType(process)).stream()
                        .flatMap(holder -> Stream.concat(
                                holder.value().inputs().stream().map(SizedIngredient::ingredient),
                                holder.value().catalysts().stream())));
    }

    @Override
    public Map<Item, Integer> recipeBatches(ServerLevel level) {
        return RecipeInputs.batches(level, process,
                () -> level.recipeAccess().recipeMap().byType(ModRecipes.processingType(process)).stream()
                        .flatMap(holder -> Stream.concat(
                                holder.value().inputs().stream().map(s -> Map.entry(s.ingredient(), s.count())),
                                holder.value().catalysts().stream().map(c -> Map.entry(c, 1)))));
    }

    @Override
    public float progressFill() {
        return maxProgress > 0 ? (float) progress / maxProgress : 0.0f;
    }

    @Override
    public float energyFill() {
        return (float) energy / energyCapacity();
    }

    @Override
    public void addInfo(List<Component> lines) {
        if (statusCode() == 0) {
            lines.add(Component.translatable("message.belvatix.multiblock_incomplete"));
        }
        lines.add(InfoProvider.energy(energy, energyCapacity()));
        lines.add(InfoProvider.progress(progress, maxProgress));
        upgradeInfo(lines);
        if (heat() > 0) {
            lines.add(Component.translatable("hud.belvatix.heat_kelvin", heat()));
        }
        if (coilBonusPercent() > 0 || coilPerfectOverclocks() > 0) {
            lines.add(Component.translatable("hud.belvatix.coil_bonus",
                    coilBonusPercent(), coilPerfectOverclocks()));
        }
        if (batchMode && batchRuns > 1 && progress > 0) {
            lines.add(Component.translatable("hud.belvatix.batch", batchRuns));
        }
        if (blastGas != null && progress > 0) {
            lines.add(Component.translatable("hud.belvatix.blast_gas",
                    ModFluids.get(blastGas.fluid).getFluidType().getDescription(), blastGas.percentFaster()));
        }
        if (process.fluidInput) {
            lines.add(InfoProvider.fluid(tank));
        }
        if (process.fluidOutputs) {
            lines.add(InfoProvider.fluid(outputA));
            lines.add(InfoProvider.fluid(outputB));
        }
    }

    // ---------------------------------------------------------------- item ports

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes only the outputs; every other face only the inputs.
        return side == Direction.DOWN ? OUTPUT_SLOTS : INPUT_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot < FIRST_OUTPUT;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) {
        return slot < FIRST_OUTPUT;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        return slot >= FIRST_OUTPUT;
    }

    // ---------------------------------------------------------------------- menu

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new ProcessingMachineMenu(id, inventory, this, data);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        // Loaded straight into the fields; the lock is resolved again on its next use.
        lockedId = input.getString("locked_recipe").map(net.minecraft.resources.Identifier::tryParse)
                .map(id -> net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.RECIPE, id)).orElse(null);
        locked = null;
        lockedIn = null;
        voidMode = VoidMode.byName(input.getStringOr("void_mode", "PROTECT"));
        batchMode = input.getBooleanOr("batch_mode", false);
        // Never below 1, even from a stored 0 or a negative value.
        batchRuns = Math.max(1, input.getIntOr("batch_runs", 1));
        runBase = input.getIntOr("run_base", 0);
        runFinal = input.getIntOr("run_parallel", 0);
        energy = input.getIntOr("energy", 0);
        progress = input.getIntOr("progress", 0);
        stopAfterRun = input.getBooleanOr("stop_after_run", false);
        blastGas = input.getString("blast_gas").map(ProcessingMachineBlockEntity::blastGasNamed).orElse(null);
        loadTank(input, "input", tank);
        loadTank(input, "input_b", tankB);
        loadTank(input, "output_a", outputA);
        loadTank(input, "output_b", outputB);
        int oldWater = input.getIntOr("water", 0); // legacy "water" key
        // The water value is loaded only into an empty input tank.
        if (oldWater > 0 && tank.amount() == 0) tank.setContents(Fluids.WATER, oldWater);
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        if (lockedId != null) output.putString("locked_recipe", lockedId.identifier().toString());
        // Default values are omitted; loading reads their absence back as PROTECT, false and 1.
        if (voidMode != VoidMode.PROTECT) output.putString("void_mode", voidMode.name());
        if (batchMode) output.putBoolean("batch_mode", true);
        if (batchRuns > 1) output.putInt("batch_runs", batchRuns);
        // The parallel plan is stored only mid-cycle, since it is unused at progress 0.
        if (progress > 0 && runFinal > 0) {
            output.putInt("run_base", runBase);
            output.putInt("run_parallel", runFinal);
        }
        output.putInt("energy", energy);
        output.putInt("progress", progress);
        if (stopAfterRun) output.putBoolean("stop_after_run", true);
        if (blastGas != null) output.putString("blast_gas", blastGas.name());
        saveTank(output, "input", tank);
        saveTank(output, "input_b", tankB);
        saveTank(output, "output_a", outputA);
        saveTank(output, "output_b", outputB);
    }

    private static @Nullable BlastGas blastGasNamed(String name) {
        for (BlastGas gas : BlastGas.values()) if (gas.name().equals(name)) return gas;
        return null;
    }

    private static void loadTank(net.minecraft.world.level.storage.ValueInput input, String key, FluidTank tank) {
        net.minecraft.world.level.material.Fluid fluid = input.getString(key + "_fluid")
                .map(net.minecraft.resources.Identifier::tryParse)
                .map(net.minecraft.core.registries.BuiltInRegistries.FLUID::getValue).orElse(Fluids.EMPTY);
        int amount = input.getIntOr(key + "_amount", 0);
        // An unknown fluid or a non-positive amount loads as an empty tank.
        tank.setContents(fluid == Fluids.EMPTY || amount <= 0 ? Fluids.EMPTY : fluid,
                fluid == Fluids.EMPTY || amount <= 0 ? 0 : amount);
    }

    private static void saveTank(net.minecraft.world.level.storage.ValueOutput output, String key, FluidTank tank) {
        // Empty tanks write nothing; loading defaults them to empty.
        if (tank.amount() > 0) {
            output.putString(key + "_fluid",
                    net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt(key + "_amount", tank.amount());
        }
    }
}
