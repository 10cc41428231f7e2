package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingInput;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;
import com.belvatix.tool.ToolTags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A multiblock machine whose behaviour is set by its {@link IndustrialKind}.
 */
public class IndustrialMultiblockBlockEntity extends MultiblockProcessingBlockEntity {

    private final IndustrialKind kind;
    /** The last matched recipe, reused while the inputs keep matching it. */
    private @Nullable RecipeHolder<ProcessingRecipe> last;
    /** Adapted copies of recipes, keyed by the original recipe's id. */
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<ProcessingRecipe>> adapted = new HashMap<>();

    public IndustrialMultiblockBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.INDUSTRIAL.get(), pos, state);
        // The kind is fixed by the block at construction and never changes afterwards.
        this.kind = MachineMultiblocks.kindOf(state.getBlock());
    }

    /** Steam machines only need to be formed; others also need at least the kind's minimum tier,
     *  and a tree farm needs a saw. */
    @Override
    protected boolean canWork(ServerLevel level) {
        // Steam machines skip the base checks and the tier requirement.
        if (kind.steam()) return isFormed();
        // Tiers are compared by their enum order.
        if (!super.canWork(level) || tier().ordinal() < kind.minTier.ordinal()) return false;
        // A tree farm only works with a damageable saw in its inputs.
        if (kind == IndustrialKind.TREE_FARM && saw() == null) return false;
        return true;
    }

    /** The saw fitted in a tree farm, or null. */
    private @Nullable ItemStack saw() {
        for (ItemStack stack : super.inputStacks()) if (isSaw(stack)) return stack;
        return null;
    }

    private static boolean isSaw(ItemStack stack) {
        return stack.is(ToolTags.SAWS) && stack.isDamageableItem();
    }

    @Override
    protected com.belvatix.multiblock.IdleReason cannotWorkReason(ServerLevel level) {
        // Only a formed tree farm reports the missing saw. Every other case falls back to the base
        // reason.
        if (isFormed() && kind == IndustrialKind.TREE_FARM && saw() == null) {
            return com.belvatix.multiblock.IdleReason.NEEDS_PART;
        }
        return super.cannotWorkReason(level);
    }

    private @Nullable ItemStack grindingHead() {
        for (ItemStack stack : super.inputStacks()) {
            if (com.belvatix.machine.GrindingHeads.isHead(stack)) return stack;
        }
        return null;
    }

    private boolean chemicalPlant() { return kind == IndustrialKind.CHEMICAL_PLANT; }

    /** The catalyst with the highest factor among the inputs, or null. */
    private @Nullable ItemStack catalyst() {
        ItemStack best = null;
        for (ItemStack stack : super.inputStacks()) {
            com.belvatix.machine.PlantCatalyst c = com.belvatix.machine.ChemicalPlant.catalyst(stack);
            // Because the test is strictly greater, the first stack with the highest factor is
            // kept.
            if (c != null && (best == null
                    || c.factor > com.belvatix.machine.ChemicalPlant.catalyst(best).factor)) best = stack;
        }
        return best;
    }

    /** The lowest pipe capacity among the pattern's 'P' positions; re-read at most once every
     *  20 ticks, 0 while unformed. */
    private int pipeCap = -1;
    private long pipesCheckedAt = -1;

    private int pipeCap() {
        if (level == null || !isFormed()) return 0;
        // A fresh reading is taken when none exists yet, when the last one is 20 or more ticks
        // old, or when game time has moved below the last check.
        if (pipeCap < 0 || level.getGameTime() - pipesCheckedAt >= 20
                || level.getGameTime() < pipesCheckedAt) {
            // Unloaded chunks can't be read: keep the last reading (0 before the first).
            if (!structure().allLoaded()) return pipeCap < 0 ? 0 : pipeCap;
            // The minimum starts at the largest int so any pipe lowers it.
            int cap = Integer.MAX_VALUE;
            Direction facing = getBlockState().getValue(MachineBlock.FACING);
            for (BlockPos p : structure().pattern().positionsOf(worldPosition, facing,
                    structure().orientation(), 'P')) {
                int c = com.belvatix.machine.ChemicalPlant.pipeCap(level.getBlockState(p));
                if (c < cap) cap = c;
            }
            // A pattern with no 'P' positions gives a cap of 0. Pipes of 8 and 4 give 4.
            pipeCap = cap == Integer.MAX_VALUE ? 0 : cap;
            pipesCheckedAt = level.getGameTime();
        }
        // The result is never negative.
        return Math.max(0, pipeCap);
    }

    /** Grinding heads, plant catalysts and saws are tools rather than ingredients: they are hidden
     *  from recipe matching. */
    @Override
    protected List<ItemStack> inputStacks() {
        List<ItemStack> base = super.inputStacks();
        // Kinds that use none of these tools get the base list unchanged.
        if (!com.belvatix.machine.GrindingHeads.usedBy(kind) && !chemicalPlant()
                && kind != IndustrialKind.TREE_FARM) return base;
        List<ItemStack> out = new java.util.ArrayList<>(base);
        // The stack is swapped for an empty one rather than dropped, so the list keeps its size
        // and every other stack keeps its slot position.
        out.replaceAll(s -> !com.belvatix.machine.GrindingHeads.isHead(s)
                && com.belvatix.machine.ChemicalPlant.catalyst(s) == null && !isSaw(s)
                ? s : ItemStack.EMPTY);
        return out;
    }

    @Override
    protected void runFinished(ServerLevel level) {
        if (kind == IndustrialKind.TREE_FARM) {
            // The saw wears once per completed run.
            ItemStack saw = saw();
            // Returning here keeps a tree farm from also wearing a grinding head.
            if (saw != null) com.belvatix.machine.GrindingHeads.wear(saw);
            return;
        }
        if (chemicalPlant()) {
            // The catalyst wears once per completed run.
            ItemStack cat = catalyst();
            // Returning here keeps a chemical plant from also wearing a grinding head.
            if (cat != null) com.belvatix.machine.GrindingHeads.wear(cat);
            return;
        }
        if (!com.belvatix.machine.GrindingHeads.usedBy(kind)) return;
        ItemStack head = grindingHead();
        if (head != null) com.belvatix.machine.GrindingHeads.wear(head);   // spent per completed run
    }

    @Override
    protected double durationFactor() {
        double base = super.durationFactor();
        // Chemical plants scale their speed with heat (see ChemicalPlant.speed).
        if (chemicalPlant()) return base * com.belvatix.machine.ChemicalPlant.speed(heat());
        // A grinding head halves the recipe's time.
        if (com.belvatix.machine.GrindingHeads.usedBy(kind) && grindingHead() != null) return base * 0.5;
        return base;
    }

    /** High pressure holds when every 'X' position is a Solid Steel Casing or a hatch; re-read at most once
     *  every 20 ticks, keeping the last answer while chunks are unloaded. */
    private long casingsCheckedAt = -1;
    private boolean highPressure;
    private @Nullable List<RecipeHolder<ProcessingRecipe>> candidateCache;
    private @Nullable Object candidatesFrom;

    /** Whether a steam machine runs at high pressure, doubling its parallel runs. */
    public boolean highPressure() {
        if (!kind.steam() || level == null || !isFormed()) return false;
        // A check time of -1 forces the first scan.
        if (level.getGameTime() - casingsCheckedAt >= 20 || casingsCheckedAt < 0) {
            if (!structure().allLoaded()) return highPressure;   // keep the last reading
            // The time is stamped before the scan, so an early break still delays the next scan by
            // 20 ticks.
            casingsCheckedAt = level.getGameTime();
            // The answer starts as true and any block that is neither the casing nor a hatch (the
            // steam comes in through one) turns it false. A pattern without 'X' positions stays
            // high pressure.
            highPressure = true;
            Direction facing = getBlockState().getValue(MachineBlock.FACING);
            for (BlockPos p : structure().pattern().positionsOf(worldPosition, facing,
                    structure().orientation(), 'X')) {
                BlockState there = level.getBlockState(p);
                if (!there.is(ModBlocks.SOLID_STEEL_CASING.get())
                        && !(there.getBlock() instanceof com.belvatix.block.HatchBlock)) {
                    highPressure = false;
                    break;
                }
            }
        }
        return highPressure;
    }

    // ---- steam: powered by steam from the input tanks, 2 mB per EU ----

    @Override
    public boolean waterproof() { return kind.steam() || super.waterproof(); }

    @Override
    protected com.belvatix.energy.VoltageTier tier() {
        // High pressure raises a steam machine from ULV to LV.
        return kind.steam() ? (highPressure() ? com.belvatix.energy.VoltageTier.LV : com.belvatix.energy.VoltageTier.ULV)
                : super.tier();
    }

    @Override
    protected int parallelVoltage() {
        // Steam machines accept their tier's voltage for every parallel run.
        return kind.steam() ? tier().voltage * maxParallel() : super.parallelVoltage();
    }

    @Override
    protected com.belvatix.energy.VoltageTier overclockTier(int recipeEuPerTick, int totalEuPerTick) {
        return kind.steam()
                ? (recipeEuPerTick > tier().voltage ? tier()
                                : com.belvatix.machine.Overclock.recipeTier(totalEuPerTick))
                : super.overclockTier(recipeEuPerTick, totalEuPerTick);
    }

    @Override
    protected int energyCapacity() {
        // The buffer holds at least 20 ticks of full parallel draw. For example, 8 runs at voltage
        // V need 160 × V.
        return kind.steam()
                ? Math.max(super.energyCapacity(), maxParallel() * tier().voltage * 20)
                : super.energyCapacity();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Convert steam to energy before the cycle: 2 mB per EU.
        if (kind.steam() && isFormed()) {
            for (com.belvatix.fluid.FluidTank tank : structure().inputTanks(level)) {
                // Room is recomputed for each tank because the energy added from earlier tanks
                // already fills the buffer.
                int room = energyCapacity() - energy();
                if (room <= 0) break;
                if (!tank.fluid().isSame(com.belvatix.fluid.ModFluids.STEAM.get())) continue;
                // Steam converts at 2 mB per EU, rounding down. With 7 mB and ample room, 3 EU are
                // made, 6 mB are drained and 1 mB stays. With 100 mB and 5 EU of room, only 10 mB
                // are drained.
                int eu = Math.min(room, tank.amount() / 2);
                tank.drain(eu * 2);
                addEnergy(eu);
            }
        }
        // Conversion runs before the base tick so the energy is usable in this same cycle.
        super.serverTick(level);
    }

    /** The casing tier for tiered-casing kinds, the coil heat for coiled ones; blast furnaces add
     *  a voltage bonus on top of their coil heat. */
    @Override
    protected int computeHeat() {
        if (kind.tieredCasing) {
            return level == null || !isFormed() ? 0
                    : MachineMultiblocks.casingTier(kind, level, structure().pattern(), worldPosition,
                            getBlockState().getValue(MachineBlock.FACING));
        }
        if (!kind.coiled || level == null || !isFormed()) return 0;
        int coils = com.belvatix.machine.BlastFurnaceStructure.heat(level, structure().pattern(),
                worldPosition, getBlockState().getValue(com.belvatix.block.MachineBlock.FACING));
        // The voltage bonus is added only when coils give some heat.
        return coils > 0 && kind.processes.contains(AdvancedProcess.BLAST_FURNACE)
                ? coils + com.belvatix.machine.BlastFurnaceStructure.voltageHeat(tier()) : coils;
    }

    /** Coiled kinds that blast or alloy-smelt use blast gas. */
    @Override
    protected boolean usesBlastGas() {
        return kind.coiled && (kind.processes.contains(AdvancedProcess.BLAST_FURNACE)
                || kind.processes.contains(AdvancedProcess.ALLOY_BLAST_SMELTING));
    }

    /** Coiled kinds pollute at a fixed rate. */
    @Override
    public int pollutionPerSecond() { return kind.coiled ? 400 : 0; }

    /** Whether the ingredient accepts TNT. */
    private static boolean explosive(net.minecraft.world.item.crafting.Ingredient ingredient) {
        // This probes the ingredient with a single TNT stack.
        return ingredient.test(new ItemStack(net.minecraft.world.item.Items.TNT));
    }

    /** A copy of the recipe without its explosive inputs, drawing 16 times the power. */
    private RecipeHolder<ProcessingRecipe> withoutExplosives(RecipeHolder<ProcessingRecipe> holder) {
        ProcessingRecipe r = holder.value();
        List<net.neoforged.neoforge.common.crafting.SizedIngredient> inputs = r.inputs().stream()
                .filter(i -> !explosive(i.ingredient())).toList();
        // The copy keeps the original id, so recipeById and the adapted map both find it under
        // that id.
        return new RecipeHolder<>(holder.id(), new ProcessingRecipe(r.kind(), inputs,
                r.catalysts(), r.fluid(), r.secondFluid(), r.outputs(), r.fluidOutputs(),
                r.duration(), r.euPerTick() * 16, r.heat(), r.cleanroom(), r.sterile()));
    }

    @Override
    protected boolean perfectOverclock() { return kind.perfectOverclock(); }

    private int ownParallel() {
        if (kind.steam()) return highPressure() ? HIGH_PRESSURE_PARALLEL : STEAM_PARALLEL;
        if (chemicalPlant()) {
            // 4 runs per tier above ULV, multiplied by the catalyst's factor.
            ItemStack cat = catalyst();
            // The tier's distance above ULV counts at least 1. At ULV this gives 4 runs. Three
            // tiers above ULV with a catalyst factor of 2 give 4 × 3 × 2 = 24, which the pipe cap
            // then limits.
            int runs = 4 * Math.max(1, tier().ordinal() - com.belvatix.energy.VoltageTier.ULV.ordinal())
                    * (cat == null ? 1 : com.belvatix.machine.ChemicalPlant.catalyst(cat).factor);
            // While unformed the pipe cap is 0, so this still yields 1 run.
            return Math.max(1, Math.min(runs, pipeCap()));   // capped by the pipes
        }
        if (kind.parallelByCoils) {
            // 4 runs per coil grade, the grade read from the heat.
            int heat = heat();
            // Heat 3600 gives grade 3 and 12 runs. Heat below 2700 gives grade 1 and 4 runs.
            int grade = heat >= 7200 ? 5 : heat >= 5000 ? 4 : heat >= 3600 ? 3 : heat >= 2700 ? 2 : 1;
            return 4 * grade;
        }
        // Two tiers above ULV on a mega kind give 4 × 2 × 4 = 32 runs. The versatile plant halves
        // that to 16, but never goes below 1.
        int runs = 4 * Math.max(1, tier().ordinal() - com.belvatix.energy.VoltageTier.ULV.ordinal())
                * (kind.mega ? 4 : 1);                       // mega kinds run four times as many
        // The versatile plant runs half as many.
        return kind == IndustrialKind.VERSATILE_PLANT ? Math.max(1, runs / 2) : runs;
    }

    /** Parallel runs of a low-pressure steam machine. */
    public static final int STEAM_PARALLEL = 8;
    /** Parallel runs of a high-pressure steam machine. */
    public static final int HIGH_PRESSURE_PARALLEL = 16;

    @Override
    protected int maxParallel() { return controlledParallel(ownParallel()); }

    /** The parallel limit shown in the machine's info. */
    public int parallelLimit() { return maxParallel(); }

    @Override
    protected java.util.Optional<RecipeHolder<ProcessingRecipe>> findRecipe(ServerLevel level, ProcessingInput input) {
        // Reuse the last match while the recipe map and the input kinds are unchanged; otherwise search.
        if (last != null && candidatesFrom == level.recipeAccess().recipeMap()
                && lastStillBest(lastKinds, input) && last.value().matches(input, level)) return java.util.Optional.of(last);
        fullSearches++;
        RecipeHolder<ProcessingRecipe> best = null;
        for (RecipeHolder<ProcessingRecipe> holder : candidates(level)) {
            if (!holder.value().matches(input, level)) continue;
            // The most specific matching recipe wins; on a tie the first one found stays.
            if (best == null || specificity(holder.value()) > specificity(best.value())) best = holder;
        }
        // When nothing matches, the previous match is kept, but the input kinds are updated either
        // way.
        if (best != null) last = best;
        lastKinds = inputKinds(input);
        return java.util.Optional.ofNullable(best);
    }

    @Override
    protected @org.jspecify.annotations.Nullable RecipeHolder<ProcessingRecipe> recipeById(ServerLevel level,
            net.minecraft.resources.ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> id) {
        for (RecipeHolder<ProcessingRecipe> holder : candidates(level)) {
            if (holder.id().equals(id)) return holder;
        }
        return null;
    }

    /** The recipes this machine may run, cached per recipe map and mode; adapted recipes are
     *  dropped when the recipe map changes. */
    private List<RecipeHolder<ProcessingRecipe>> candidates(ServerLevel level) {
        Object map = level.recipeAccess().recipeMap();
        // The list is rebuilt when the recipe map object changes or the mode changes. Adapted
        // copies depend only on the recipe, so they survive a mode change.
        if (candidateCache == null || candidatesFrom != map || candidatesMode != mode) {
            if (candidatesFrom != map) adapted.clear();
            // The cached list is an unmodifiable snapshot.
            candidateCache = List.copyOf(gatherCandidates(level));
            candidatesFrom = map;
            candidatesMode = mode;
        }
        return candidateCache;
    }

    // ---- modes: which recipe sources run ----

    private int mode;
    /**
     * Starting at -1 forces the first build of the candidate list.
     */
    private int candidatesMode = -1;

    /** The recipe sources: the kind's processes, plus its simple recipe type if it has one. */
    private int sourceCount() {
        return kind.processes.size() + (kind.simple != null ? 1 : 0);
    }

    /** One mode per source, plus a mode running all sources unless the kind's modes are exclusive. */
    public int modeCount() {
        int n = sourceCount();
        if (n <= 1) return 1;
        // Two processes plus a simple type make 3 sources. That gives 4 modes, or 3 if the modes
        // are exclusive.
        return kind.exclusiveModes() ? n : n + 1;
    }

    /** The chosen mode: with exclusive modes the source's index, otherwise 0 for all sources and
     *  the source's index plus one. */
    public int mode() { return mode; }

    public void setMode(int mode) {
        // The mode wraps into range. With 4 modes, 4 becomes 0 and -1 becomes 3.
        this.mode = Math.floorMod(mode, modeCount());
        // The candidates depend on the mode, so a match cached under the old mode must not be
        // reused.
        last = null;   // forget the cached match
        recipeRuleChanged();
        setChanged();
    }

    /** Steps to the next mode. */
    public void cycleMode() { setMode(mode + 1); }

    private boolean runs(int source) {
        if (modeCount() <= 1) return true;
        // Without exclusive modes, mode 0 runs every source and mode n runs source n-1.
        return kind.exclusiveModes() ? source == mode
                                     : mode == 0 || source == mode - 1;
    }

    /** The simple recipe type's ordinal plus one while it runs, otherwise 0. */
    @Override
    protected int simpleShown() {
        // The simple type is always the source right after the processes.
        return kind.simple != null && runs(kind.processes.size()) ? kind.simple.ordinal() + 1 : 0;
    }

    /** The kind's processes. */
    @Override
    protected List<AdvancedProcess> circuitProcesses() {
        return kind.processes;
    }

    /** Steam machines need no maintenance. */
    @Override
    public boolean maintenanceEnabled() { return !kind.steam() && super.maintenanceEnabled(); }

    /** Steam machines report only whether they are formed (1) or not (0). */
    @Override
    protected int statusCode() { return kind.steam() ? (isFormed() ? 1 : 0) : super.statusCode(); }

    /** The current mode's name. */
    public Component modeName() {
        // Mode 0 runs every source unless the modes are exclusive.
        if (modeCount() > 1 && !kind.exclusiveModes() && mode == 0)
            return Component.translatable("mode.belvatix.all");
        // This maps the mode back to its source index with the same scheme that runs() uses.
        int source = kind.exclusiveModes() ? mode : mode - 1;
        if (modeCount() <= 1) source = 0;
        // Any index past the processes names the simple type.
        String name = source < kind.processes.size()
                ? kind.processes.get(source).recipeName : kind.simple.recipeName;
        return Component.translatable("mode.belvatix." + name);
    }

    /** The mode line of the machine's info. */
    public Component modeText() {
        return Component.translatable("message.belvatix.machine_mode", modeName());
    }

    @Override
    public void addInfo(List<Component> lines) {
        super.addInfo(lines);
        // The mode is shown only when there is a choice.
        if (modeCount() > 1) lines.add(modeText());
        // The parallel limit is shown for a formed machine, server side only.
        if (isFormed() && level instanceof ServerLevel) {
            lines.add(Component.translatable("message.belvatix.parallel_limit", parallelLimit()));
        }
    }

    // ---- mode persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A saved mode outside this kind's range is clamped into it.
        mode = Math.clamp(input.getIntOr("mode", 0), 0, Math.max(0, modeCount() - 1));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Mode 0 is the default and isn't written.
        if (mode != 0) output.putInt("mode", mode);
    }

    private List<RecipeHolder<ProcessingRecipe>> gatherCandidates(ServerLevel level) {
        List<RecipeHolder<ProcessingRecipe>> out = new java.util.ArrayList<>();
        int idx = 0;
        for (AdvancedProcess process : kind.processes) {
            // The index advances even for skipped sources, so indexes stay aligned with runs() and
            // modeName().
            if (!runs(idx++)) continue;
            for (RecipeHolder<ProcessingRecipe> recipe : level.recipeAccess().recipeMap().byType(ModRecipes.processingType(process))) {
                // Only recipes whose path contains the kind's filter.
                if (!recipe.id().identifier().getPath().contains(kind.recipeFilter)) continue;
                // Stripped copies are built once per recipe id and reused until the recipe map
                // changes.
                out.add(kind.stripExplosives ? adapted.computeIfAbsent(recipe.id(), k -> withoutExplosives(recipe)) : recipe);
            }
        }
        // The simple recipe type, if any, is the last source.
        if (kind.simple != null && runs(idx)) {
            for (RecipeHolder<MachineRecipe> recipe : level.recipeAccess().recipeMap().byType(ModRecipes.type(kind.simple))) {
                // Simple recipes are always adapted, and cached by id in the same map.
                out.add(adapted.computeIfAbsent(recipe.id(), k -> adapt(recipe)));
            }
        }
        return out;
    }

    /** A simple recipe read as a processing one: its result at full chance plus any by-product,
     *  at 4 EU/t for steam kinds or the LV rate otherwise, without heat. */
    private RecipeHolder<ProcessingRecipe> adapt(RecipeHolder<MachineRecipe> holder) {
        MachineRecipe simple = holder.value();
        List<ProcessingRecipe.ChanceOutput> outputs = new java.util.ArrayList<>();
        outputs.add(new ProcessingRecipe.ChanceOutput(simple.result(), 1f));
        simple.byproduct().ifPresent(outputs::add);
        ProcessingRecipe recipe = new ProcessingRecipe(kind.carrier,
                List.of(simple.input()), List.of(), java.util.Optional.empty(), java.util.Optional.empty(),
                outputs, List.of(), simple.duration(),
                kind.steam() ? 4 : com.belvatix.machine.ElectricBalance.LV.euPerTick(), 0, false);
        return new RecipeHolder<>(holder.id(), recipe);
    }

    /** Item inputs and catalysts weigh twice as much as fluid inputs. */
    private static int specificity(ProcessingRecipe recipe) {
        // Two item inputs, one catalyst and one fluid input score (2 + 1) × 2 + 1 = 7.
        return (recipe.inputs().size() + recipe.catalysts().size()) * 2 + recipe.fluidInputs().size();
    }

    @Override
    public boolean runsRecipeType(RecipeType<?> type) {
        int idx = 0;
        for (AdvancedProcess process : kind.processes) {
            // This uses the same source indexing as gatherCandidates.
            if (runs(idx++) && ModRecipes.processingType(process) == type) return true;
        }
        return kind.simple != null && runs(idx) && ModRecipes.type(kind.simple) == type;
    }

    /** The input kinds seen at the last search. */
    private long lastKinds = Long.MIN_VALUE;

    /** The items any of the kind's recipes take. */
    @Override
    protected Set<Item> recipeInputs(ServerLevel level) {
        return com.belvatix.cover.RecipeInputs.items(level, kind, () -> ingredients(level).map(Map.Entry::getKey));
    }

    /** The input batch sizes per item. */
    @Override
    public Map<Item, Integer> recipeBatches(ServerLevel level) {
        return com.belvatix.cover.RecipeInputs.batches(level, kind, () -> ingredients(level));
    }

    /** Every ingredient of the kind's recipes with its count; catalysts count once. */
    private Stream<Map.Entry<net.minecraft.world.item.crafting.Ingredient, Integer>> ingredients(ServerLevel level) {
        // This reads the recipe map directly, so it covers every process whatever the mode,
        // without the recipe filter or explosive stripping.
        Stream<Map.Entry<net.minecraft.world.item.crafting.Ingredient, Integer>> all = kind.processes.stream()
                .flatMap(p -> level.recipeAccess().recipeMap().byType(ModRecipes.processingType(p)).stream())
                .flatMap(h -> Stream.concat(h.value().inputs().stream()
                        .map(i -> Map.entry(i.ingredient(), i.count())),
                        h.value().catalysts().stream().map(c -> Map.entry(c, 1))));
        if (kind.simple == null) return all;
        return Stream.concat(all, level.recipeAccess().recipeMap().byType(ModRecipes.type(kind.simple)).stream()
                .map(h -> Map.entry(h.value().input().ingredient(), h.value().input().count())));
    }

    /** The machine's kind. */
    public IndustrialKind kind() { return kind; }
}
