package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.blockentity.hatch.DataAccessHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.InputTanks;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.blockentity.hatch.MultiInputHatchBlockEntity;
import com.belvatix.blockentity.hatch.ParallelHatchBlockEntity;
import com.belvatix.compute.ComputeNet;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.BlastFurnaceStructure;
import com.belvatix.machine.GlassTier;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.Maintenance;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.multiblock.IdleReason;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The controller of a {@link MultiblockController} processing structure. It is a
 * {@link ProcessingMachineBlockEntity} whose items and fluids also come from every
 * {@link ItemBusBlockEntity} bus and {@link FluidHatchBlockEntity} hatch in the
 * formed structure, and which draws its energy from the structure's energy hatches.
 */
public class MultiblockProcessingBlockEntity extends ProcessingMachineBlockEntity
        implements MultiblockControllerEntity, MachineDamage {

    private final VoltageTier controllerTier;
    private final MultiblockController structure;

    /** True for the assembly line and the large chemical reactor. */
    @Override
    protected boolean perfectOverclock() {
        return getBlockState().is(ModBlocks.ASSEMBLY_LINE.get())
                || getBlockState().is(ModBlocks.LARGE_CHEMICAL_REACTOR.get());
    }

    public MultiblockProcessingBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.PROCESSING_MULTIBLOCK.get(), pos, state);
    }

    protected MultiblockProcessingBlockEntity(
            BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, block(state).process, block(state).tier);
        this.controllerTier = block(state).tier;
        this.structure = new MultiblockController(block(state).pattern.get());
    }

    private static ProcessingMultiblockBlock block(BlockState state) {
        // Throws ClassCastException if the state's block is not a ProcessingMultiblockBlock.
        return (ProcessingMultiblockBlock) state.getBlock();
    }

    /** Live heat: recomputed only when the structure re-checked (cached). */
    private long heatAtCheck = -1L;
    private int cachedHeat;

    @Override
    public int heat() {
        if (level == null || !structure.isFormed()) {
            return 0;
        }
        long check = structure.checkCount();
        // Cached per structure check count, so heat is recomputed only after a re-check.
        if (check != heatAtCheck) {
            heatAtCheck = check;
            cachedHeat = computeHeat();
        }
        return cachedHeat;
    }

    /** Structure heat; 0 unless a subclass overrides it. */
    protected int computeHeat() {
        return 0;
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    public boolean isFormed() {
        return structure.isFormed();
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** Per-machine maintenance setting; null follows the default. */
    private @Nullable Boolean maintenanceOverride;

    public void setMaintenanceOverride(@Nullable Boolean enabled) {
        this.maintenanceOverride = enabled;
        setChanged();
    }

    /** Whether this machine currently wants maintenance at all. */
    public boolean maintenanceEnabled() {
        return level != null && Maintenance.enabled(level, maintenanceOverride);
    }

    /** Share of maintenance problems currently open, from 0 to 1. */
    @Override
    public float damage() {
        // The float cast avoids integer division, which would give 0 for any count below the
        // total.
        return (float) syncedProblems / MaintenanceProblem.values().length;
    }

    @Override
    public void addInfo(List<Component> lines) {
        super.addInfo(lines);
        // No maintenance line while unformed or when describe gives none.
        Component maintenance = level != null && structure.isFormed() ? Maintenance.describe(statusCode()) : null;
        if (maintenance != null) {
            lines.add(maintenance);
        }
        IdleReason idle = structure.idleReason();
        // Only the server knows the idle reason; WORKING and UNKNOWN add no line.
        if (level instanceof ServerLevel && idle != IdleReason.WORKING && idle != IdleReason.UNKNOWN) {
            lines.add(Component.translatable("idle.belvatix.line", idle.describe())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @Override
    protected boolean tracksIdle() {
        return true;
    }

    @Override
    protected void reportIdle(IdleReason reason) {
        structure.setIdleReason(reason);
    }

    public VoltageTier voltageTier() {
        return tier();
    }

    /** Energy hatch tier (or the controller's own), capped by the {@link GlassTier glass rule}. */
    @Override
    protected VoltageTier tier() {
        // Without an energy hatch tier, the controller's tier is used, and the glass cap still
        // applies.
        VoltageTier hatchTier = level != null && structure.isFormed() ? structure.energyTier(level) : null;
        VoltageTier tier = hatchTier != null ? hatchTier : controllerTier;
        return GlassTier.capped(tier, glassCap());
    }

    /** Verified-glass cap, re-checked at most once a second. */
    private @Nullable VoltageTier glassCap;
    /**
     * Half of Long.MIN_VALUE marks "never checked". It stays far enough from the minimum that now
     * - glassCheckedAt cannot overflow: at tick 100 the difference is 100 + 2^62, which is
     * positive and at least 20, so the first loaded call always re-checks.
     */
    private long glassCheckedAt = -4611686018427387904L;

    public @Nullable VoltageTier glassLimit() {
        return glassCap();
    }

    private @Nullable VoltageTier glassCap() {
        if (level != null && structure.isFormed() && GlassTier.gatedSymbol(structure.pattern()) != null) {
            long now = level.getGameTime();
            // Not checked yet and the structure is not fully loaded: assume the lowest tier
            if (!structure.allLoaded() && glassCheckedAt == -4611686018427387904L) {
                return VoltageTier.ULV;
            }
            // now < glassCheckedAt forces a re-check when game time has gone backwards. A re-check
            // runs only while every block is loaded, so once a cap exists, an unloaded part keeps
            // the last cap instead of resetting it.
            if ((now - glassCheckedAt >= 20L || now < glassCheckedAt) && structure.allLoaded()) {
                glassCap = GlassTier.cap(level, structure.pattern(), worldPosition,
                        getBlockState().getValue(MachineBlock.FACING));
                glassCheckedAt = now;
            }
            return glassCap;
        }
        return null;
    }

    /** Why the machine cannot work right now. */
    @Override
    protected IdleReason cannotWorkReason(ServerLevel level) {
        if (!structure.isFormed()) {
            return IdleReason.NOT_FORMED;
        }
        if (!Maintenance.allowsWork(level, structure, maintenanceOverride)) {
            return IdleReason.MAINTENANCE;
        }
        // Formed and maintenance allows work, so the remaining reason reported is tier.
        return IdleReason.LOW_TIER;
    }

    @Override
    protected boolean canWork(ServerLevel level) {
        // Maintenance can hold the machine
        return structure.isFormed() && Maintenance.allowsWork(level, structure, maintenanceOverride);
    }

    /** Duration multiplier from maintenance; 1 while unformed. */
    @Override
    protected double durationFactor() {
        return level != null && structure.isFormed()
                ? Maintenance.durationFactor(level, structure, maintenanceOverride)
                : 1.0;
    }

    @Override
    public int pollutionPerSecond() {
        // Pollution is keyed by pattern name; any other pattern gives 0.
        return switch (structure().pattern().name()) {
            case "electric_blast_furnace" -> 400;
            case "pyrolyse_oven" -> 300;
            case "implosion_compressor" -> 800;
            default -> 0;
        };
    }

    @Override
    protected void onRecipeFinished() {
        if (level == null)
            return;
        // Wear steps at most once per game tick.
        if (level instanceof ServerLevel server) {
            long now = server.getGameTime();
            // Several recipes finishing in the same tick add only one wear step.
            if (now != lastWearTick) {
                lastWearTick = now;
                Maintenance.wear(server, structure, maintenanceOverride, cycleTicks());
            }
        }
        // The implosion compressor finishes with an explosion sound and particle.
        if (block(getBlockState()).process == AdvancedProcess.IMPLOSION_COMPRESSING) {
            level.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, 0.6f, 1.2f);
            if (level instanceof ServerLevel effectServer) {
                effectServer.sendParticles(ParticleTypes.EXPLOSION,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                        1, 0, 0, 0, 0);
            }
        }
        // Marks the buses and multi-input hatches changed so that their consumed or filled
        // inventories are saved.
        structure.inputBuses(level).forEach(MachineBlockEntity::setChanged);
        structure.outputBuses(level).forEach(MachineBlockEntity::setChanged);
        structure.hatches(level, MultiInputHatchBlockEntity.class)
                .forEach(MachineBlockEntity::setChanged);
    }

    /** Controller status code: 0 while unformed, otherwise the maintenance status. */
    @Override
    protected int statusCode() {
        if (!structure.isFormed()) {
            return 0;
        }
        // Without a level, a formed controller reports status 1.
        return level == null ? 1 : Maintenance.status(level, structure, maintenanceOverride);
    }

    /**
     * The controller's own slots, then every input bus, then the item stacks of
     * the structure's {@link InputTanks} hatches, and finally the research cards
     * offered over the network.
     */
    @Override
    protected List<ItemStack> inputStacks() {
        List<ItemStack> stacks = new ArrayList<>(super.inputStacks());
        if (level != null) {
            for (ItemBusBlockEntity bus : structure.inputBuses(level))
                stacks.addAll(bus.stacks());
            for (InputTanks hatch : structure.hatches(level, InputTanks.class))
                stacks.addAll(hatch.inputStacks());
        }
        stacks.addAll(networkResearch());
        return stacks;
    }

    /** Cards offered over the network, refreshed once a second. */
    private List<ItemStack> researchCache = List.of();
    /**
     * Same never-read sentinel as glassCheckedAt, so the first call's now - researchTick is large
     * and positive.
     */
    private long researchTick = -4611686018427387904L;

    /**
     * Research cards on the compute network plus those in the structure's Data
     * Access Hatches; only a formed assembly line reads them. Cached for a second.
     */
    private List<ItemStack> networkResearch() {
        if (!(level instanceof ServerLevel server) || !structure.isFormed()
                || !getBlockState().is(ModBlocks.ASSEMBLY_LINE.get()))
            return List.of();
        long now = server.getGameTime();
        // Serves the cache for 20 ticks; the now >= researchTick test rereads at once if game time
        // went backwards.
        if (now - researchTick < 20 && now >= researchTick)
            return researchCache;
        researchTick = now;
        List<ItemStack> read = readNetworkResearch(server);
        // Same cards as before: keep the cached list instance
        if (!sameCards(read, researchCache))
            researchCache = read;
        return researchCache;
    }

    /**
     * A started craft stays valid only while a fresh read of the research cards
     * matches the cached ones; a change refreshes the cache and invalidates it.
     */
    @Override
    protected boolean startStillValid(ServerLevel server) {
        // A craft started while no cards were cached is never invalidated here.
        if (researchCache.isEmpty() || !structure.isFormed()
                || !getBlockState().is(ModBlocks.ASSEMBLY_LINE.get())) {
            return true;
        }
        List<ItemStack> read = readNetworkResearch(server);
        // Resets the one-second window so that networkResearch does not read the network again
        // right after this read.
        researchTick = server.getGameTime();
        if (sameCards(read, researchCache)) {
            return true;
        }
        researchCache = read;
        return false;
    }

    private static boolean sameCards(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // ItemStack.matches compares item, count and components, and the lists are compared
            // position by position, so reordered cards count as changed.
            if (!ItemStack.matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private List<ItemStack> readNetworkResearch(ServerLevel server) {
        List<ItemStack> cards = new ArrayList<>();
        // Copies keep the cached cards from following later changes to the source stacks.
        for (ItemStack card : ComputeNet.get(server).dataOnNetwork(server, worldPosition))
            cards.add(card.copy());
        for (DataAccessHatchBlockEntity hatch : structure.hatches(server, DataAccessHatchBlockEntity.class))
            for (ItemStack card : hatch.cards())
                cards.add(card.copy());
        return cards;
    }

    /**
     * Ingredient groups in {@link #inputStacks} order: one per own slot, one per
     * input bus and one per non-empty {@link InputTanks} hatch.
     */
    @Override
    protected List<int[]> inputGroups(int size) {
        List<int[]> groups = new ArrayList<>();
        int start = 0;
        // Each controller slot forms its own one-slot group.
        for (int i = 0; i < super.inputStacks().size(); i++)
            groups.add(new int[] { start++ });
        if (level != null) {
            for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
                int count = bus.stacks().size();
                groups.add(IntStream.range(start, start + count).toArray());
                start += count;
            }
            for (InputTanks hatch : structure.hatches(level, InputTanks.class)) {
                int count = hatch.inputStacks().size();
                // Hatches with no stacks add nothing to inputStacks, so they get no group.
                if (count == 0)
                    continue;
                groups.add(IntStream.range(start, start + count).toArray());
                start += count;
            }
        }
        // Network research cards sit at the end and are shared by every group.
        int network = size - start;
        if (network > 0 && network == networkResearch().size()) {
            int[] cards = IntStream.range(start, size).toArray();
            groups.replaceAll(g -> IntStream.concat(Arrays.stream(g), Arrays.stream(cards)).toArray());
            return groups;
        }
        // If size matches neither layout, the cards changed since inputStacks was built, so
        // grouping falls back to the parent's split.
        return start == size ? groups : super.inputGroups(size);
    }

    /** Each bus group uses its own bus's ghost circuit; other groups get 0. */
    @Override
    protected int @Nullable [] groupCircuits(int groups) {
        if (level == null)
            return null;
        int[] circuits = new int[groups];
        // The first bus group's index equals the own-slot count only because each own slot is one
        // group in inputGroups. Hatch groups after the buses keep circuit 0.
        int group = super.inputStacks().size();
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            // The bound check covers a caller whose group count is smaller than this layout, as
            // after the fallback in inputGroups.
            if (group < groups)
                circuits[group] = bus.ghostCircuit();
            group++;
        }
        return circuits;
    }

    /** Circuits come only from input BUSES, so the signature ignores hatches. */
    @Override
    protected long circuitSignature() {
        if (level == null)
            return 0L;
        long h = 0L;
        for (ItemBusBlockEntity bus : structure.inputBuses(level))
            h = h * 31 + bus.ghostCircuit();
        return h;
    }

    /**
     * The structure's output buses first, then the controller's own output targets;
     * the list is rebuilt only when the buses or their inventories change.
     */
    @Override
    protected List<OutputTarget> outputTargets() {
        List<ItemBusBlockEntity> buses = level == null ? List.of() : structure.outputBuses(level);
        List<OutputTarget> own = super.outputTargets();
        // All comparisons use identity (==). New but equal lists from the structure force a
        // rebuild. Changed contents of the same stack list do not, because each target holds the
        // list and a slot index.
        boolean same = targetsFromBuses == buses && targetsFromOwn == own
                && busLists.length == buses.size();
        for (int i = 0; same && i < busLists.length; i++)
            same = busLists[i] == buses.get(i).stacks();
        if (!same) {
            busLists = buses.stream().map(ItemBusBlockEntity::stacks).toArray();
            List<OutputTarget> targets = new ArrayList<>();
            for (ItemBusBlockEntity bus : buses)
                for (int i = 0; i < bus.stacks().size(); i++)
                    targets.add(new OutputTarget(bus.stacks(), i, bus));
            targets.addAll(own);
            // The cached list is unmodifiable, so callers cannot alter it between rebuilds.
            outputTargets = List.copyOf(targets);
            targetsFromBuses = buses;
            targetsFromOwn = own;
        }
        return outputTargets;
    }

    private List<OutputTarget> outputTargets = List.of();
    /**
     * Held only for the identity comparison in outputTargets.
     */
    private Object targetsFromBuses, targetsFromOwn;
    private Object[] busLists = new Object[0];

    /** The machine's own tanks first, then the structure's input hatches. */
    @Override
    protected List<FluidTank> fluidInputs() {
        List<FluidTank> tanks = new ArrayList<>(super.fluidInputs());
        if (level != null)
            for (FluidHatchBlockEntity hatch : structure.inputHatches(level))
                tanks.add(hatch.tank());
        // Multi-Input Hatch tanks join the same input set.
        if (level != null)
            for (InputTanks hatch : structure.hatches(level, InputTanks.class))
                tanks.addAll(hatch.inputTanks());
        return tanks;
    }

    /** The structure's fluid output tanks first, then the controller's own. */
    @Override
    protected List<FluidTank> fluidOutputs() {
        List<FluidTank> tanks = new ArrayList<>();
        if (level != null)
            tanks.addAll(structure.outputTanks(level));
        tanks.addAll(super.fluidOutputs());
        return tanks;
    }

    /** Game tick of the last wear step. */
    private long lastWearTick = -1L;

    /** Open maintenance problem count, synced to the client. */
    private int syncedProblems;

    private void syncProblems(ServerLevel level) {
        int now = 0;
        if (structure.isFormed() && Maintenance.enabled(level, maintenanceOverride)) {
            MaintenancePortBlockEntity port = Maintenance.port(level, structure);
            if (port != null) {
                now = port.problemCount();
            }
        }
        if (now != syncedProblems) {
            syncedProblems = now;
            setChanged();
            // The count drives damage() on the client, so a block update is sent only when it
            // changes, not every tick.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Missing in older saves reads as no open problems.
        syncedProblems = in.getIntOr("maintenance_problems", 0);
        // Missing when no override was set, which reads as following the default.
        maintenanceOverride = in.read("maintenance_override", Codec.BOOL).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("maintenance_problems", syncedProblems);
        if (maintenanceOverride != null) {
            out.store("maintenance_override", Codec.BOOL, maintenanceOverride);
        }
    }

    @Override
    public void serverTick(ServerLevel level) {
        // The structure is ticked first so the formed state is current. Energy is pulled before
        // the parent tick so a recipe can spend it this tick. Problems are synced last so they
        // include wear from recipes that finished this tick.
        structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        if (structure.isFormed()) {
            pullEnergy(level);
        }
        super.serverTick(level);
        syncProblems(level);
    }

    /** Drains the energy hatches in order, pulling only what still fits. */
    private void pullEnergy(ServerLevel level) {
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            // Recomputed for each hatch; later hatches are skipped once the buffer is full.
            int want = energyCapacity() - energy();
            if (want <= 0) {
                return;
            }
            int pulled = hatch.drain(want);
            if (pulled > 0) {
                addEnergy(pulled);
            }
        }
    }

    /** 4 for the chemical reactor, 1 otherwise, adjusted by a Parallel-Control Hatch. */
    @Override
    protected int maxParallel() {
        int normal = block(getBlockState()).process == AdvancedProcess.CHEMICAL_REACTION ? 4 : 1;
        return controlledParallel(normal);
    }

    /** Cleanroom if any Maintenance Hatch of the formed structure is cleaning. */
    @Override
    public boolean cleanroomHere(ServerLevel level) {
        if (structure.isFormed() && Maintenance.ports(level, structure).stream()
                .anyMatch(MaintenancePortBlockEntity::cleaning)) {
            return true;
        }
        return super.cleanroomHere(level);
    }

    /**
     * Applies the first Parallel-Control Hatch of the structure to {@code normal};
     * without one the limit passed is 0.
     */
    protected final int controlledParallel(int normal) {
        if (level == null || !structure.isFormed()) {
            return normal;
        }
        List<ParallelHatchBlockEntity> hatches = structure.hatches(level, ParallelHatchBlockEntity.class);
        // Only the first Parallel-Control Hatch counts; without one, a limit of 0 is passed.
        return ParallelHatchBlockEntity.controlled(normal, hatches.isEmpty() ? 0 : hatches.getFirst().limit());
    }

    private long pyrolysisFor = -1L;
    private int pyrolysisHeat;

    /**
     * The pyrolyse oven's speed follows its structure heat:
     * 2700/3600/5000/7200 -> 2/4/8/16, otherwise 1.
     */
    @Override
    protected int speedMultiplier() {
        if (level == null || block(getBlockState()).process != AdvancedProcess.PYROLYSIS || !structure.isFormed()) {
            return 1;
        }
        // Heat is read from the world only after the structure re-checks, not every call.
        if (pyrolysisFor != structure.checkCount()) {
            pyrolysisFor = structure.checkCount();
            pyrolysisHeat = BlastFurnaceStructure.heat(level, structure.pattern(), worldPosition,
                    getBlockState().getValue(MachineBlock.FACING));
        }
        int heat = pyrolysisHeat;
        // Example: heat 4000 passes 3600 but not 5000, so speed is 4.
        return heat >= 7200 ? 16 : heat >= 5000 ? 8 : heat >= 3600 ? 4 : heat >= 2700 ? 2 : 1;
    }

}
