package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.HandStationBlock;
import com.belvatix.compat.OutputUnifier;
import com.belvatix.compat.TechyEvents;
import com.belvatix.fluid.FluidTank;
import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.machine.HandStation;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A simple crafting station: a few input slots, one fluid tank and one process. Each work step
 * advances the matched recipe; when the step total is reached the outputs drop above the block.
 * Recipes are found by scanning the processing map for this station's process, limited to its
 * {@link HandStation#maxEuPerTick rating}, no heat ({@link ProcessingRecipe#heat()} &lt;= 0), and
 * no cleanroom or sterile requirement. A recipe with a single catalyst can be satisfied by a ghost
 * programmed circuit at {@link HandStation#circuitFor this station's config}.
 */
public class HandStationBlockEntity extends BlockEntity implements InfoProvider, RotationNode {

    private final HandStation station;
    private final NonNullList<ItemStack> items;
    /**
     * Holds up to 4000 mB of any fluid. Each tank change calls setChanged, which invalidates the
     * cached recipe match.
     */
    private final FluidTank tank = new FluidTank(4000, fluid -> true, true, true, this::setChanged);
    private int progress;
    /** RP banked across {@link #receive} calls; 32 per work step. */
    private int turned;
    /**
     * The id of the recipe being finished. It is set just before finish and handed to the finish
     * event.
     */
    private @Nullable Identifier finishing;
    /**
     * Bumped on every setChanged; the recipe cache is valid only while its stored version equals
     * this one.
     */
    private int contentsVersion;

    public HandStationBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.HAND_STATION_ENTITY.get(), pos, state);
        this.station = ((HandStationBlock) state.getBlock()).station;
        this.items = NonNullList.withSize(station.slots(), ItemStack.EMPTY);
    }

    public HandStation station() {
        return station;
    }

    public int progress() {
        return progress;
    }

    public FluidTank tank() {
        return tank;
    }

    public List<ItemStack> items() {
        return items;
    }

    // --- inventory -----------------------------------------------------------------------

    /**
     * Fills the slots — merging into matching stacks first, then into empty ones — and
     * consumes what it takes; the remainder stays in hand. Returns true when everything went
     * in.
     */
    public boolean insert(ItemStack stack) {
        // The match before inserting, so progress is kept when the same recipe still applies. Off
        // the server this is null and progress always resets.
        RecipeHolder<ProcessingRecipe> before =
                level instanceof ServerLevel server ? recipe(server) : null;
        // Pass 0 tops up matching stacks, pass 1 fills empty slots. Both stop as soon as the hand
        // is empty.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 && !slot.isEmpty()
                        && ItemStack.isSameItemSameComponents(slot, stack)) {
                    // Moves only what fits: a slot at 60 of 64 takes 4 from a hand of 10, leaving
                    // 6.
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    // Splitting the full count moves the whole remainder into this slot and
                    // empties the hand.
                    items.set(i, stack.split(stack.getCount()));
                }
            }
        }
        // Bumps the contents version so the recipe read below rescans.
        setChanged();
        // If the matched recipe changed, discard the old recipe's steps.
        if (before == null || !(level instanceof ServerLevel server) || recipe(server) != before) {
            progress = 0;
        }
        return stack.isEmpty();
    }

    /** Returns every held item to the player, then forgets any progress in them. */
    public void takeBack(Player player) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            // Whatever the player's inventory will not take is dropped at the player's position.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                Containers.dropItemStack(player.level(), player.getX(), player.getY(),
                        player.getZ(), stack);
            }
            // The slot is cleared whether the stack went to the inventory or was dropped.
            items.set(i, ItemStack.EMPTY);
        }
        progress = 0;
        setChanged();
    }

    /** One work step from one click; reports the progress toward the step total. */
    public Component work(ServerLevel level) {
        RecipeHolder<ProcessingRecipe> recipe = recipe(level);
        if (recipe == null) {
            return Component.translatable("message.belvatix.hand_station_nothing");
        }
        advance(level, recipe);
        // Shows steps done against the step total; right after a finish the count reads 0.
        return Component.translatable("message.belvatix.hand_station_progress",
                progress, station.work(TechyConfig.duration(recipe.value().duration())));
    }

    // --- spin --------------------------------------------------------------------------

    /** Rotary stations ask for 8 rp while a recipe matches. */
    @Override
    public int wants() {
        return station.rotary()
                && level instanceof ServerLevel server && recipe(server) != null
                ? 8 : 0;
    }

    @Override
    public void receive(int rp) {
        // Rotation is only banked and spent on the server.
        if (!(level instanceof ServerLevel server)) return;
        turned += rp;
        // Every 32 banked rp buys one step: 80 rp gives 2 steps and leaves 16 banked.
        while (turned >= 32) {
            turned -= 32;
            // Looked up again for each step, because a finish consumes inputs and can change or
            // end the match.
            RecipeHolder<ProcessingRecipe> recipe = recipe(server);
            // Recipe gone — discard banked rotation.
            if (recipe == null) {
                turned = 0;
                return;
            }
            advance(server, recipe);
        }
    }

    /**
     * Stations not worked by hand run on their own: once a second they take up to 20 steps on
     * the current recipe, stopping early if the recipe changes or a start is cancelled. With no
     * recipe, progress is reset.
     */
    public void serverTick(ServerLevel level) {
        if (station.rotary()) RotationNet.get(level).tick(level, worldPosition);
        // Hand-worked stations never advance here. Other stations act only on ticks divisible by
        // 20.
        if (station.byHand || level.getGameTime() % 20 != 0) return;
        RecipeHolder<ProcessingRecipe> recipe = recipe(level);
        if (recipe == null) {
            if (progress != 0) {
                progress = 0;
                setChanged();
            }
            return;
        }
        // At most 20 steps. Each step calls setChanged, so the lookup reruns and the loop stops
        // once the match differs.
        for (int i = 0; i < 20 && recipe(level) == recipe; i++) {
            if (!advance(level, recipe)) break;
        }
    }

    /** One step of work on the found recipe; false when the start was cancelled. */
    private boolean advance(ServerLevel level, RecipeHolder<ProcessingRecipe> holder) {
        ProcessingRecipe recipe = holder.value();
        // A fresh run may be cancelled by event listeners before any step is taken.
        if (progress == 0 && TechyEvents.recipeStartCancelled(level, worldPosition, holder.id().identifier())) return false;
        // The step total is the station's work count for the configured duration of the recipe.
        int needed = station.work(TechyConfig.duration(recipe.duration()));
        // Progress resets before finish runs, so the next step starts a fresh run.
        if (++progress >= needed) {
            progress = 0;
            finishing = holder.id().identifier();
            finish(level, holder);
        } else if (station.byHand) {
            // Hand stations show a puff on each unfinished step.
            level.sendParticles(ParticleTypes.POOF,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.05,
                    worldPosition.getZ() + 0.5, 2, 0.2, 0.02, 0.2, 0.01);
        }
        // Always marks a change, which also drops the cached match.
        setChanged();
        return true;
    }

    // --- recipe lookup ---------------------------------------------------------------------

    private int recipeVersion = -1;
    /**
     * The recipe map instance the cache was built from, compared by identity.
     */
    private @Nullable Object recipeIn;
    private @Nullable RecipeHolder<ProcessingRecipe> cachedRecipe;
    /**
     * The ghost circuit stack, reused until a recipe needs a different config.
     */
    private @Nullable ItemStack ghost;

    /** Any grab or tank change invalidates the match — finds rebuild lazily on the next read. */
    @Override
    public void setChanged() {
        contentsVersion++;
        super.setChanged();
    }

    /** The matching recipe for the current contents, cached. */
    public @Nullable RecipeHolder<ProcessingRecipe> recipe(ServerLevel level) {
        // Cache keyed by both the contents version (items and tank) and the recipe map
        // instance, so a reload that swaps the map also forces a new lookup.
        var recipes = level.recipeAccess().recipeMap();
        // Both checks are by value and identity; any contents change or a new map instance forces
        // findRecipe.
        if (recipeVersion != contentsVersion || recipeIn != recipes) {
            cachedRecipe = findRecipe(level);
            recipeVersion = contentsVersion;
            recipeIn = recipes;
        }
        return cachedRecipe;
    }

    private @Nullable RecipeHolder<ProcessingRecipe> findRecipe(ServerLevel level) {
        ProcessingInput input = input();
        // Empty slots and an empty tank skip the scan entirely.
        if (input.isEmpty()) return null;
        // The recipe with the most inputs that fits wins; ties fall to the lower id.
        RecipeHolder<ProcessingRecipe> best = null;
        for (RecipeHolder<ProcessingRecipe> holder :
                level.recipeAccess().recipeMap().byType(ModRecipes.processingType(station.process))) {
            ProcessingRecipe r = holder.value();
            // Recipes above the station rating, or needing heat, a cleanroom or sterile
            // conditions, never match here.
            if (r.euPerTick() > station.maxEuPerTick
                    || r.heat() > 0 || r.cleanroom() || r.sterile()) continue;
            ProcessingInput in = inputFor(holder, input);
            // A match must also leave tank room for its fluid outputs.
            if (in != null && r.matches(in, level) && fluidOutputsFit(r)) {
                // Size counts item and fluid inputs: a 2-item, 1-fluid recipe (3) beats a 2-item
                // recipe (2).
                int size = r.inputs().size() + r.fluidInputs().size();
                int bestSize = best == null ? -1
                        : best.value().inputs().size() + best.value().fluidInputs().size();
                if (size > bestSize || (size == bestSize
                        && holder.id().identifier().compareTo(best.id().identifier()) < 0)) {
                    best = holder;
                }
            }
        }
        return best;
    }

    /** The input as this recipe sees it: a single-catalyst recipe may take a ghost circuit. */
    private @Nullable ProcessingInput inputFor(RecipeHolder<ProcessingRecipe> holder,
                                               ProcessingInput input) {
        ProcessingRecipe recipe = holder.value();
        if (recipe.catalysts().isEmpty()) {
            // Without catalysts, only recipes with at most two item inputs can match.
            return recipe.inputs().size() <= 2 ? input : null;
        }
        int circuit = station.circuitFor(
                holder.id().identifier().getNamespace(), holder.id().identifier().getPath());
        // Config 0 means no circuit for this recipe. Recipes with more than one catalyst never
        // match.
        if (circuit == 0 || recipe.catalysts().size() != 1) return null;
        if (ghost == null || ProgrammedCircuitItem.config(ghost) != circuit) {
            ghost = ProgrammedCircuitItem.ghost(circuit);
        }
        // Built as a new list so the ghost is not added to the station's slots.
        List<ItemStack> items = new java.util.ArrayList<>(input.items());
        items.add(ghost); // the appended slot the catalyst matches
        return new ProcessingInput(items, input.fluids(), input.items().size());
    }

    private ProcessingInput input() {
        // An empty tank contributes no fluid entry at all.
        List<ProcessingRecipe.FluidAmount> fluids = tank.amount() > 0
                ? List.of(new ProcessingRecipe.FluidAmount(tank.fluid(), tank.amount()))
                : List.of();
        return new ProcessingInput(items, fluids);
    }

    /** Whether every fluid output fits in the tank once the recipe's fluid inputs are drained. */
    private boolean fluidOutputsFit(ProcessingRecipe recipe) {
        for (ProcessingRecipe.FluidAmount out : recipe.fluidOutputs()) {
            // Only fluid inputs of the tank's current fluid reduce what remains in it.
            boolean usesTank = recipe.fluidInputs().stream()
                    .anyMatch(in -> in.fluid().isSame(tank.fluid()));
            // Example: 1000 mB in the tank, with a 1000 mB input of that fluid, leaves 0. A 2500
            // mB output of another fluid then fits in 4000.
            int left = usesTank ? tank.amount()
                    - recipe.fluidInputs().stream().filter(in -> in.fluid().isSame(tank.fluid()))
                    .mapToInt(ProcessingRecipe.FluidAmount::amount).sum() : tank.amount();
            // Anything left over must be the output's fluid, since the tank holds one fluid.
            if (left > 0 && !tank.fluid().isSame(out.fluid())) return false;
            // Each output is checked on its own against the same leftover amount.
            if (tank.capacity() - left < out.amount()) return false;
        }
        return true;
    }

    private void finish(ServerLevel level, RecipeHolder<ProcessingRecipe> holder) {
        ProcessingRecipe recipe = holder.value();
        // Consume from the slots the recipe matched.
        ProcessingInput input = inputFor(holder, input());
        int[] slots = recipe.slotsFor(input);
        for (int i = 0; i < recipe.inputs().size(); i++) {
            input.getItem(slots[i]).shrink(recipe.inputs().get(i).count());
        }
        // Every fluid input drains from the single tank.
        for (ProcessingRecipe.FluidAmount in : recipe.fluidInputs()) tank.drain(in.amount());
        List<ItemStack> made = new java.util.ArrayList<>();
        for (ProcessingRecipe.ChanceOutput out : recipe.outputs()) {
            // A chance of 1 or more always yields, with no roll.
            if (out.chance() >= 1.0F || level.getRandom().nextFloat() < out.chance()) {
                made.add(OutputUnifier.apply(out.result().create(), null));
            }
        }
        // Listeners receive the made list before any item entity is spawned.
        TechyEvents.recipeFinished(level, worldPosition, finishing, made);
        for (ItemStack stack : made) {
            ItemEntity drop = new ItemEntity(level, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.1, worldPosition.getZ() + 0.5, stack);
            // A small upward pop so drops clear the block top.
            drop.setDeltaMovement(0, 0.15, 0);
            level.addFreshEntity(drop);
        }
        // Fluid outputs are filled after inputs are drained, the same order fluidOutputsFit
        // assumed.
        for (ProcessingRecipe.FluidAmount out : recipe.fluidOutputs()) tank.fill(out.fluid(), out.amount());
        level.playSound(null, worldPosition, station.byHand
                ? SoundEvents.GRINDSTONE_USE : SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.6F, 1.2F);
    }

    // --- display & persistence -------------------------------------------------------

    @Override
    public void addInfo(List<Component> lines) {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) lines.add(Component.literal(stack.getCount() + " x ")
                    .append(stack.getHoverName()));
        }
        if (tank.amount() > 0) lines.add(InfoProvider.fluid(tank));
        if (progress > 0) {
            lines.add(Component.translatable("message.belvatix.hand_station_working", progress));
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Only the slot items drop; the tank contents go with the block.
        if (level != null) Containers.dropContents(level, pos, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < items.size(); i++) {
            // Slot count comes from the station. A missing key loads as an empty slot.
            items.set(i, input.read("item" + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        }
        tank.deserialize(input.childOrEmpty("tank"));
        // Only progress is restored; banked rotation starts from zero after a load.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int i = 0; i < items.size(); i++) {
            // Empty slots are not written; load reads an absent key as empty.
            if (!items.get(i).isEmpty()) {
                output.store("item" + i, ItemStack.OPTIONAL_CODEC, items.get(i));
            }
        }
        tank.serialize(output.child("tank"));
        output.putInt("progress", progress);
    }
}
