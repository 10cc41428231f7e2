package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The millstone — a rotational demand node on the kinetic network. It grinds
 * macerating recipes using the rotation power delivered to it.
 */
public class MillstoneBlockEntity extends MachineBlockEntity implements RotationNode {

    /**
     * Slot indices for the three slots passed to the constructor.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    public static final int BYPRODUCT = 2;

    /** Input is fed from any side but below; outputs are taken from below. */
    private static final int[] SLOTS_IN = { INPUT };
    private static final int[] SLOTS_OUT = { OUTPUT, BYPRODUCT };

    /**
     * A cached check, which keeps the last matching recipe so repeated lookups of the same item
     * stay cheap.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, MachineRecipe> recipes =
            RecipeManager.createCheck(ModRecipes.type(ProcessKind.MACERATING));

    /** Rotation power accumulated toward the current grind. */
    private int ground;
    /**
     * The rp value from the last receive call; together with receivedAt, it decides the lit state.
     */
    private int received;
    /** The game time of the last {@link #receive} call. */
    private long receivedAt = -1L;
    /**
     * A one-item copy of the input the cached job was resolved for; it is null until the first
     * resolve and after a load.
     */
    private @Nullable ItemStack jobFor;

    private record Job(int inputCount, ItemStack result, int rpNeeded,
                       ItemStack byproduct, float chance) {}


    public MillstoneBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.MILLSTONE_ENTITY.get(), pos, state, 3);
    }

    /**
     * The resolved grind for the loaded item, cached until the item or the
     * recipe map changes, since {@link RotationNode#wants()} asks for it often.
     */
    private Optional<Job> cachedJob = Optional.empty();
    /** The recipe map the job was last resolved against. */
    private @Nullable Object jobIn;

    private Optional<Job> job(ServerLevel level) {
        ItemStack input = items.get(INPUT);
        if (input.isEmpty()) return Optional.empty();
        // Stack size is not compared because jobFor has count 1, so only a change of item or
        // components re-resolves. The recipe map is compared by identity, so a new map instance
        // forces a fresh lookup.
        if (jobFor == null || !ItemStack.isSameItemSameComponents(jobFor, input)
                || jobIn != level.recipeAccess().recipeMap()) {
            jobIn = level.recipeAccess().recipeMap();
            SingleRecipeInput recipeInput = new SingleRecipeInput(input);
            cachedJob = recipes.getRecipeFor(recipeInput, level)
                    .map(this::noteRecipe)
                    .map(holder -> new Job(holder.value().input().count(),
                            unifyOutput(holder.value().assemble(recipeInput)),
                            TechyConfig.duration(holder.value().duration()) * 4,
                            holder.value().byproduct()
                                    .map(b -> unifyOutput(b.result().create()))
                                    .orElse(ItemStack.EMPTY),
                            holder.value().byproduct().map(b -> b.chance()).orElse(0f)));
            jobFor = input.copyWithCount(1);
        }
        // The whole grind has to be able to land, or it does not start.
        return cachedJob.filter(j -> input.getCount() >= j.inputCount()
                && fits(OUTPUT, j.result()) && fits(BYPRODUCT, j.byproduct()));
    }

    /** Whether a macerating recipe accepts this stack. */
    public boolean grinds(ServerLevel level, ItemStack stack) {
        return recipes.getRecipeFor(new SingleRecipeInput(stack), level).isPresent();
    }

    /** Moves as much of the stack into the input slot as fits. True if anything moved. */
    public boolean insert(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty() || !grinds(level, stack)) return false;
        ItemStack slot = items.get(INPUT);
        if (!slot.isEmpty() && !ItemStack.isSameItemSameComponents(slot, stack)) return false;
        // A slot holding 60 of a 64-stack item takes 4 from a stack of 10; an empty slot takes up
        // to a full stack.
        int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - slot.getCount());
        if (moved <= 0) return false;
        // In both branches the caller's stack shrinks by exactly the amount moved.
        if (slot.isEmpty()) items.set(INPUT, stack.split(moved));
        else { slot.grow(moved); stack.shrink(moved); }
        setChanged();
        return true;
    }

    /** Empties the outputs into the player's inventory, dropping what does not fit. */
    public void takeOutputs(net.minecraft.world.entity.player.Player player) {
        for (int slot : SLOTS_OUT) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            // Whatever the inventory could not take is dropped at the millstone's position.
            if (!player.getInventory().add(stack) && level != null) {
                net.minecraft.world.level.block.Block.popResource(level, worldPosition, stack);
            }
            items.set(slot, ItemStack.EMPTY);
        }
        setChanged();
    }

    /* -- the shaft ----------------------------------------------------------- */

    public int ground() {
        return ground;
    }

    @Override
    public int wants() {
        // Demands 4 rp only while a grind can run, and nothing off the server.
        return level instanceof ServerLevel server && job(server).isPresent() ? 4 : 0;
    }

    @Override
    public void receive(int rp) {
        // Recorded before any early return, so serverTick's lit check sees every delivery,
        // including zero.
        received = rp;
        receivedAt = level == null ? -1L : level.getGameTime();
        if (!(level instanceof ServerLevel server) || rp <= 0) return;
        Optional<Job> current = job(server);
        if (current.isEmpty()) {
            return;
        }
        Job job = current.get();
        // A grind begun on another recipe starts over.
        if (!progressBelongsTo(jobRecipe(), ground)) ground = 0;

        // Listeners may only cancel a grind at its start, before any progress.
        if (ground == 0 && com.belvatix.compat.TechyEvents.recipeStartCancelled(
                server, worldPosition, jobRecipe())) {
            return;
        }
        // Excess over rpNeeded is not carried over: 398 + 4 against 400 finishes the grind and
        // resets ground to 0.
        ground += rp;
        if (ground < job.rpNeeded()) {
            return;
        }

        ground = 0;
        // job() has already checked the input count and room in both outputs, so these steps
        // cannot overfill a slot.
        items.get(INPUT).shrink(job.inputCount());
        add(OUTPUT, job.result());
        // One byproduct roll per grind, from the world's RNG.
        boolean byproduct = !job.byproduct().isEmpty()
                && server.getRandom().nextFloat() < job.chance();
        if (byproduct) add(BYPRODUCT, job.byproduct());
        noteOutputs(java.util.List.of(job.result(), job.byproduct()));
        com.belvatix.compat.TechyEvents.recipeFinished(
                server, worldPosition, jobRecipe(),
                byproduct ? java.util.List.of(job.result(), job.byproduct())
                        : java.util.List.of(job.result()));
        setChanged();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // The network is ticked from each node with that node's position.
        RotationNet.get(level).tick(level, worldPosition);

        // Progress is dropped once the grind can no longer run.
        if (ground > 0 && job(level).isEmpty()) {
            // Progress is reset when the input is removed or an output fills up, instead of being
            // resumed later.
            ground = 0;
            setChanged();
        }
        // Lit only when power arrived this tick.
        setLit(receivedAt == level.getGameTime() && received > 0);
    }

    /* -- slots --------------------------------------------------------------- */

    private boolean fits(int slot, ItemStack stack) {
        ItemStack held = items.get(slot);
        // && binds tighter than ||, so an empty result or an empty slot always fits. Otherwise the
        // items must match and the total must stay within the stack limit.
        return stack.isEmpty() || held.isEmpty() || ItemStack.isSameItemSameComponents(held, stack)
                && held.getCount() + stack.getCount() <= held.getMaxStackSize();
    }

    private void add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemStack held = items.get(slot);
        // Copied so the cached job's stacks never sit in a slot where grow and shrink would change
        // them.
        if (held.isEmpty()) items.set(slot, stack.copy());
        else held.grow(stack.getCount());
    }

    /* -- info ---------------------------------------------------------------- */

    @Override
    public void addInfo(List<Component> lines) {
        if (!(level instanceof ServerLevel server)) return;
        Optional<Job> current = job(server);
        if (current.isPresent()) {
            lines.add(InfoProvider.progress(ground, current.get().rpNeeded()));
        }
        RotationNet.Status status = RotationNet.get(server).status(server, worldPosition);
        lines.add(Component.translatable("message.belvatix.rotation_status",
                status.delivered(), status.supply(), status.demand()));
    }

    /* -- inventory ----------------------------------------------------------- */

    @Override
    public boolean automationAccepts(int slot, ItemStack stack) {
        // Only the input slot, and only grindable items when the level can check.
        return slot == INPUT
                && (!(level instanceof ServerLevel server) || grinds(server, stack));
    }

    @Override
    public int[] automationOutputSlots() {
        return SLOTS_OUT;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes both outputs; every other face exposes only the input.
        return side == Direction.DOWN ? SLOTS_OUT : SLOTS_IN;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot == INPUT && side != Direction.DOWN
                && (!(level instanceof ServerLevel server) || grinds(server, stack));
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Any face may take from a slot it offers; getSlotsForFace limits which slots each face
        // offers.
        return slot != INPUT;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    /** No menu. */
    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    /* -- persistence --------------------------------------------------------- */

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only progress is persisted; the job cache rebuilds on the next job() call because jobFor
        // starts null.
        ground = input.getIntOr("ground", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("ground", ground);
    }
}
