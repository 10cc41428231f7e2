package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.compute.ComputeConsumer;
import com.belvatix.compute.ComputeNet;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.research.Research;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.jspecify.annotations.Nullable;

/**
 * The Research Station: a multiblock that turns a sample plus a research card into a card that
 * holds the sample's research.
 *
 * <p>It is a {@link MultiblockControllerEntity} and a {@link ComputeConsumer}: each tick it asks
 * its optical port for compute units, and every unit granted becomes one unit of progress (slowed
 * by poor maintenance). A recipe needs {@code heat} units per tick and {@code heat * duration}
 * units in total. The station keeps its own energy buffer, filled from the structure's energy
 * hatches, and a {@link MaintenanceTracker}.
 */
public class ResearchStationBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity, ComputeConsumer {

    /**
     * Slot indices; the constructor's slot count of 3 must cover all three.
     */
    public static final int SAMPLE = 0;
    public static final int CARD = 1;
    public static final int OUTPUT = 2;

    /** Most compute requested per tick, as a multiple of what the recipe needs per tick. */
    public static final int MAX_SPEED = 4;

    /** The multiblock shape this controller checks. */
    private final MultiblockController structure =
            new MultiblockController(MachineMultiblocks.RESEARCH_STATION_PATTERN.get());

    /** Optical ports of the formed structure, bound every tick (see {@link OpticalPortBinder}). */
    private final OpticalPortBinder ports = new OpticalPortBinder();

    /** Tracks worked time and whether the structure is maintained well enough to work. */
    private final MaintenanceTracker maintenance = new MaintenanceTracker();

    /** EU in the station's own buffer. */
    private int energy;
    /** Compute units converted into progress so far. */
    private long progress;
    /** The research currently being worked on. Changing it starts the progress over. */
    private @Nullable String researching;
    /** CU actually granted last tick — what the status line reports. */
    private int cuLastTick;

    /** What the machine is waiting on, explained in the status line. Null while it is simply
     *  working or idle. */
    private @Nullable Component problem;

    public ResearchStationBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.RESEARCH_STATION.get(), pos, state, 3);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level == null) return;
        structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public MaintenanceTracker maintenance() {
        return maintenance;
    }

    public long progress() {
        return progress;
    }

    public int cuLastTick() {
        return cuLastTick;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshot of this tick's starting state, compared at the end to tell whether anything
        // changed.
        int energyBefore = energy;
        long progressBefore = progress;
        @Nullable String researchingBefore = researching;
        // Reset every tick so the status line only reports what happened on this tick.
        cuLastTick = 0;
        problem = null;

        Direction facing = getBlockState().getValue(MachineBlock.FACING);

        // An unformed station does nothing this tick.
        if (!structure.tick(level, worldPosition, facing)) {
            setLit(false);
            return;
        }
        // Find the optical ports now the structure is known to be formed.
        ports.bind(level, structure, worldPosition, facing);

        @Nullable RecipeHolder<ProcessingRecipe> holder = recipe(level);
        @Nullable String research = holder == null ? null : researchOf(holder.value());

        // A different research than the one we were counting for restarts the count.
        if (research == null || !Objects.equals(research, researching)) {
            progress = 0;
        }
        researching = research;

        boolean working = false;
        if (holder != null && research != null && canTake(research)) {
            ProcessingRecipe recipe = holder.value();
            // Compute units needed per tick, at least one.
            int heat = Math.max(1, recipe.heat());
            // Worked in long so heat times duration cannot overflow int; e.g. heat 30 and duration
            // 200 need 6000 units.
            long needed = (long) heat * recipe.duration();

            // Top up the buffer from the energy hatches, up to 64 ticks of the recipe's draw.
            int capacity = (int) Math.min(Integer.MAX_VALUE, Math.max(1, recipe.euPerTick()) * 64L);
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                // Hatches after the first one that fills the buffer are left untouched.
                if (energy >= capacity) break;
                energy += hatch.drain(capacity - energy);
            }

            // Power is checked before compute is requested, so an unpowered station takes nothing
            // from the compute net.
            if (energy < recipe.euPerTick()) {
                problem = Component.translatable("message.belvatix.helper_no_power");
            } else if (maintenance.allowsWork(level, structure)) {
                @Nullable BlockPos port = opticalPort(level, facing);
                // Ask for at least the recipe's need, up to MAX_SPEED times it.
                int granted = port == null ? 0
                        : ComputeNet.get(level).request(level, port, heat, heat * MAX_SPEED);
                cuLastTick = granted;

                // Fewer CU than one tick's need makes no progress and spends no energy.
                if (granted < heat) {
                    problem = Component.translatable("message.belvatix.research_needs_compute", heat);
                } else if (progress == 0 && TechyEvents.recipeStartCancelled(
                        level, worldPosition, holder.id().identifier())) {
                    // An addon vetoed starting this recipe; it is asked again next tick.
                } else {
                    // Energy is spent only on ticks that add progress.
                    energy -= recipe.euPerTick();
                    // Poor maintenance slows progress down.
                    double factor = maintenance.durationFactor(level, structure);
                    // Factor 1.0 adds the grant unchanged. Otherwise the grant is divided and
                    // truncated but never below 1, e.g. 120 CU at factor 1.5 gives 80.
                    progress += factor == 1.0 ? granted
                            : Math.max(1, (int) (granted / factor));
                    working = true;
                    maintenance.worked(level, structure, 1);

                    // Progress may overshoot the need; finish resets it to 0, so the excess is
                    // lost.
                    if (progress >= needed) {
                        finish(research);
                        // Read after finish, so the reported output is the newly written card.
                        TechyEvents.recipeFinished(level, worldPosition, holder.id().identifier(), List.of(items.get(OUTPUT)));
                    }
                }
            }
        }

        // Push changed maintenance state to the client.
        if (maintenance.sync(level, structure)) {
            // Flag 2 sends the block update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        setLit(working);
        changedWhile(working || energy != energyBefore || progress != progressBefore
                || !Objects.equals(researching, researchingBefore));
    }

    /**
     * The researching recipe whose second input matches the sample, or null when there is no
     * sample or no research card.
     */
    private @Nullable RecipeHolder<ProcessingRecipe> recipe(ServerLevel level) {
        ItemStack sample = items.get(SAMPLE);
        ItemStack card = items.get(CARD);
        // Both a sample and a research card must be present before any recipe is looked up.
        if (sample.isEmpty() || !Research.isCard(card)) return null;

        for (RecipeHolder<ProcessingRecipe> holder :
                level.recipeAccess().recipeMap().byType(ModRecipes.processingType(AdvancedProcess.RESEARCHING))) {
            List<SizedIngredient> inputs = holder.value().inputs();
            // Only the second input is matched against the sample, and the first matching recipe
            // wins. Recipes with fewer than two inputs are skipped.
            if (inputs.size() >= 2 && inputs.get(1).test(sample)) return holder;
        }
        return null;
    }

    /** The research a recipe hands back, read off its first output's research component. */
    private static @Nullable String researchOf(ProcessingRecipe recipe) {
        if (recipe.outputs().isEmpty()) return null;
        // Builds the output stack just to read its research component; the result is null when the
        // component is absent.
        return recipe.outputs().getFirst().result().create().get(ModDataComponents.RESEARCH.get());
    }

    /**
     * Whether the finished research has somewhere to go: the output slot must be empty and the
     * card must not already hold it and must have room. Sets {@link #problem} when not.
     */
    private boolean canTake(String research) {
        ItemStack card = items.get(CARD);
        // Checks run in this order, and only the first failing one sets the problem.
        if (!items.get(OUTPUT).isEmpty()) {
            problem = Component.translatable("message.belvatix.helper_full");
            return false;
        }
        if (Research.holds(card, research)) {
            problem = Component.translatable("message.belvatix.research_already_on_card");
            return false;
        }
        if (!Research.hasRoom(card)) {
            problem = Component.translatable("message.belvatix.research_card_full", Research.capacity(card));
            return false;
        }
        return true;
    }

    /** Puts the written card into the output, takes one card off the input and resets progress. */
    private void finish(String research) {
        ItemStack card = items.get(CARD);
        // The written card is built from the input card before one is taken off. With a single
        // card, shrinking first would leave an empty stack to write from.
        items.set(OUTPUT, Research.with(card, research));
        card.shrink(1);
        progress = 0;
    }

    /** The optical port to request compute from: the first bound one. */
    private @Nullable BlockPos opticalPort(ServerLevel level, Direction facing) {
        // Null when no port is bound, which the tick treats as no compute granted.
        return ports.first();
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    /**
     * What is holding the station back, if anything. The structure state is reported before
     * anything else.
     */
    @Override
    public @Nullable Component status() {
        // An unformed structure hides any older problem, because serverTick returns before
        // recomputing it.
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        if (problem != null) return problem;
        if (researching == null) return Component.translatable("message.belvatix.research_idle");
        return Component.translatable("message.belvatix.research_running", cuLastTick);
    }

    /**
     * Adds the status line, the research progress while a recipe is running, and the maintenance
     * line when there is one.
     */
    @Override
    public void addInfo(java.util.List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
        // Only on the server. The recipe is looked up again, so the shown total follows the
        // current sample.
        if (researching != null && level instanceof ServerLevel server
                && recipe(server) instanceof RecipeHolder<ProcessingRecipe> holder) {
            // Must match the total computed in serverTick, including the minimum of 1 for heat.
            long needed = (long) Math.max(1, holder.value().heat()) * holder.value().duration();
            lines.add(Component.translatable("message.belvatix.research_progress",
                    progress, needed, holder.value().heat()));
        }

        if (level != null && maintenance.statusLine(level, structure) instanceof Component line) {
            lines.add(line);
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            // Any item may go in the sample slot, only research cards in the card slot, and
            // nothing in the output.
            case SAMPLE -> true;
            case CARD -> Research.isCard(stack);
            default -> false;
        };
    }

    @Override
    public boolean automationAccepts(int slot, ItemStack stack) {
        // Automation only fills empty slots, so it inserts one stack per slot and never tops one
        // up.
        return canPlaceItem(slot, stack) && items.get(slot).isEmpty();
    }

    @Override
    public int[] automationOutputSlots() {
        return new int[]{ OUTPUT };
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return new int[]{ SAMPLE, CARD, OUTPUT };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack) && items.get(slot).isEmpty();
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the written card can be pulled out from any side.
        return slot == OUTPUT;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
        progress = input.getLongOr("progress", 0L);
        // A missing key loads as null, matching save, which writes the key only when non-null.
        researching = input.getString("researching").orElse(null);
        maintenance.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putLong("progress", progress);
        if (researching != null) output.putString("researching", researching);
        maintenance.save(output);
    }
}
