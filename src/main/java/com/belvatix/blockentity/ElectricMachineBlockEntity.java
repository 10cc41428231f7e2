/*
 * Builds a single-slot item processing machine whose recipe source depends on the block's kind:
 * the kind's own process type, or smelting when the kind has none. Each server tick it first fires
 * any held blast, then looks up a job for the input slot, with misses cached in NoRecipeMemo. It
 * derives the run length and per-tick EU from the tier, config and active speed steps, and
 * advances progress only while the outputs fit and energy covers the cost. When a run completes it
 * consumes input, stacks the result and rolls the byproduct. Energy arrives through acceptPackets,
 * which takes at most two packets per game tick and arms a blast on overvoltage, or through
 * acceptGenerated. ContainerData mirrors progress, energy, tier and process to the menu.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.ElectricMachineBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.cover.RecipeInputs;
import com.belvatix.energy.EnergySink;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.MachineSounds;
import com.belvatix.machine.NoRecipeMemo;
import com.belvatix.menu.ElectricMachineMenu;
import com.belvatix.recipe.MachineRecipe;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * An electric machine: reads its {@link ElectricKind process} and voltage tier from its block,
 * caches the matching recipe check, and turns stored EU into progress. Each active speed step
 * halves the duration and triples the energy per tick.
 *
 * <p>Slots: 0 input, 1 output, 2 byproduct.
 */
public class ElectricMachineBlockEntity extends MachineBlockEntity implements EnergySink {

    /**
     * Slot indices, used both by the item list and by the face rules below.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    public static final int BYPRODUCT = 2;

    /**
     * Automation inserts from the top and sides into the input only, and extracts from the bottom.
     */
    private static final int[] SLOTS_UP_AND_SIDES = {INPUT};
    private static final int[] SLOTS_DOWN = {OUTPUT, BYPRODUCT};

    private final ElectricKind kind;
    private final ElectricBalance.TierStats stats;

    /**
     * Exactly one of these two checks is non-null, chosen by kind.process in the constructor;
     * search() relies on that.
     */
    private final RecipeManager.@Nullable CachedCheck<SingleRecipeInput, MachineRecipe> processCheck;
    private final RecipeManager.@Nullable CachedCheck<SingleRecipeInput, SmeltingRecipe> smeltingCheck;

    /** One resolved recipe, unified to single-item shape. */
    private record Job(int inputCount, ItemStack result, int duration, ItemStack byproduct, float chance) {

        /**
         * Shape used when there is no byproduct: with an empty stack and chance 0, addByproduct
         * always returns false.
         */
        Job(int inputCount, ItemStack result, int duration) {
            this(inputCount, result, duration, ItemStack.EMPTY, 0f);
        }
    }

    /** This machine only runs its own recipes — not everything the level's recipe map holds. */
    @Override
    public boolean runsRecipeType(RecipeType<?> type) {
        // A process machine matches only its own registered type; a machine with no process
        // matches only smelting.
        return kind.process != null ? com.belvatix.recipe.ModRecipes.type(kind.process) == type
                : type == RecipeType.SMELTING;
    }

    /** EU buffer, in EU. */
    private int energy;
    /**
     * Counts ticks toward maxProgress, and maxProgress is recomputed on every tick that has a job.
     */
    private int progress;
    private int maxProgress;

    /** Set by an overvolted packet; the blast goes off on the next server tick. */
    private boolean pendingExplosion;

    /** Fire the held blast. Return true when one went off and this tick must stop. */
    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) return false;
        // Cleared before the blast, so a blast goes off at most once per arming.
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2.0f);
        return true;
    }

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Index 3 is the tier ordinal. Index 4 is 0 for smelting, otherwise the process
                // ordinal plus 1. Only indices 0 to 2 can be written back through set().
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> energy;
                case 3 -> stats.tier().ordinal();
                case 4 -> kind.process == null ? 0 : kind.process.ordinal() + 1;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 1 -> maxProgress = value;
                case 2 -> energy = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public ElectricMachineBlockEntity(BlockPos pos, BlockState state) {
        // Three item slots: input, output and byproduct.
        super(com.belvatix.registry.ModBlockEntities.ELECTRIC_MACHINE.get(), pos, state, 3);
        // The block must be an ElectricMachineBlock, or this cast fails.
        ElectricMachineBlock block = (ElectricMachineBlock) state.getBlock();
        this.kind = block.kind;
        this.stats = ElectricBalance.stats(block.tier);
        this.processCheck = kind.process == null ? null
                : RecipeManager.createCheck(com.belvatix.recipe.ModRecipes.type(kind.process));
        this.smeltingCheck = kind.process == null ? RecipeManager.createCheck(RecipeType.SMELTING) : null;
    }

    private final NoRecipeMemo noRecipe = new NoRecipeMemo();

    private java.util.Optional<Job> findJob(ServerLevel level, net.minecraft.world.item.ItemStack input) {
        var recipes = level.recipeAccess().recipeMap();
        // An input that the memo already marked as recipe-less under the current recipe map skips
        // the search.
        if (noRecipe.known(recipes, input)) return java.util.Optional.empty();
        var job = search(level, input);
        // Only a miss is recorded; a found job is not cached here.
        if (job.isEmpty()) noRecipe.miss(recipes, input);
        return job;
    }

    private java.util.Optional<Job> search(ServerLevel level, net.minecraft.world.item.ItemStack input) {
        SingleRecipeInput recipeInput = new SingleRecipeInput(input);
        if (processCheck != null) {
            // A process recipe's duration is divided by the tier's speed divisor and floored at 1:
            // 200 over 4 gives 50, and 3 over 4 gives 1. The byproduct chance is taken for the
            // current tier with a 0 offset.
            return processCheck.getRecipeFor(recipeInput, level)
                    .map(this::noteRecipe)
                    .map(r -> new Job(
                            r.value().input().count(),
                            unifyOutput(r.value().assemble(recipeInput)),
                            Math.max(1, r.value().duration() / stats.speedDivisor()),
                            r.value().byproduct().map(b -> unifyOutput(b.result().create()))
                                    .orElse(net.minecraft.world.item.ItemStack.EMPTY),
                            r.value().byproduct()
                                    .map(b -> b.chance(com.belvatix.recipe.ProcessingRecipe.ChanceOutput
                                            .tiersAbove(stats.tier(), 0)))
                                    .orElse(0f)));
        }
        // Reached only when the smelting check exists. Smelting always uses one input item and has
        // no byproduct.
        return smeltingCheck.getRecipeFor(recipeInput, level)
                .map(this::noteRecipe)
                .map(r -> new Job(
                        1,
                        unifyOutput(r.value().assemble(recipeInput)),
                        Math.max(1, r.value().cookingTime() / stats.speedDivisor())));
    }

    /** The working sound for this machine's kind. */
    @Override
    protected @Nullable SoundEvent workingSound() {
        return MachineSounds.electric(kind);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // A blast ends the tick before any lookup or progress.
        if (explodeIfPending(level)) return;
        boolean working = false;
        net.minecraft.world.item.ItemStack input = items.get(INPUT);
        // An empty input never triggers a lookup, so the recipe-less memo is not touched.
        java.util.Optional<Job> job = input.isEmpty() ? java.util.Optional.empty() : findJob(level, input);

        if (job.isPresent()) {
            Job current = job.get();
            // Progress saved under a different recipe starts over.
            if (!progressBelongsTo(jobRecipe(), progress)) progress = 0;
            // Each active speed step halves the duration and triples the energy per tick.
            int baseTicks = TechyBalance.machineTicks(stats.tier(), TechyConfig.duration(current.duration()));
            int accel = activeSpeedSteps(stats.euPerTick(), stats.tier().voltage * 2, baseTicks);
            // Energy grows threefold per step before config and tier scaling, then is capped at
            // capacity so a run can never need more EU than the buffer holds. For example, 8 EU
            // per tick with 2 steps gives 72 before scaling.
            int speedCost = Math.min(stats.capacity(),
                    TechyBalance.machineEnergy(stats.tier(),
                            TechyConfig.energyCost(stats.euPerTick() * (int) Math.pow(3, accel))));
            // Each step halves the ticks by shifting: 100 with 2 steps gives 25, and 1 with 1 step
            // would give 0, so the result is floored at 1.
            int effTicks = Math.max(1, baseTicks >> accel);

            maxProgress = effTicks;
            // Only starting a recipe can be cancelled; a run already in progress goes on.
            if (canOutput(current.result())
                    && fits(BYPRODUCT, current.byproduct())
                    && energy >= speedCost
                    && (progress > 0 || !TechyEvents.recipeStartCancelled(level, worldPosition, jobRecipe()))) {
                energy -= speedCost;
                working = true;
                progress++;
                if (progress >= maxProgress) {
                    // The output cannot overflow here, because canOutput checked space before this
                    // tick's progress.
                    input.shrink(current.inputCount());
                    net.minecraft.world.item.ItemStack output = items.get(OUTPUT);
                    if (output.isEmpty()) items.set(OUTPUT, current.result().copy());
                    else output.grow(current.result().getCount());
                    // The byproduct is noted among the outputs whether or not its roll succeeds,
                    // but is reported as produced only when it landed.
                    boolean yielded = addByproduct(level, current.byproduct(), current.chance());

                    noteOutputs(java.util.List.of(current.result(), current.byproduct()));
                    // Reported after the outputs are in place, with the byproduct only if it landed.
                    java.util.List<net.minecraft.world.item.ItemStack> produced = yielded
                            ? java.util.List.of(current.result(), current.byproduct())
                            : java.util.List.of(current.result());
                    com.belvatix.compat.TechyEvents.recipeFinished(level, worldPosition, jobRecipe(), produced);
                    progress = 0;
                }
                setChanged();
            } else if (progress > 0 && energy < speedCost && canOutput(current.result())
                    && fits(BYPRODUCT, current.byproduct()) && TechyConfig.powerLossSetback()) {
                // The setback applies only when energy alone stalled a started run whose outputs
                // still fit, and only if the config enables it.
                progress = ProcessingMachineBlockEntity.powerLossSetback(progress);
                setChanged();
            }
        } else if (progress != 0) {
            // With no job, leftover progress is cleared so it never carries over to another input.
            progress = 0;
            setChanged();
        }

        setLit(working);
    }

    private boolean canOutput(net.minecraft.world.item.ItemStack result) {
        return fits(OUTPUT, result);
    }

    /** Whether {@code stack} fits the given output slot: an empty or same-item room. */
    private boolean fits(int slot, net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.ItemStack out = items.get(slot);
        // An empty stack always fits, as does an empty slot. Otherwise the items and components
        // must match and the total must stay within the stack size: 60 plus 4 fits in 64, but 60
        // plus 5 does not.
        return stack.isEmpty() || out.isEmpty() || (ItemStack.isSameItemSameComponents(out, stack)
                && out.getCount() + stack.getCount() <= out.getMaxStackSize());
    }

    /** Roll the byproduct's chance and fill the byproduct slot. */
    private boolean addByproduct(ServerLevel level, net.minecraft.world.item.ItemStack byproduct, float chance) {
        // nextFloat falls in [0, 1), so a chance of 0 never yields and a chance of 1 always does;
        // with 0.25, only rolls below 0.25 succeed.
        if (byproduct.isEmpty() || level.getRandom().nextFloat() >= chance) return false;
        net.minecraft.world.item.ItemStack slot = items.get(BYPRODUCT);
        if (slot.isEmpty()) items.set(BYPRODUCT, byproduct.copy());
        else slot.grow(byproduct.getCount());
        return true;
    }

    // ------------------------------------------------------------------
    // Energy
    // ------------------------------------------------------------------

    @Override
    public int maxInputVoltage() {
        return stats.tier().voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Overvoltage arms a blast for the next tick, if explosions are enabled.
        if (voltage > stats.tier().voltage) {
            // With explosions disabled, an overvolted packet is simply refused.
            if (!TechyConfig.explosions()) return 0;
            pendingExplosion = true;
            // Reporting every packet as taken stops the sender from offering them elsewhere.
            return packets; // consumed by the pending blast
        }
        // At most two packets per game tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Room is counted in whole packets: capacity 10000, stored 9900 and 32 EU per packet gives
        // 3.
        int room = (stats.capacity() - energy) / euPerPacket;
        // The smallest of the offered packets, the room, and what is left of the two-per-tick
        // allowance.
        int accepted = Math.min(Math.min(packets, room), 2 - ampsReceived);
        if (accepted > 0) {
            ampsReceived += accepted;
            energy += accepted * euPerPacket;
            setChanged();
        }
        return Math.max(0, accepted);
    }

    /**
     * Starts at -1 so the first call of any tick resets the counter.
     */
    private long ampsTick = -1;
    private int ampsReceived;

    @Override
    public int acceptGenerated(int voltage, int eu) {
        // No blast here; overvolted generation is simply refused.
        if (voltage > maxInputVoltage()) return 0; // overvolted generation is refused
        // Clamped to the remaining room and never negative.
        int taken = Math.max(0, Math.min(eu, stats.capacity() - energy));
        if (taken > 0) {
            energy += taken;
            setChanged();
        }
        return taken;
    }

    // ------------------------------------------------------------------
    // Container
    // ------------------------------------------------------------------

    @Override
    protected int[] outputSlots() {
        return SLOTS_DOWN;
    }

    @Override
    protected java.util.Set<net.minecraft.world.item.Item> recipeInputs(ServerLevel level) {
        var recipes = level.recipeAccess().recipeMap();
        // The inputs come from smelting recipes when there is no process, otherwise from the
        // process recipes' ingredients.
        if (kind.process == null) return RecipeInputs.items(level, RecipeType.SMELTING,
                () -> recipes.byType(RecipeType.SMELTING).stream().map(h -> h.value().input()));
        return RecipeInputs.items(level, kind.process,
                () -> recipes.byType(com.belvatix.recipe.ModRecipes.type(kind.process)).stream()
                        .map(h -> h.value().input().ingredient()));
    }

    /** Input batches use each recipe's count requirement. */
    @Override
    public java.util.Map<net.minecraft.world.item.Item, Integer> recipeBatches(ServerLevel level) {
        var recipes = level.recipeAccess().recipeMap();
        if (kind.process == null) return RecipeInputs.batches(level, RecipeType.SMELTING,
                () -> recipes.byType(RecipeType.SMELTING).stream()
                        .map(h -> java.util.Map.entry(h.value().input(), 1)));
        // Smelting batches are always 1 item; process batches use each recipe's input count.
        return RecipeInputs.batches(level, kind.process,
                () -> recipes.byType(com.belvatix.recipe.ModRecipes.type(kind.process)).stream()
                        .map(h -> java.util.Map.entry(h.value().input().ingredient(), h.value().input().count())));
    }

    @Override
    public float progressFill() {
        // Reports 0 before any job has set maxProgress, which also avoids dividing by zero.
        return maxProgress > 0 ? (float) progress / maxProgress : 0f;
    }

    @Override
    public float energyFill() {
        return (float) energy / stats.capacity();
    }

    @Override
    public void addInfo(java.util.List<net.minecraft.network.chat.Component> lines) {
        lines.add(InfoProvider.energy(energy, stats.capacity()));
        lines.add(InfoProvider.progress(progress, maxProgress));
        upgradeInfo(lines);
    }

    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction side) {
        // The bottom face exposes both output slots; every other face exposes only the input.
        return side == net.minecraft.core.Direction.DOWN ? SLOTS_DOWN : SLOTS_UP_AND_SIDES;
    }

    @Override
    public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
        // Any stack may go into the input slot; whether it has a recipe is settled by the tick.
        return slot == INPUT;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, net.minecraft.world.item.ItemStack stack,
            net.minecraft.core.@Nullable Direction side) {
        return slot == INPUT;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, net.minecraft.world.item.ItemStack stack,
            net.minecraft.core.Direction side) {
        return slot == OUTPUT || slot == BYPRODUCT;
    }

    // ------------------------------------------------------------------
    // Screen
    // ------------------------------------------------------------------

    @Override
    protected Component getDefaultName() {
        // The name key is built from the kind and the tier.
        return Component.translatable("block.belvatix." + kind.blockId(stats.tier()));
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The shared ContainerData lets the menu sync progress, energy, tier and process.
        return new ElectricMachineMenu(containerId, inventory, this, data);
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys load as 0, which leaves an idle, empty machine.
        energy = input.getIntOr("energy", 0);
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("max_progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putInt("progress", progress);
        output.putInt("max_progress", maxProgress);
    }

    // ------------------------------------------------------------------
    // Upgrades
    // ------------------------------------------------------------------

    @Override public boolean acceptsSpeedUpgrades() { return true; }
}
