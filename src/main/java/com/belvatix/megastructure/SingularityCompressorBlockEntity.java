/*
 * Runs a multiblock controller that compresses item recipes in batches of up to 256 copies. On
 * each server tick it checks the structure and flushes finished products into output buses. It
 * then either advances the running batch or, when the machine is idle, formed, powered and has
 * nothing pending, tries to start a new one. Starting gathers every non-empty input-bus stack,
 * picks the first item-only recipe whose catalysts are present and whose ingredients allow at
 * least one copy, and moves the consumed items into `taken`. A running batch loses stability each
 * formed tick, takes Strange Matter to restore it, draws energy for progress, and either finishes
 * into `pending` or collapses and discards `taken`. The batch recipe is saved by id and
 * re-resolved lazily against the current recipe map.
 */
package com.belvatix.megastructure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.multiblock.IdleReason;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * <b>A stabilizer-hungry batch compressor.</b> Power-gated on SV, it runs up
 * to {@link MegastructureBalance#MAX_PARALLEL} copies of a recipe at once —
 * and the more copies in a batch, the faster its stability decays. Strange
 * Matter restores stability; a batch that runs out of it collapses and its
 * inputs are lost.
 */
public class SingularityCompressorBlockEntity extends MegaControllerBlockEntity {
    /**
     * Resolved once from the balance's tier name, so changing `SINGULARITY_TIER` moves both the
     * power gate and the "needs power" message.
     */
    private static final VoltageTier TIER = VoltageTier.valueOf(MegastructureBalance.SINGULARITY_TIER);
    /** Ticks to wait before re-trying a start after the inputs yield no
     *  batch. */
    private static final int START_INTERVAL = 20;

    /**
     * The running batch's identity and the only thing `running()` checks, so a machine reads as
     * running right after load, before `batch` is resolved.
     */
    private @Nullable ResourceKey<Recipe<?>> batchId;
    /**
     * Compared by identity in `serverTick`: a new recipe-map object (a reload) makes the cached
     * holder stale and forces a fresh lookup.
     */
    private @Nullable Object batchIn; // recipe map the cached batch was resolved against
    private @Nullable RecipeHolder<ProcessingRecipe> batch;
    /** How many copies the batched cycle runs over. */
    private int parallel;
    /**
     * Counts only ticks that actually drew the recipe's full power; the batch finishes once it
     * reaches `duration(...)`.
     */
    private int progress;
    /**
     * Reset to the maximum when a batch starts and after any loss, so each batch starts fresh.
     */
    private double stability = MegastructureBalance.STABILITY_MAX;
    /** Finished batches waiting for output to open. */
    private final List<ItemStack> pending = new ArrayList<>();
    /** Items eaten by the running batch, held until it finishes: dropped if
     *  the machine is broken, discarded by a loss. */
    private final List<ItemStack> taken = new ArrayList<>();
    /**
     * Counts stability collapses only; a batch dropped because its recipe vanished does not add to
     * it.
     */
    private int collapses;
    private long completed;
    /** Duration override for tests. */
    private int testDuration;
    /**
     * Rebuilt every tick and shown first by `status()`, so it only ever reports conditions found
     * on the latest tick.
     */
    private @Nullable Component problem;

    /** Game time before which the next batch start is not attempted — set
     *  when a start attempt finds nothing. */
    private long nextStart;
    /** Why the last start attempt failed, shown while waiting for the next. */
    private @Nullable Component idleProblem;

    public SingularityCompressorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) MegaBlocks.SINGULARITY_COMPRESSOR_ENTITY.get(), pos, state,
            MegaBlocks.SINGULARITY_COMPRESSOR_PATTERN.get());
    }

    /**
     * True from start until finish, loss or removal clears `batchId`.
     */
    public boolean running() { return batchId != null; }
    public int parallel() { return parallel; }
    public int progress() { return progress; }
    public double stability() { return stability; }
    public int collapses() { return collapses; }
    /** Successful finishes, lifetime. */
    public long completed() { return completed; }

    /** Finished products waiting to be flushed out. */
    public List<ItemStack> pending() { return pending; }

    public void setTestDuration(int ticks) { testDuration = ticks; }
    /**
     * A positive test override replaces the recipe's own duration for both finishing and the
     * progress percentage.
     */
    private int duration(ProcessingRecipe recipe) {
        return testDuration > 0 ? testDuration : recipe.duration();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Cleared up front so a cause from a previous tick cannot linger once it no longer
        // applies.
        problem = null;
        boolean formed = tickStructure(level);
        boolean working = false;
        // Output drains even mid-batch.
        if (formed && !pending.isEmpty()) flush(level);

        if (batchId != null) {
            // Re-resolves when the cache is empty (after load) or the recipe map object has
            // changed. Otherwise the same holder is reused with no scan.
            if (batch == null || batchIn != level.recipeAccess().recipeMap()) {
                batch = find(level, batchId);
                batchIn = level.recipeAccess().recipeMap();
            }
            if (batch == null) {
                // The saved recipe id no longer exists. The batch is cleared without counting a
                // collapse, and its `taken` inputs are discarded.
                lose(level, false); // recipe vanished (reload)
            } else {
                working = run(level, formed);
            }
        } else if (formed && pending.isEmpty()) {
            // A new batch starts only when nothing is pending, so every finished product must
            // leave before more inputs are consumed.
            if (!powered(level, TIER)) {
                problem = Component.translatable(
                    "message.belvatix.megastructure_needs_power", TIER.label());
            } else if (level.getGameTime() >= nextStart) {
                start(level);
                // `start` found nothing. For example, a failed attempt at game time 1000 sets the
                // next try to 1020, and ticks 1001–1019 skip the input scan. If the buses were
                // empty, `start` sets no problem, so the remembered cause is null.
                if (batchId == null) {
                    // Nothing startable: don't re-scan the inputs every tick.
                    nextStart = level.getGameTime() + START_INTERVAL;
                    idleProblem = problem;
                }
            } else {
                // While waiting out the interval, the cause found at the last attempt stays on
                // display.
                problem = idleProblem; // keep the real cause on display
            }
        }
        // Overrides any earlier problem: an incomplete structure is reported before anything else.
        if (!formed) problem = Component.translatable("message.belvatix.multiblock_incomplete");
        if (formed) {
            // Priority: working, then output blocked, then tier power missing, then a batch
            // stalled without energy, and finally no recipe.
            structure.setIdleReason(working ? IdleReason.WORKING :
                !pending.isEmpty() ? IdleReason.OUTPUT_FULL :
                !powered(level, TIER) ? IdleReason.LOW_TIER :
                batchId != null ? IdleReason.NO_POWER : IdleReason.NO_RECIPE);
        }
        setLit(working);
        changedIfSaved();
    }

    /**
     * One tick of the running batch: stability decay, stabilizer feed, power
     * and progress.
     *
     * @return whether it consumed power this tick (the idle-reason signal)
     */
    private boolean run(ServerLevel level, boolean formed) {
        ProcessingRecipe spec = batch.value();
        // Decay grows with batch size. `decay(1)` ≈ 0.2008, `decay(128)` = 0.3 and `decay(256)` =
        // 0.4 per tick. At 256 copies with no stabilizer, stability falls from 100 to 0 in 250
        // ticks. When unformed, stability is frozen.
        if (formed) stability -= MegastructureBalance.decay(parallel);
        // Feeds only once there is room for the full restore (stability ≤ 98.5). One mB per tick
        // restores 1.5, which outpaces the largest decay of 0.4.
        if (formed && stability <= MegastructureBalance.STABILITY_MAX
                - MegastructureBalance.STABILIZER_RESTORE) {
            // Strange Matter tops the stability back up.
            Fluid stabilizer = ModFluids.get(FluidKind.STRANGE_MATTER);
            // Stability is restored only when the full `STABILIZER_MB` comes back from the drain.
            if (drainFluid(level, stabilizer, MegastructureBalance.STABILIZER_MB)
                    >= MegastructureBalance.STABILIZER_MB)
                stability = Math.min(MegastructureBalance.STABILITY_MAX,
                    stability + MegastructureBalance.STABILIZER_RESTORE);
        }
        // Collapse check: the batch ends, `taken` is cleared so its inputs are lost, and no power
        // is counted for the tick.
        if (stability <= 0) {
            lose(level, true);
            return false;
        }
        boolean worked = false;
        // All-or-nothing: the tick advances only if the full per-tick cost is available and the
        // structure is formed. Otherwise progress holds and the no-energy problem is shown.
        if (formed && energy(level) >= spec.euPerTick()) {
            drainEnergy(level, spec.euPerTick());
            progress++;
            worked = true;
        } else {
            problem = Component.translatable("message.belvatix.megastructure_no_energy");
        }
        // Checked even on stalled ticks, so a batch already at its duration still finishes.
        if (progress >= duration(spec)) finish(level, spec);
        return worked;
    }

    /** Starts the first recipe the input buses can feed, at as many copies
     *  as they hold. */
    private void start(ServerLevel level) {
        List<ItemStack> inputs = new ArrayList<>();
        for (ItemBusBlockEntity bus : inputBuses(level))
            for (ItemStack stack : bus.stacks()) if (!stack.isEmpty()) inputs.add(stack);
        // With empty buses the method returns before setting a problem, so no "no batch" message
        // appears.
        if (inputs.isEmpty()) return; // don't scan the whole recipe map for empty buses
        for (RecipeHolder<ProcessingRecipe> holder : level.recipeAccess().recipeMap()
            .byType(ModRecipes.processingType(AdvancedProcess.SINGULARITY_COMPRESSING))) {
            ProcessingRecipe recipe = holder.value();
            // Only recipes with item inputs and no fluid inputs can be batched here.
            if (!recipe.fluidInputs().isEmpty() || recipe.inputs().isEmpty()) continue;
            // Catalysts only need some matching stack present; they are never consumed, because
            // the counts and removals skip stacks that match a catalyst.
            if (recipe.catalysts().stream().allMatch(catalyst ->
                inputs.stream().anyMatch(catalyst::test))) {
                int copies = batchCopies(recipe, inputs);
                // A recipe whose catalysts match but which lacks material for one copy falls
                // through to the next recipe in the map.
                if (copies <= 0) continue; // not enough material yet; try the next recipe
                // Event listeners may veto the start.
                if (TechyEvents.recipeStartCancelled(level, worldPosition, holder.id().identifier())) continue;
                // Remove exactly what the batch runs over.
                for (SizedIngredient input : recipe.inputs()) {
                    // Each ingredient's per-copy count times the batch size. For example, 4 per
                    // copy at 64 copies pulls 256 items, taken in bus order, then slot order.
                    int left = input.count() * copies;
                    for (ItemBusBlockEntity bus : inputBuses(level))
                        for (ItemStack stack : bus.stacks()) {
                            // Only exits the slot loop; the remaining buses are still visited but
                            // stop at once.
                            if (left <= 0) break;
                            if (!stack.isEmpty() && input.ingredient().test(stack)
                                    && !catalyst(recipe, stack)) {
                                int took = Math.min(left, stack.getCount());
                                // Consumed items are kept in `taken` so they can drop if the block
                                // is broken mid-batch; finishing or a loss clears them.
                                merge(taken, stack.copyWithCount(took));
                                stack.shrink(took);
                                left -= took;
                                bus.setChanged();
                            }
                        }
                }
                // Commits the batch: the holder is cached, progress starts at zero and stability
                // starts full.
                batchId = holder.id();
                batch = holder;
                parallel = copies;
                progress = 0;
                stability = MegastructureBalance.STABILITY_MAX;
                return;
            }
        }
        // Reached only when the buses had items but no recipe could start.
        problem = Component.translatable("message.belvatix.singularity_no_batch");
    }

    /**
     * The batch size: as many copies as the material on hand allows, capped
     * at {@link MegastructureBalance#MAX_PARALLEL}. Zero means there is not
     * enough material for one copy.
     */
    public static int batchCopies(ProcessingRecipe recipe, List<ItemStack> inputs) {
        // Starts at the cap, so ingredients alone can only lower the batch size.
        int copies = MegastructureBalance.MAX_PARALLEL;
        for (SizedIngredient input : recipe.inputs()) {
            int have = inputs.stream()
                .filter(stack -> input.ingredient().test(stack) && !catalyst(recipe, stack))
                .mapToInt(ItemStack::getCount).sum();
            // Integer division floors the per-ingredient limit. For example, 100 matching items at
            // 3 per copy allow 33 copies.
            copies = Math.min(copies, have / input.count());
        }
        // Ingredients may share stacks, so the per-ingredient count is not a
        // batch count: back off until the materials actually lift out.
        while (copies > 0 && !takes(recipe, inputs, copies)) copies--;
        // Zero here makes `start` skip the recipe.
        return copies;
    }

    /** Whether {@code copies} runs' worth of non-catalyst ingredients lift
     *  out of the pile (slots shared between ingredients must add up). */
    private static boolean takes(ProcessingRecipe recipe, List<ItemStack> inputs, int copies) {
        // Works on a copy of the counts, so the simulation never touches the real stacks.
        int[] left = inputs.stream().mapToInt(ItemStack::getCount).toArray();
        for (SizedIngredient input : recipe.inputs()) {
            int need = input.count() * copies;
            // Greedy in list order, matching the order in which `start` later removes items, so a
            // passing check means the real removal also succeeds.
            for (int i = 0; i < left.length && need > 0; i++) {
                ItemStack stack = inputs.get(i);
                if (left[i] <= 0 || !input.ingredient().test(stack)
                        || catalyst(recipe, stack)) continue;
                int taken = Math.min(need, left[i]);
                left[i] -= taken;
                need -= taken;
            }
            // One ingredient short is enough to reject this batch size.
            if (need > 0) return false;
        }
        return true;
    }

    /**
     * Any catalyst match excludes a stack from both the counts and the removal.
     */
    private static boolean catalyst(ProcessingRecipe recipe, ItemStack stack) {
        for (Ingredient catalyst : recipe.catalysts())
            if (catalyst.test(stack)) return true;
        return false;
    }

    private void finish(ServerLevel level, ProcessingRecipe recipe) {
        // Each batched run rolls its chance independently.
        List<ItemStack> made = new ArrayList<>();
        for (ProcessingRecipe.ChanceOutput out : recipe.outputs()) {
            ItemStack one = out.result().create();
            int count = 0;
            // One roll per copy. A chance of 1.0 or more always yields, while a 0.25 chance at 256
            // copies yields about 64 results on average, each of the result's stack size.
            for (int i = 0; i < parallel; i++)
                if (out.chance() >= 1.0f || level.getRandom().nextFloat() < out.chance())
                    count += one.getCount();
            // Outputs that rolled nothing are left out entirely; matching results are merged into
            // one entry.
            if (count > 0) merge(made, one.copyWithCount(count));
        }
        // `pending` gets its own copies, and listeners receive separate copies too, so neither can
        // change the other's stacks.
        for (ItemStack stack : made) pending.add(stack.copy());
        if (batchId != null)
            TechyEvents.recipeFinished(level, worldPosition,
                batchId.identifier(), made.stream().map(ItemStack::copy).toList());
        completed++;
        // Clearing `taken` here is what makes the inputs consumed; they are no longer droppable.
        clearBatch();
        level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT,
            SoundSource.BLOCKS, 1.5f, 0.5f);
        // Tries to export at once rather than waiting for the next tick's flush.
        flush(level);
    }

    /**
     * Shared by collapse and recipe loss. Both clear the batch and its `taken` inputs, but only a
     * collapse counts and plays effects.
     */
    private void lose(ServerLevel level, boolean collapse) {
        clearBatch();
        stability = MegastructureBalance.STABILITY_MAX;
        if (!collapse) return;
        collapses++;
        level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE,
            SoundSource.BLOCKS, 2.0f, 0.4f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
            worldPosition.getX() + 0.5, worldPosition.getY() + 1.5, worldPosition.getZ() + 0.5,
            40, 0.6, 0.6, 0.6, 0.2);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The controller's contents drop only when the block is removed in the world and not
        // picked up.
        if (level == null || pickedUp()) return;
        // Finished products that could not export and materials still in
        // the chamber fall out.
        for (ItemStack out : pending)
            Containers.dropItemStack(level, pos.getX() + 0.5,
                pos.getY() + 0.5, pos.getZ() + 0.5, out);
        // Cleared after dropping so a repeated call cannot drop the same stacks twice.
        pending.clear();
        for (ItemStack in : taken)
            Containers.dropItemStack(level, pos.getX() + 0.5,
                pos.getY() + 0.5, pos.getZ() + 0.5, in);
        // Empties `taken` after its drop for the same reason and ends any running batch.
        clearBatch();
    }

    /**
     * Leaves `stability` and `pending` as they are; callers reset stability themselves where
     * needed.
     */
    private void clearBatch() {
        taken.clear();
        batchId = null;
        batch = null;
        parallel = 0;
        progress = 0;
    }

    /**
     * Sums counts with no stack-size cap, so an entry may exceed a stack's maximum; `flush` splits
     * such entries across slots by room.
     */
    private static void merge(List<ItemStack> into, ItemStack stack) {
        for (ItemStack have : into)
            if (ItemStack.isSameItemSameComponents(have, stack)) {
                have.setCount(have.getCount() + stack.getCount());
                return;
            }
        into.add(stack);
    }

    // --- persistence ---------------------------------------------------

    private record Saved(ItemStack item, int count) {
        /**
         * Stores a one-item stack plus a separate int count, so merged totals larger than a stack
         * round-trip as a plain number.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.fieldOf("item").forGetter(Saved::item),
            Codec.INT.fieldOf("count").forGetter(Saved::count)
        ).apply(i, Saved::new));
        static final Codec<List<Saved>> LIST = CODEC.listOf();

        /**
         * Empty stacks are left out of the saved list.
         */
        static List<Saved> of(List<ItemStack> stacks) {
            return stacks.stream().filter(s -> !s.isEmpty())
                .map(s -> new Saved(s.copyWithCount(1), s.getCount())).toList();
        }
        static void into(List<Saved> saved, List<ItemStack> stacks) {
            // Skip empty or zero-count rows.
            for (Saved one : saved)
                if (!one.item().isEmpty() && one.count() > 0)
                    stacks.add(one.item().copyWithCount(one.count()));
        }
    }

    // --- pending-output flushing (delivers into attached output buses) ---

    private void flush(ServerLevel level) {
        // For each pending stack, every output bus that accepts it is filled slot by slot. An
        // empty slot takes up to the stack's maximum size, and a matching stack takes its
        // remaining room. For example, 100 items of max 64 against an empty slot and a slot
        // holding 30 move 64, then 34, leaving 2 pending.
        for (ItemStack out : pending)
            for (ItemBusBlockEntity bus : outputBuses(level)) {
                if (!bus.takesOutput(out)) continue;
                List<ItemStack> stacks = bus.stacks();
                for (int slot = 0; slot < stacks.size() && !out.isEmpty(); slot++) {
                    ItemStack stack = stacks.get(slot);
                    int room = stack.isEmpty() ? out.getMaxStackSize()
                        : ItemStack.isSameItemSameComponents(stack, out)
                            ? stack.getMaxStackSize() - stack.getCount() : 0;
                    int moved = Math.min(room, out.getCount());
                    if (moved > 0) {
                        if (stack.isEmpty()) stacks.set(slot, out.copyWithCount(moved));
                        else stack.grow(moved);
                        out.shrink(moved);
                        bus.setChanged();
                    }
                }
            }
        // Only fully delivered entries leave `pending`; partial remainders wait for a later flush.
        pending.removeIf(ItemStack::isEmpty);
    }

    /** Resolves a saved batch id against the current recipe map. */
    private static @Nullable RecipeHolder<ProcessingRecipe> find(ServerLevel level,
                                                                 ResourceKey<Recipe<?>> id) {
        // Linear scan of this machine's recipe type; null when the id is gone.
        for (RecipeHolder<ProcessingRecipe> holder : level.recipeAccess().recipeMap()
            .byType(ModRecipes.processingType(AdvancedProcess.SINGULARITY_COMPRESSING)))
            if (holder.id().equals(id)) return holder;
        return null;
    }

    @Override
    public @Nullable Component status() {
        // Any problem found this tick takes priority over the running display.
        if (problem != null) return problem;
        if (batchId != null && batch != null) {
            // Progress is an integer percentage, with `max(1, …)` guarding a zero duration.
            // Stability is rounded up, so 0.3 shows as 1.
            return Component.translatable("message.belvatix.singularity_running",
                parallel, progress * 100 / Math.max(1, duration(batch.value())),
                (int) Math.ceil(stability));
        }
        if (!pending.isEmpty()) return Component.translatable("message.belvatix.singularity_outputs_full");
        return Component.translatable("message.belvatix.singularity_idle");
    }

    @Override
    protected void moreInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.singularity_history",
            completed, collapses));
    }

    // --- persistence ---------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // An unparsable id becomes null inside `Optional.map`, which leaves the machine idle.
        batchId = input.getString("batch")
            .map(Identifier::tryParse)
            .map(id -> ResourceKey.create(Registries.RECIPE, id))
            .orElse(null);
        // The holder is left unresolved here because the recipe map is read in `serverTick`.
        batch = null; // resolved lazily in serverTick against the recipe map
        parallel = input.getIntOr("parallel", 0);
        progress = input.getIntOr("progress", 0);
        // A missing stability value loads as full.
        stability = input.getDoubleOr("stability", MegastructureBalance.STABILITY_MAX);
        collapses = input.getIntOr("collapses", 0);
        completed = input.getLongOr("completed", 0L);
        // Cleared before reading so loading over existing state never duplicates stacks.
        pending.clear();
        taken.clear();
        input.read("taken", Saved.LIST).ifPresent(list -> Saved.into(list, taken));
        // The list format wins when present. Otherwise the indexed keys `pending`, `pending_<i>`
        // and `pending_count_<i>` are read.
        Optional<List<Saved>> stacks = input.read("pending_stacks", Saved.LIST);
        if (stacks.isPresent()) {
            Saved.into(stacks.get(), pending);
        } else {
            // Legacy indexed format.
            int count = input.getIntOr("pending", 0);
            for (int i = 0; i < count; i++) {
                Item item = input.getString("pending_" + i)
                    .map(Identifier::tryParse)
                    .map(BuiltInRegistries.ITEM::getValue)
                    .orElse(Items.AIR);
                int amount = input.getIntOr("pending_count_" + i, 0);
                // Rows whose id did not resolve to an item, and rows with a non-positive amount,
                // are skipped.
                if (item != Items.AIR && amount > 0)
                    pending.add(new ItemStack(item, amount));
            }
        }
    }

    @Override
    protected long savedStamp() {
        // Sums item counts so a change in a pending stack's size alters the stamp even when the
        // number of entries is the same.
        int pendingCount = 0;
        for (ItemStack stack : pending) pendingCount += stack.getCount();
        return Objects.hash(batchId, parallel, progress, stability, collapses,
            completed, pending.size(), pendingCount, taken.size());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Omitted while idle, so a load then finds no key and leaves `batchId` null.
        if (batchId != null) output.putString("batch", batchId.identifier().toString());
        output.putInt("parallel", parallel);
        output.putInt("progress", progress);
        output.putDouble("stability", stability);
        output.putInt("collapses", collapses);
        output.putLong("completed", completed);
        // Lists are written only when non-empty; `loadAdditional` treats a missing list as empty.
        if (!pending.isEmpty()) output.store("pending_stacks", Saved.LIST, Saved.of(pending));
        if (!taken.isEmpty()) output.store("taken", Saved.LIST, Saved.of(taken));
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ItemStack> taken() { return taken; }
}
