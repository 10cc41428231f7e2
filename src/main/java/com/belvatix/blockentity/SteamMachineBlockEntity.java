package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.SteamMachineBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.MachineSounds;
import com.belvatix.machine.NoRecipeMemo;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.machine.SteamVent;
import com.belvatix.menu.SteamMachineMenu;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A single-input steam machine. It accepts steam, runs the processing recipe named
 * by its {@link MachineKind} (or vanilla smelting when the kind has no process), and
 * puts the result in its output slot and a chance-based byproduct in a third slot.
 */
public class SteamMachineBlockEntity extends MachineBlockEntity implements SteamConsumer {

    /**
     * Slot indices are shared with the menu and the face tables below, so renumbering them means
     * changing both.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    /** Slot for the chance-based byproduct. */
    public static final int BYPRODUCT = 2;

    /**
     * Hoppers and pipes on the top and sides can only insert input; the bottom face takes out both
     * the product and the byproduct.
     */
    private static final int[] SLOTS_UP_AND_SIDES = {INPUT};
    private static final int[] SLOTS_DOWN = {OUTPUT, BYPRODUCT};

    private final MachineKind kind;
    /** Cached recipe lookup for kinds with a process; null for smelting kinds. */
    private final RecipeManager.@Nullable CachedCheck<SingleRecipeInput, MachineRecipe> recipeCheck;
    /** Vanilla smelting lookup for kinds without a process. */
    private final RecipeManager.@Nullable CachedCheck<SingleRecipeInput, SmeltingRecipe> smeltingCheck;
    /** A high-pressure machine — twice as fast on twice the steam. */
    private final boolean highPressure;

    /** Which recipe type this machine runs: its kind's own type, or smelting. */
    @Override
    public boolean runsRecipeType(RecipeType<?> type) {
        return kind.process != null
            ? ModRecipes.type(kind.process) == type
            : type == RecipeType.SMELTING;
    }

    private static final float NO_BYPRODUCT = 0f;

    /** A resolved job: how many input items, the main product, its duration, plus
        the byproduct and the chance it drops ({@link #NO_BYPRODUCT} means none). */
    private record Job(int inputCount, ItemStack result, int duration,
                       ItemStack byproduct, float chance) {
        Job(int inputCount, ItemStack result, int duration) {
            this(inputCount, result, duration, ItemStack.EMPTY, NO_BYPRODUCT);
        }
    }

    private final FluidTank steam = new FluidTank(16000, fluid -> fluid.isSame(ModFluids.STEAM.get()), true, false, this::setChanged);

    private int progress;
    private int maxProgress;

    /**
     * Index 3 is the process ordinal plus one, so 0 means the machine smelts: ordinal 0 reads as
     * 1.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> steam.amount();
                case 3 -> kind.process == null ? 0 : kind.process.ordinal() + 1;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only progress and max progress can be written back; steam and the process index are
            // read-only through this view.
            switch (index) {
                case 0 -> progress = value;
                case 1 -> maxProgress = value;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    public SteamMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEAM_MACHINE.get(), pos, state, 3);
        // The block must be a SteamMachineBlock, or this cast throws; kind and pressure are fixed
        // for the entity's lifetime.
        this.kind = ((SteamMachineBlock) state.getBlock()).kind;
        this.highPressure = ((SteamMachineBlock) state.getBlock()).highPressure;
        // Exactly one of the two checks is non-null, chosen by whether the kind has a process;
        // search relies on this.
        this.recipeCheck = kind.process != null
            ? RecipeManager.createCheck(ModRecipes.type(kind.process))
            : null;
        this.smeltingCheck = kind.process == null
            ? RecipeManager.createCheck(RecipeType.SMELTING)
            : null;
    }

    /** Lookup memo — re-keyed when the recipe map reloads. */
    private final NoRecipeMemo noRecipe = new NoRecipeMemo();

    /** Recipe lookup, with misses memoized so an unusable input isn't re-searched every tick. */
    private Optional<Job> findJob(ServerLevel level, ItemStack input) {
        Object recipes = level.recipeAccess().recipeMap(); // identity key (see NoRecipeMemo)
        if (noRecipe.known(recipes, input)) return Optional.empty(); // proven miss — skip O(recipes)
        Optional<Job> job = search(level, input);
        if (job.isEmpty()) noRecipe.miss(recipes, input); // memoize only definite misses
        return job;
    }

    private Optional<Job> search(ServerLevel level, ItemStack input) {
        SingleRecipeInput container = new SingleRecipeInput(input);
        // Kinds with a process run their own recipe type, including its byproduct.
        if (recipeCheck != null) {
            return recipeCheck.getRecipeFor(container, level)
                .map(this::noteRecipe)
                .map(h -> new Job(h.value().input().count(),
                    unifyOutput(h.value().assemble(container)),
                    h.value().duration(),
                    h.value().byproduct().map(b -> unifyOutput(b.result().create())).orElse(ItemStack.EMPTY),
                    h.value().byproduct().map(b -> b.chance()).orElse(NO_BYPRODUCT)));
        }
        // Kinds without a process run vanilla smelting.
        return smeltingCheck.getRecipeFor(container, level)
            .map(this::noteRecipe)
            .map(h -> new Job(1, unifyOutput(h.value().assemble(container)), h.value().cookingTime()));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return MachineSounds.steam(kind);  // its kind's own sound
    }

    @Override
    public void serverTick(ServerLevel level) {
        boolean working = false;

        ItemStack input = items.get(INPUT);
        Optional<Job> recipe = input.isEmpty() ? Optional.empty() : findJob(level, input);
        if (recipe.isPresent()) {
            Job job = recipe.get();
            // Progress saved under a different recipe starts over.
            if (!progressBelongsTo(jobRecipe(), progress)) progress = 0;

            // Base steam draw is 8 mb/tick.
            // High-pressure doubles both the steam draw and the speed (2x faster on 2x steam).
            int steamPerTick = 8 * (highPressure ? 2 : 1);
            int baseTicks = Math.max(1, TechyBalance.machineTicks(null,
                TechyConfig.duration(job.duration())));
            // The floor of 1 keeps a job finishable: a 1-tick base halved to 0 still takes one
            // tick.
            maxProgress = Math.max(1, baseTicks / (highPressure ? 2 : 1));

            ItemStack result = job.result();
            // The result must fit the output slot and the byproduct its own slot.
            if (canOutput(result) && fits(BYPRODUCT, job.byproduct())
                    && steam.amount() >= steamPerTick && !SteamVent.blocked(level, worldPosition, getBlockState())
                    // A cancelled recipe-start event vetoes the job; checked only when a job starts.
                    && (progress > 0 || !TechyEvents.recipeStartCancelled(level, worldPosition, jobRecipe()))) {
                steam.drain(steamPerTick);
                working = true;
                // A job completes on the tick progress reaches maxProgress, or at once if a
                // lowered maxProgress is already below progress.
                if (++progress >= maxProgress) {
                    // Output and byproduct room were checked above, so growing the existing stacks
                    // here cannot go past their stack limits.
                    input.shrink(job.inputCount());

                    ItemStack output = items.get(OUTPUT);
                    if (output.isEmpty()) {
                        items.set(OUTPUT, result);
                    } else {
                        output.grow(result.getCount());
                    }

                    // A byproduct is copied because the same stack is also passed in the finish
                    // event's list.
                    boolean byproduct = addByproduct(level, job.byproduct(), job.chance()); // rolls the byproduct chance
                    noteOutputs(List.of(result, job.byproduct()));
                    TechyEvents.recipeFinished(level, worldPosition, jobRecipe(),
                        byproduct ? List.of(result, job.byproduct()) : List.of(result));
                    progress = 0;
                }
                setChanged();
            }
        } else if (progress != 0) {
            progress = 0;
            setChanged();
        }
        // Mirror actual work onto the lit state.
        setLit(working);
        SteamVent.tick(level, worldPosition, getBlockState(), working);
    }

    /** The main output slot can take this result (empty, or the same item with room). */
    private boolean canOutput(ItemStack result) {
        return fits(OUTPUT, result);
    }

    /** The slot can take this stack — it's empty, or holds the same item with room. */
    private boolean fits(int slot, ItemStack stack) {
        ItemStack have = items.get(slot);
        // An empty stack always fits, so jobs without a byproduct are never held up by the
        // byproduct slot. Example: 60 held plus 4 fits a 64 stack, 61 plus 4 does not.
        return stack.isEmpty()
            || have.isEmpty()
            || (ItemStack.isSameItemSameComponents(have, stack)
                && have.getCount() + stack.getCount() <= have.getMaxStackSize());
    }

    /** Roll the chance and, on a hit, put the byproduct in its own slot.
        Returns whether it was added — so the finish event lists it only when real. */
    private boolean addByproduct(ServerLevel level, ItemStack byproduct, float chance) {
        // nextFloat is in [0, 1), so a chance of 0 never hits and 1 always does; 0.25 hits on
        // rolls below 0.25.
        if (byproduct.isEmpty() || level.getRandom().nextFloat() >= chance) return false;
        ItemStack have = items.get(BYPRODUCT);
        if (have.isEmpty()) {
            items.set(BYPRODUCT, byproduct.copy());
        } else {
            have.grow(byproduct.getCount());
        }
        return true;
    }

    public FluidTank steamTank() {
        return steam;
    }

    @Override
    public int acceptSteam(int amount) {
        return steam.fill(ModFluids.STEAM.get(), amount);
    }

    @Override
    protected int[] outputSlots() {
        return SLOTS_DOWN;
    }

    @Override public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(steam));
        lines.add(InfoProvider.progress(progress, maxProgress));
        if (level != null && SteamVent.blocked(level, worldPosition, getBlockState()))
            lines.add(SteamVent.blockedMessage());
    }

    // --- Item handling ---

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? SLOTS_DOWN : SLOTS_UP_AND_SIDES;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any item may be placed in the input slot, recipe or not; an item with no recipe just
        // sits there.
        return slot == INPUT;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot == INPUT;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == OUTPUT || slot == BYPRODUCT;
    }

    // --- Menu ---

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.belvatix." + (highPressure ? kind.highPressureId() : kind.blockId));
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new SteamMachineMenu(containerId, inventory, this, data);
    }

    // --- Persistence ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Steam above capacity is cut down to capacity, and missing keys load as 0.
        steam.setContents(ModFluids.STEAM.get(), Math.min(steam.capacity(), input.getIntOr("steam", 0)));
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("max_progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("steam", steam.amount());
        output.putInt("progress", progress);
        output.putInt("max_progress", maxProgress);
    }
}
