/*
 * Runs one assembling batch at a time for a space elevator module. start scans each input bus
 * together with the shared input tanks, picks the most specific matching processing recipe and
 * consumes inputs for as many parallels as fit. It stores the outputs, run count, overclocked
 * duration and EU rate as pending state. work drives each tick: it calls start only when idle,
 * drains EU for each tick of progress, then test-inserts the items and fluids before committing
 * them and calling clear. A cached miss signature and throttle timestamps, shared by work and
 * start, let unchanged inputs skip the recipe scan.
 */
package com.belvatix.space;

import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.Overclock;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * Parallel assembler of an elevator module over the assembling processing recipes. Each input
 * bus is matched on its own, together with all input fluids, and runs as many parallels as the
 * parallel limit, the voltage and the inputs allow.
 *
 * <p>Progress advances only while the EU for the tick can be drained. The start-side bus scan is
 * throttled to once a second and its "no recipe" verdict cached against the bus contents.
 */
final class OrbitalAssembly {

    /**
     * Ticks between bus rescans after a miss, and between output retries after the output was
     * full; 20 game ticks make one second.
     */
    static final int IDLE_LOOK = 20;

    /**
     * Outputs rolled at start, held until work can place all of them; empty whenever no batch is
     * running.
     */
    private List<ItemStack> pending = List.of();
    private List<ProcessingRecipe.FluidAmount> pendingFluids = List.of();
    private int runs;
    private int duration;
    private int euPerTick;
    private int progress;
    /**
     * Signature of the bus and tank contents at the last failed search; read only while
     * noRecipeKnown is true.
     */
    private long noRecipeFor;
    private boolean noRecipeKnown;
    /**
     * Game time of the last search attempt; it is only read once a miss has been cached, and by
     * then it has been set.
     */
    private long lookedAt = Long.MIN_VALUE / 2;
    /**
     * Game time before which work reports the output as full without trying to insert again.
     */
    private long fullUntil;

    /** Recipe searches actually run. */
    int searches;

    boolean busy() {
        return duration > 0;
    }

    int runs() {
        return runs;
    }

    /** Integer percent complete for the gauge panel. */
    int percent() {
        // Example: progress 30 of duration 120 gives 25; the guard avoids dividing by zero when
        // idle.
        return duration <= 0 ? 0 : progress * 100 / duration;
    }

    /**
     * Advances the module by one tick and returns the status message to show, or null for a normal
     * tick; a batch that finishes in this call is delivered in the same call if its outputs fit.
     */
    @Nullable
    Component work(SpaceElevatorBlockEntity te, ServerLevel level, VoltageTier tier, int parallel) {
        if (duration <= 0) {
            Component why = start(te, level, tier, parallel);
            if (why != null) {
                return why;
            }
        }
        // Skipped once progress has reached duration, so a finished batch that is waiting on full
        // outputs draws no more EU.
        if (progress < duration) {
            // Energy is checked before draining, so a short supply stalls progress without a
            // partial drain.
            if (te.energy(level) < euPerTick) {
                return Component.translatable("message.belvatix.module_no_energy");
            }
            te.drainEnergy(level, euPerTick);
            progress++;
            if (progress < duration) {
                return null;
            }
        }
        // While the retry window from an earlier full output is open, the output buses are not
        // simulated again.
        if (level.getGameTime() < fullUntil) {
            return Component.translatable("message.belvatix.module_full");
        }
        List<ItemBusBlockEntity> out = te.outputBuses(level);
        List<FluidTank> tanks = te.outputTanks(level);
        // Items are simulated (true) and fluids checked with fluidsFit before anything is written,
        // so a batch is delivered whole or not at all.
        if (!BusOutput.put(out, pending, true) || !fluidsFit(tanks, pendingFluids)) {
            fullUntil = level.getGameTime() + IDLE_LOOK;
            return Component.translatable("message.belvatix.module_full");
        }
        // The committed insert relies on the simulation just above having passed for the same
        // buses and the same list.
        BusOutput.put(out, pending, false);
        for (ProcessingRecipe.FluidAmount fluid : pendingFluids) {
            fill(tanks, fluid);
        }
        out.forEach(ItemBusBlockEntity::setChanged);
        // Returning to idle makes the next call to work run start.
        clear();
        return null;
    }

    private void clear() {
        pending = List.of();
        pendingFluids = List.of();
        progress = 0;
        euPerTick = 0;
        duration = 0;
        runs = 0;
    }

    @Nullable
    private Component start(SpaceElevatorBlockEntity te, ServerLevel level, VoltageTier tier, int parallel) {
        List<ItemBusBlockEntity> inputs = te.inputBuses(level);
        List<FluidTank> tanks = te.inputTanks(level);
        // Throttle and cache: the same contents as last miss is a guaranteed miss.
        if (noRecipeKnown) {
            // Within IDLE_LOOK ticks of the previous attempt, the cached miss is reported without
            // hashing the contents.
            if (level.getGameTime() - lookedAt < IDLE_LOOK) {
                return Component.translatable("message.belvatix.assembler_module_no_recipe");
            }
            // The timestamp moves even when the signature still matches, so an unchanged setup is
            // hashed at most once per IDLE_LOOK ticks.
            lookedAt = level.getGameTime();
            if (signature(inputs, tanks) == noRecipeFor) {
                return Component.translatable("message.belvatix.assembler_module_no_recipe");
            }
        }
        lookedAt = level.getGameTime();
        searches++;

        Collection<RecipeHolder<ProcessingRecipe>> recipes = level.recipeAccess().recipeMap()
                .byType(ModRecipes.processingType(AdvancedProcess.ASSEMBLING));
        // One snapshot of the tanks serves every bus's match test; consumption further down acts
        // on the live tanks.
        List<ProcessingRecipe.FluidAmount> fluids = contents(tanks);
        for (ItemBusBlockEntity bus : inputs) {
            // The bus's ghost circuit counts as an extra input stack.
            List<ItemStack> slots = new ArrayList<>(bus.stacks());
            if (bus.ghostCircuit() > 0) {
                slots.add(ProgrammedCircuitItem.ghost(bus.ghostCircuit()));
            }
            // The real slot count is passed separately from the list, which may also hold the
            // ghost circuit stack.
            ProcessingInput input = new ProcessingInput(slots, fluids, bus.stacks().size());
            RecipeHolder<ProcessingRecipe> match = null;
            // The comparison is strict, so on equal specificity the first matching holder in
            // iteration order is kept.
            for (var holder : recipes) {
                if (holder.value().matches(input, level)
                        && (match == null || specificity(holder.value()) > specificity(match.value()))) {
                    match = holder;
                }
            }
            if (match == null) {
                continue;
            }
            ProcessingRecipe recipe = match.value();
            // Parallels are capped by the limit and by how many copies of the recipe's EU/t fit in
            // the tier voltage, with a floor of 1; e.g. voltage 512 and 30 EU/t give 17, and with
            // parallel 16 the result is 16.
            int n = Math.min(parallel, Math.max(1, (int) Math.min(Integer.MAX_VALUE,
                    (long) tier.voltage / Math.max(1, recipe.euPerTick()))));
            // This is then cut to what the bus's real stacks (without the ghost circuit) and the
            // tanks can supply.
            n = Math.min(n, runsFrom(recipe, bus.stacks(), tanks));
            if (n <= 0) {
                continue;
            }
            // The EU/t of all parallels together goes into the overclock; a null result skips this
            // bus and nothing is consumed.
            Overclock.Result oc = Overclock.apply(recipe.euPerTick() * n, recipe.duration(), tier);
            if (oc == null) {
                continue;
            }
            List<ItemStack> results = new ArrayList<>();
            // Each parallel rolls its results separately with the level's random source.
            for (int i = 0; i < n; i++) {
                results.addAll(recipe.results(input, level.getRandom()));
            }
            // Inputs are consumed only after the batch proved viable, and from bus.stacks(), never
            // from the ghost copy.
            take(recipe, bus.stacks(), tanks, n);
            bus.setChanged();
            List<ProcessingRecipe.FluidAmount> fluidOut = new ArrayList<>();
            for (ProcessingRecipe.FluidAmount out : recipe.fluidOutputs()) {
                fluidOut.add(new ProcessingRecipe.FluidAmount(out.fluid(), out.amount() * n));
            }
            pending = List.copyOf(results);
            pendingFluids = List.copyOf(fluidOut);
            runs = n;
            // At least 1, so busy() turns true and the batch takes at least one tick even if the
            // overclock returns 0.
            duration = Math.max(1, oc.duration());
            euPerTick = oc.euPerTick();
            progress = 0;
            // A successful start drops the cached miss, so the next idle start searches again.
            noRecipeKnown = false;
            return null;
        }
        // Reached only when every bus failed; the stored signature covers all buses and tanks.
        noRecipeKnown = true;
        noRecipeFor = signature(inputs, tanks);
        return Component.translatable("message.belvatix.assembler_module_no_recipe");
    }

    /** More specific recipes win: item and catalyst inputs count double, fluid inputs once. */
    private static int specificity(ProcessingRecipe recipe) {
        // Example: two item inputs, one catalyst and one fluid input give (2 + 1) * 2 + 1 = 7.
        return (recipe.inputs().size() + recipe.catalysts().size()) * 2 + recipe.fluidInputs().size();
    }

    /**
     * Returns how many whole runs the stacks and tanks can supply, as the minimum over all item
     * and fluid inputs; a recipe with neither kind of input yields 1.
     */
    private static int runsFrom(ProcessingRecipe recipe, List<ItemStack> stacks, List<FluidTank> tanks) {
        int runs = Integer.MAX_VALUE;
        for (SizedIngredient ingredient : recipe.inputs()) {
            long have = 0;
            long need = 0;
            for (ItemStack stack : stacks) {
                if (!stack.isEmpty() && ingredient.ingredient().test(stack)) {
                    have += stack.getCount();
                }
            }
            // Total demand of every entry that shares stacks with this one.
            for (SizedIngredient other : recipe.inputs()) {
                // Example: inputs of 2 plates and 3 of a tag that also accepts plates, with 10
                // plates present: each entry sees have 10 and need 5, so 2 runs rather than 5 or
                // 3.
                if (sameItems(other, ingredient, stacks)) {
                    need += other.count();
                }
            }
            // Math.max guards a zero count, and the long division floors, so partial runs are
            // dropped.
            runs = (int) Math.min(runs, have / Math.max(1, need));
        }
        for (ProcessingRecipe.FluidAmount fluid : recipe.fluidInputs()) {
            long have = 0;
            for (FluidTank tank : tanks) {
                if (tank.amount() > 0 && tank.fluid().isSame(fluid.fluid())) {
                    have += tank.amount();
                }
            }
            runs = (int) Math.min(runs, have / Math.max(1, fluid.amount()));
        }
        return runs == Integer.MAX_VALUE ? 1 : runs;
    }

    /**
     * True for the same entry, or when any non-empty stack satisfies both ingredients, so runsFrom
     * pools the demand of overlapping ingredients.
     */
    private static boolean sameItems(SizedIngredient a, SizedIngredient b, List<ItemStack> stacks) {
        if (a == b) {
            return true;
        }
        // Both draw from overlapping slots.
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && a.ingredient().test(stack) && b.ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes runs times each input, walking stacks and tanks in order and taking greedily from
     * the first matches; start calls it only after runsFrom reported enough for those runs.
     */
    private static void take(ProcessingRecipe recipe, List<ItemStack> stacks, List<FluidTank> tanks, int runs) {
        for (SizedIngredient ingredient : recipe.inputs()) {
            int left = ingredient.count() * runs;
            for (ItemStack stack : stacks) {
                if (left <= 0) {
                    break;
                }
                if (!stack.isEmpty() && ingredient.ingredient().test(stack)) {
                    int used = Math.min(left, stack.getCount());
                    // Shrinks the bus's own stack objects in place, which is why start marks the
                    // bus changed afterwards.
                    stack.shrink(used);
                    left -= used;
                }
            }
        }
        for (ProcessingRecipe.FluidAmount fluid : recipe.fluidInputs()) {
            int left = fluid.amount() * runs;
            for (FluidTank tank : tanks) {
                if (left <= 0) {
                    break;
                }
                if (tank.amount() > 0 && tank.fluid().isSame(fluid.fluid())) {
                    left -= tank.drain(left);
                }
            }
        }
    }

    /**
     * Snapshot of the non-empty tanks as fluid amounts for recipe matching; empty tanks are left
     * out.
     */
    private static List<ProcessingRecipe.FluidAmount> contents(List<FluidTank> tanks) {
        List<ProcessingRecipe.FluidAmount> contents = new ArrayList<>();
        for (FluidTank tank : tanks) {
            if (tank.amount() > 0) {
                contents.add(new ProcessingRecipe.FluidAmount(tank.fluid(), tank.amount()));
            }
        }
        return contents;
    }

    /** Bus and tank contents, for invalidating a cached "no recipe" verdict. */
    private static long signature(List<ItemBusBlockEntity> buses, List<FluidTank> tanks) {
        // Polynomial hash over ghost circuits, each stack's item, components and count, and each
        // tank's fluid and amount; empty slots add 0 but still shift the hash, so positions count.
        long h = 0;
        for (ItemBusBlockEntity bus : buses) {
            h = h * 31 + bus.ghostCircuit();
            for (ItemStack stack : bus.stacks()) {
                h = h * 1000003 + (stack.isEmpty() ? 0 : ItemStack.hashItemAndComponents(stack) * 31L
                        + stack.getCount());
            }
        }
        for (FluidTank tank : tanks) {
            h = h * 1000003 + (tank.amount() <= 0 ? 0 : tank.fluid().hashCode() * 31L + tank.amount());
        }
        return h;
    }

    /**
     * Dry run of fill over all pending fluids together: added tracks the volume planned for each
     * tank and owner the fluid that claimed an empty tank, so two outputs cannot both count the
     * same free space.
     */
    private static boolean fluidsFit(List<FluidTank> tanks, List<ProcessingRecipe.FluidAmount> fluids) {
        long[] added = new long[tanks.size()];
        ProcessingRecipe.FluidAmount[] owner = new ProcessingRecipe.FluidAmount[tanks.size()];
        for (ProcessingRecipe.FluidAmount fluid : fluids) {
            long left = fluid.amount();
            // Same order as fill: tanks holding this fluid first, then empty tanks, each empty
            // tank claimed by one fluid only.
            for (int i = 0; i < tanks.size() && left > 0; i++) {
                FluidTank tank = tanks.get(i);
                boolean holds = tank.amount() > 0 ? tank.fluid().isSame(fluid.fluid())
                        : owner[i] != null && owner[i].fluid().isSame(fluid.fluid());
                if (holds) {
                    // Room is capacity minus the current and planned volume, floored at 0.
                    long take = Math.max(0, Math.min(left, tank.capacity() - tank.amount() - added[i]));
                    added[i] += take;
                    left -= take;
                }
            }
            // Example: 3000 mB into two empty 2000 mB tanks claims 2000 in the first and 1000 in
            // the second, and both tanks are then owned by that fluid.
            for (int i = 0; i < tanks.size() && left > 0; i++) {
                FluidTank tank = tanks.get(i);
                if (tank.amount() == 0 && owner[i] == null) {
                    long take = Math.min(left, tank.capacity());
                    if (take > 0) {
                        added[i] = take;
                        owner[i] = fluid;
                        left -= take;
                    }
                }
            }
            if (left > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pours one fluid first into tanks already holding it, then into empty tanks, taking the
     * amount fill reports off what is left.
     */
    private static void fill(List<FluidTank> tanks, ProcessingRecipe.FluidAmount fluid) {
        int left = fluid.amount();
        for (FluidTank tank : tanks) {
            if (left <= 0) {
                return;
            }
            if (tank.amount() > 0 && tank.fluid().isSame(fluid.fluid())) {
                left -= tank.fill(fluid.fluid(), left);
            }
        }
        for (FluidTank tank : tanks) {
            if (left <= 0) {
                return;
            }
            // Tanks filled by an earlier fluid in work's loop are no longer empty here, which
            // matches the owner bookkeeping in fluidsFit.
            if (tank.amount() == 0) {
                left -= tank.fill(fluid.fluid(), left);
            }
        }
    }

    void load(ValueInput input) {
        // Empty stacks are dropped on load; when a key is absent, its default leaves the assembler
        // idle with zero duration.
        pending = input.read("assembly_items", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of()).stream()
                .filter(stack -> !stack.isEmpty()).toList();
        pendingFluids = input.read("assembly_fluids", ProcessingRecipe.FluidAmount.CODEC.listOf()).orElse(List.of());
        runs = input.getIntOr("assembly_runs", 0);
        duration = input.getIntOr("assembly_duration", 0);
        euPerTick = input.getIntOr("assembly_eu", 0);
        progress = input.getIntOr("assembly_progress", 0);
    }

    /**
     * Nothing is written while idle, so load falls back to its defaults; the miss cache and the
     * throttle times are never saved.
     */
    void save(ValueOutput output) {
        if (duration <= 0) {
            return;
        }
        output.store("assembly_items", ItemStack.OPTIONAL_CODEC.listOf(), pending);
        output.store("assembly_fluids", ProcessingRecipe.FluidAmount.CODEC.listOf(), pendingFluids);
        output.putInt("assembly_runs", runs);
        output.putInt("assembly_duration", duration);
        output.putInt("assembly_eu", euPerTick);
        output.putInt("assembly_progress", progress);
    }
}
