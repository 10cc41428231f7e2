/*
 * Runs a multiblock furnace controller. Each server tick it ticks the structure, stops if
 * combustion is impossible, and matches a processing recipe for its kind against the two input
 * slots. Progress advances only while the outputs have room. When progress reaches the recipe's
 * duration, finish consumes the inputs, rolls chance outputs into the two output slots, fills any
 * fluid outputs into the creosote tank, and a finished event fires. The last matched recipe is
 * cached against the identity of the level's recipe map, and a five-value ContainerData exposes
 * progress, creosote, kind and the formed flag to the menu.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.menu.PrimitiveFurnaceMenu;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModItems;
import com.belvatix.space.Combustion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the primitive furnaces - furnace, blast furnace and coke oven.
 * It only works with a formed structure, room to burn and a matching recipe.
 *
 * <p><b>Slots:</b> 0 (+1 for the blast furnace) input, 2 and 3 output. Fluid
 * outputs of a recipe go into the creosote tank.</p>
 */
public class PrimitiveFurnaceBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    public static final int INPUT_A = 0;
    public static final int INPUT_B = 1;
    public static final int OUTPUT_A = 2;
    public static final int OUTPUT_B = 3;
    /**
     * Tank size in mB; fits rejects a recipe whose fluid output would push the stored amount past
     * it.
     */
    public static final int CREOSOTE_CAPACITY = 32_000;

    /**
     * INPUTS are exposed on every side but the bottom, OUTPUTS on the bottom only; see
     * getSlotsForFace.
     */
    private static final int[] INPUTS = {INPUT_A, INPUT_B};
    private static final int[] OUTPUTS = {OUTPUT_A, OUTPUT_B};

    private final PrimitiveFurnaceBlock.Kind kind;
    private final MultiblockController structure;
    /**
     * The predicate accepts any fluid, and every change to the tank marks this entity changed.
     */
    private final FluidTank creosote = new FluidTank(CREOSOTE_CAPACITY,
            f -> true, false, true, this::setChanged);
    /**
     * Ticks spent on the current recipe; reset to 0 on completion, on a switch to another recipe,
     * or whenever no recipe can run.
     */
    private int progress;
    /**
     * Ticks the current recipe needs, recomputed on each working tick from config and balance;
     * also shown by addInfo.
     */
    private int maxProgress;

    /**
     * Read-only view for the menu: index 0 progress, 1 max progress, 2 creosote mB, 3 kind
     * ordinal, 4 formed flag as 1 or 0; unknown indices read 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> maxProgress;
                case 2 -> creosote.amount();
                case 3 -> kind.ordinal();
                case 4 -> structure.isFormed() ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored; values only flow from this entity to the menu.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public PrimitiveFurnaceBlockEntity(BlockPos pos, BlockState state) {
        // Four item slots: two inputs and two outputs.
        super(ModBlockEntities.PRIMITIVE_FURNACE.get(), pos, state, 4);
        // The cast requires the state to belong to a PrimitiveFurnaceBlock; its kind and pattern
        // fix the recipe type and structure for this entity's lifetime.
        PrimitiveFurnaceBlock block = (PrimitiveFurnaceBlock) state.getBlock();
        this.kind = block.kind;
        this.structure = new MultiblockController(block.pattern.get());
    }

    public PrimitiveFurnaceBlock.Kind kind() {
        return kind;
    }

    /** Creosote tank - filled by the fluid outputs of recipes. */
    public FluidTank creosoteTank() {
        return creosote;
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            // The pattern is checked relative to the controller's facing; nothing is checked
            // before the entity has a level.
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** Oxygen state used by the combustion check. */
    private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);

    @Override
    public void serverTick(ServerLevel level) {
        // structure.tick reports whether the structure is currently formed.
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // Nothing burns where combustion is not possible.
        if (formed && !Combustion.mayBurnHere(level, worldPosition, breath)) {
            setLit(false);
            // Returning here skips the reset below, so a formed but starved furnace keeps its
            // progress and resumes where it stopped.
            return;
        }
        boolean working = false;
        // List.of holds the inventory's own input stacks, not copies, so finish can shrink them in
        // place.
        ProcessingInput in = new ProcessingInput(List.of(items.get(INPUT_A), items.get(INPUT_B)));
        // No lookup happens when the structure is unformed or both inputs are empty; the empty
        // result then drops progress below.
        Optional<RecipeHolder<ProcessingRecipe>> holder =
                formed && !in.isEmpty() ? findRecipe(level, in) : Optional.empty();
        // Progress made on another recipe does not carry over to this one.
        if (holder.isPresent() && !progressBelongsTo(holder.get().id().identifier(), progress)) progress = 0;
        // The start event is consulted only while progress is 0, so it can only stop a craft from
        // beginning. fits is checked every tick, so a full output halts the recipe before anything
        // is consumed.
        if (holder.isPresent() && fits(holder.get().value())
                && (progress > 0 || !TechyEvents.recipeStartCancelled(
                level, worldPosition, holder.get().id().identifier()))) {
            ProcessingRecipe recipe = holder.get().value();
            // Recomputed every tick, so a changed duration setting also applies to a craft already
            // running.
            maxProgress = TechyBalance.machineTicks(null, TechyConfig.duration(recipe.duration()));
            working = true;
            // Pre-increment: with maxProgress 100 the recipe finishes on the 100th working tick,
            // as progress goes from 99 to 100.
            if (++progress >= maxProgress) {
                List<ItemStack> made =
                        finish(level, recipe, in);
                TechyEvents.recipeFinished(
                        level, worldPosition, holder.get().id().identifier(), made);
                progress = 0;
            }
            // About one working tick in eight emits a smoke puff above the controller: 3.6 blocks
            // up for the taller blast furnace, 2.6 for the others.
            if (level.getRandom().nextInt(8) == 0) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        worldPosition.getX() + 0.5, worldPosition.getY()
                                + (kind == PrimitiveFurnaceBlock.Kind.PRIMITIVE_BLAST_FURNACE ? 3.6 : 2.6),
                        worldPosition.getZ() + 0.5, 1, 0.2, 0.1, 0.2, 0.01);
            }
            setChanged();
        } else if (progress != 0) {
            progress = 0;
            setChanged();
        }
        setLit(working);
    }

    /** Last matched recipe, reused while the recipe map stays the same. */
    private @Nullable RecipeHolder<ProcessingRecipe> lastRecipe;
    /**
     * The recipe map lastRecipe was found in; comparing by reference means a replaced map
     * invalidates the cache.
     */
    private @Nullable Object lastRecipeIn;

    private Optional<RecipeHolder<ProcessingRecipe>> findRecipe(ServerLevel level, ProcessingInput in) {
        // Fast path: the cached recipe is reused only while the map object is unchanged and the
        // recipe still matches the current input.
        if (lastRecipe != null && lastRecipeIn == level.recipeAccess().recipeMap()
                && lastRecipe.value().matches(in, level)) {
            return Optional.of(lastRecipe);
        }
        lastRecipeIn = level.recipeAccess().recipeMap();
        // Linear scan of this kind's processing type, where the first match wins and becomes the
        // cache. A miss leaves lastRecipe as it was, so it is tried first again on the next call.
        for (RecipeHolder<ProcessingRecipe> holder
                : level.recipeAccess().recipeMap().byType(ModRecipes.processingType(kind.process))) {
            if (holder.value().matches(in, level)) {
                lastRecipe = holder;
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    /** Output space, including the fluid cap - a blocked output never consumes. */
    private boolean fits(ProcessingRecipe recipe) {
        // Works on copies, so the simulation never touches the real output slots.
        List<ItemStack> probe = new ArrayList<>(List.of(items.get(OUTPUT_A).copy(), items.get(OUTPUT_B).copy()));
        // Each stack from maxOutputs is inserted into the copies in turn; any stack that does not
        // fully fit rejects the recipe.
        for (ItemStack out : unifyOutputs(recipe.maxOutputs())) {
            if (!insert(probe, out.copy())) {
                return false;
            }
        }
        for (ProcessingRecipe.FluidAmount fluid : recipe.fluidOutputs()) {
            // Each fluid output needs the tank empty or holding that fluid, plus enough free
            // space. With 31,500 of 32,000 mB held, a 500 mB output fits and 501 does not.
            if ((creosote.amount() > 0 && creosote.fluid() != fluid.fluid())
                    || creosote.capacity() - creosote.amount() < fluid.amount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places stack into slots in order, mutating both. An empty slot takes the whole remainder as
     * a copy; a slot with the same item and components is topped up to its max stack size. E.g. a
     * slot of 60 with max 64 and a stack of 10 takes 4, and the other 6 move on to the next slot.
     * Returns true only if nothing is left over.
     */
    private static boolean insert(List<ItemStack> slots, ItemStack stack) {
        for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
            ItemStack slot = slots.get(i);
            if (slot.isEmpty()) {
                slots.set(i, stack.copy());
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    private List<ItemStack> finish(ServerLevel level, ProcessingRecipe recipe, ProcessingInput in) {
        // slotsFor maps recipe input i to the input slot it matched, and that slot is shrunk by
        // the ingredient's count. Because in holds the inventory's own stacks, this changes the
        // inventory directly.
        int[] slots = recipe.slotsFor(in);
        for (int i = 0; i < recipe.inputs().size(); i++) {
            in.getItem(slots[i]).shrink(recipe.inputs().get(i).count());
        }
        // Mutable list over the live output stacks. insert may replace an empty entry with a new
        // stack, so both entries are written back into items afterwards.
        List<ItemStack> outputs = new ArrayList<>(List.of(items.get(OUTPUT_A), items.get(OUTPUT_B)));
        ArrayList<ItemStack> made = new ArrayList<>();
        for (ProcessingRecipe.ChanceOutput out : recipe.outputs()) {
            // A chance of 1 or more always produces. Otherwise, e.g., 0.25 produces only when the
            // roll falls below it, about one run in four.
            if (out.chance() >= 1f || level.getRandom().nextFloat() < out.chance()) {
                ItemStack stack = unifyOutput(out.result().create());
                // Copied before insert, because insert drains the stack to zero as it places it;
                // the copies are passed to the finished event.
                made.add(stack.copy());
                insert(outputs, stack);
            }
        }
        noteOutputs(recipe.maxOutputs());
        items.set(OUTPUT_A, outputs.get(0));
        items.set(OUTPUT_B, outputs.get(1));
        for (ProcessingRecipe.FluidAmount fluid : recipe.fluidOutputs()) {
            // serverTick only reaches finish after fits passed on the same tick, so type and free
            // space were already checked for these amounts.
            creosote.fill(fluid.fluid(), fluid.amount());
        }
        return made;
    }

    /** Drains 1000 mB of creosote into a creosote bucket, or returns an empty stack. */
    public ItemStack takeCreosoteBucket() {
        // Needs a full 1000 mB of creosote itself; otherwise the tank is left untouched and
        // ItemStack.EMPTY is returned.
        if (creosote.amount() >= 1000
                && creosote.fluid() == ModFluids.get(
                FluidKind.CREOSOTE)) {
            creosote.drain(1000);
            return new ItemStack(ModItems.CREOSOTE_BUCKET.get());
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean runsRecipeType(RecipeType<?> type) {
        return type == ModRecipes.processingType(kind.process);
    }

    @Override
    public int pollutionPerSecond() {
        // Coke ovens pollute 20 per second; the furnace and blast furnace pollute 60.
        return kind == PrimitiveFurnaceBlock.Kind.COKE_OVEN ? 20 : 60;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.FURNACE_FIRE_CRACKLE;
    }

    @Override
    protected int[] outputSlots() {
        return OUTPUTS;
    }

    @Override
    public @Nullable Component status() {
        return null;
    }

    @Override
    public void addInfo(List<Component> lines) {
        if (!structure.isFormed()) {
            lines.add(Component.translatable("message.belvatix.multiblock_incomplete"));
        }
        Component starved = Combustion.reason(breath);
        if (starved != null) {
            lines.add(starved);
        }
        lines.add(InfoProvider.progress(progress, maxProgress));
        if (kind == PrimitiveFurnaceBlock.Kind.COKE_OVEN) {
            lines.add(InfoProvider.fluid(creosote));
        }
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Automation inserts from every side but the bottom and extracts only from the bottom.
        return side == Direction.DOWN ? OUTPUTS : INPUTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot B accepts items only on the blast furnace; output slots never accept placement, so
        // only finished recipes fill them.
        if (slot == INPUT_A || (slot == INPUT_B && kind == PrimitiveFurnaceBlock.Kind.PRIMITIVE_BLAST_FURNACE)) {
            return usedIn(slot, stack);
        }
        return false;
    }

    /**
     * The input slots only take items a registered recipe consumes - on the
     * blast furnace, slots A/B map to the recipe's two inputs.
     */
    private boolean usedIn(int slot, ItemStack stack) {
        if (!(level instanceof ServerLevel server)) {
            return true; // without a server level the recipes are not checked
        }
        for (RecipeHolder<ProcessingRecipe> holder
                : server.recipeAccess().recipeMap().byType(ModRecipes.processingType(kind.process))) {
            List<SizedIngredient> ins = holder.value().inputs();
            // Two-input blast furnace recipes are position-sensitive: slot A must match the first
            // ingredient and slot B the second. Other recipes accept the item if any ingredient
            // matches.
            if (kind == PrimitiveFurnaceBlock.Kind.PRIMITIVE_BLAST_FURNACE && ins.size() == 2) {
                if (ins.get(slot == INPUT_A ? 0 : 1).ingredient().test(stack)) {
                    return true;
                }
            } else if (ins.stream().anyMatch(in -> in.ingredient().test(stack))) {
                return true;
            }
        }
        // No recipe of this kind uses the item.
        return false;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Insertion through a face follows the same rule as direct placement, whatever the side.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the two output slots can be extracted through a face.
        return slot == OUTPUT_A || slot == OUTPUT_B;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inv) {
        return new PrimitiveFurnaceMenu(containerId, inv, this, data);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys load as 0, giving an idle furnace.
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("max_progress", 0);
        // A missing creosote entry yields an empty child to deserialize from.
        creosote.deserialize(input.childOrEmpty("creosote"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
        output.putInt("max_progress", maxProgress);
        creosote.serialize(output.child("creosote"));
    }
}
