package com.belvatix.space;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.material.OreVein;
import com.belvatix.multiblock.BusOutput;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A module attached to a space elevator. Mining and pump modules work the
 * destination on their card — {@link OreVein}s or gases — one step at a
 * time, off the elevator's energy, lubricant, output buses and tanks.
 * Assembler modules hand their work to {@link OrbitalAssembly}.
 */
public class ElevatorModuleBlockEntity extends MachineBlockEntity {

    /** The card slot — the module's only inventory. */
    public static final int CARD = 0;

    /**
     * Shared empty array; the card slot is never exposed to automation.
     */
    private static final int[] NO_SLOTS = new int[0];

    private int progress;

    /** The looked-up world: veins for ore, draws for pumps. */
    private List<OreVein> veins = List.of();
    private List<OffWorldHarvest.Draw> gases = List.of();
    private SpaceDestinations.@Nullable Destination lookedUpFor;
    private long lookedUpAt;

    /**
     * Half of Long.MIN_VALUE keeps now - lastWork large without overflow. The module therefore
     * stays dark until the elevator first drives it.
     */
    private long lastWork = Long.MIN_VALUE / 2;

    /** Last reason the module could not work, shown in its status. */
    private @Nullable Component problem;

    /** Game time until which the module rests after finding its output full. */
    private long fullUntil;
    /** Ticks to rest after finding the output full. */
    public static final int FULL_REST = 20;

    private final OrbitalAssembly assembly = new OrbitalAssembly();

    public ElevatorModuleBlockEntity(BlockPos pos, BlockState state) {
        super(OrbitalBlocks.ELEVATOR_MODULE_ENTITY.get(), pos, state, 1);
    }

    public ModuleKind kind() {
        // Falls back to MINING_MK1 when the block is not an ElevatorModuleBlock.
        return getBlockState().getBlock() instanceof ElevatorModuleBlock block ? block.kind : ModuleKind.MINING_MK1;
    }

    /** The card, or air. */
    public ItemStack card() {
        return getItem(CARD);
    }

    public void setCard(ItemStack card) {
        setItem(CARD, card);
        // A new card restarts the cycle from zero.
        progress = 0;
        setChanged();
    }

    public Optional<SpaceDestinations.Destination> target() {
        return OffWorldHarvest.visited(card());
    }

    /**
     * work() stamps lastWork. Once more than 2 ticks pass without a step, the lamp goes out.
     */
    @Override
    public void serverTick(ServerLevel level) {
        // Goes dark once the elevator stops driving it.
        if (level.getGameTime() - lastWork > 2)
            setLit(false);
    }

    /**
     * One step, driven by the elevator the module is attached to.
     */
    boolean work(SpaceElevatorBlockEntity elevator, ServerLevel level, VoltageTier tier) {
        ModuleKind kind = kind();
        // Cleared every step, so status shows progress unless this step records a new reason.
        problem = null;
        lastWork = level.getGameTime();
        // Assemblers skip every card and destination check.
        if (kind.role == ModuleKind.Role.ASSEMBLER)
            return assemble(elevator, level, tier, kind);
        Optional<SpaceDestinations.Destination> world = target();
        if (card().isEmpty())
            return idle(Component.translatable("message.belvatix.module_no_card"));
        if (world.isEmpty())
            return idle(Component.translatable("message.belvatix.module_unvisited"));
        if (tier.ordinal() < VoltageTier.valueOf(kind.tier()).ordinal())
            return idle(Component.translatable("message.belvatix.module_needs_power", kind.tier()));
        // The looked-up world is refreshed when the destination changes or
        // every 100 ticks.
        if (lookedUpFor != world.get() || level.getGameTime() - lookedUpAt >= 100) {
            // Only the list that matches the kind is filled; the other is kept empty. The cache is
            // compared by identity, so only a different Destination object forces a lookup. The
            // pump multiplier table is indexed by mark - 1.
            this.veins = kind.mining ? OffWorldHarvest.veins(world.get()) : List.of();
            this.gases = kind.mining ? List.of() : OffWorldHarvest.gases(world.get(),
                    OrbitBalance.PUMP_MULTIPLIER[kind.mark - 1]);
            lookedUpFor = world.get();
            lookedUpAt = level.getGameTime();
        }
        List<OreVein> veins = this.veins;
        List<OffWorldHarvest.Draw> gases = this.gases;
        if (kind.mining ? veins.isEmpty() : gases.isEmpty())
            return idle(Component.translatable(
                    kind.mining ? "message.belvatix.module_no_ore" : "message.belvatix.module_no_gas",
                    world.get().name()));
        // Progress counts up to 100 paid steps. A step without enough energy takes nothing and
        // leaves progress where it is.
        if (progress < 100) {
            if (elevator.energy(level) < kind.euPerTick())
                return idle(Component.translatable("message.belvatix.module_no_energy"));
            elevator.drainEnergy(level, kind.euPerTick());
            progress++;
            return lit(true);
        }
        // Still resting after the output was full.
        if (level.getGameTime() < fullUntil)
            return idle(Component.translatable("message.belvatix.module_full"));
        if (kind.mining) {
            Fluid lubricant = ModFluids.get(FluidKind.LUBRICANT);
            // Lubricant per haul grows with the mark. Mk 2, for example, uses 200 mB.
            int needs = 100 * kind.mark;
            if (elevator.fluid(level, lubricant) < needs)
                return idle(Component.translatable("message.belvatix.module_no_lubricant", needs));
            List<ItemStack> haul = OffWorldHarvest.ores(veins, OrbitBalance.MINING_ORES[kind.mark - 1],
                    level.getRandom());
            List<ItemBusBlockEntity> buses = elevator.outputBuses(level);
            // Only drop the haul and spend lubricant if all of it fits.
            if (!BusOutput.put(buses, haul, true))
                return full(level);
            // The real put runs only after the simulated one succeeded. Lubricant is drained only
            // after the haul is placed.
            BusOutput.put(buses, haul, false);
            elevator.drainFluid(level, lubricant, needs);
        } else {
            // Any gas placed counts as done; a partial fill still ends the cycle.
            if (OffWorldHarvest.fill(elevator.outputTanks(level), gases) == 0)
                return full(level);
        }
        // Progress resets only once output is delivered. A full output leaves it at 100, so after
        // FULL_REST it retries without paying energy again.
        progress = 0;
        return lit(true);
    }

    /**
     * The assembler path: the {@link OrbitalAssembly} does the work; this
     * only checks the tier and reports the outcome.
     */
    private boolean assemble(SpaceElevatorBlockEntity elevator, ServerLevel level,
                             VoltageTier tier, ModuleKind kind) {
        if (tier.ordinal() < VoltageTier.valueOf(kind.tier()).ordinal())
            return idle(Component.translatable("message.belvatix.module_needs_power", kind.tier()));
        // A change in the run count marks the block entity changed so it gets saved.
        int runsBefore = assembly.runs();
        @Nullable Component why = assembly.work(elevator, level, tier,
                OrbitBalance.ASSEMBLER_PARALLEL[kind.mark - 1]);
        if (assembly.runs() != runsBefore)
            setChanged();
        if (why != null)
            return idle(why);
        return lit(true);
    }

    public int assemblyRuns() {
        return assembly.runs();
    }

    public int assemblySearches() {
        return assembly.searches;
    }

    private boolean full(ServerLevel level) {
        // Until this game time, work() returns "full" right after the energy phase.
        fullUntil = level.getGameTime() + FULL_REST;
        return idle(Component.translatable("message.belvatix.module_full"));
    }

    private boolean idle(Component why) {
        problem = why;
        return lit(false);
    }

    /**
     * Sets the lit state and marks the block entity changed while working.
     * Returns {@code want}.
     */
    private boolean lit(boolean want) {
        setLit(want);
        if (want) setChanged();
        return want;
    }

    public Component status() {
        if (problem != null)
            return problem;
        // Assemblers show the assembly state instead of a destination.
        if (!kind().needsCard()) {
            return assembly.busy()
                    ? Component.translatable("message.belvatix.assembler_module_status",
                            assembly.runs(), assembly.percent())
                    : Component.translatable("message.belvatix.assembler_module_idle");
        }
        Optional<SpaceDestinations.Destination> world = target();
        if (world.isEmpty())
            return Component.translatable(card().isEmpty()
                    ? "message.belvatix.module_no_card" : "message.belvatix.module_unvisited");
        // Progress runs 0 to 100, so the expression equals the percent. For example, 37 shows as
        // 37.
        return Component.translatable("message.belvatix.module_status", world.get().name(),
                progress * 100 / 100);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    // No automation access to the card slot.
    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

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
        // Only progress and the assembly persist. Cached lookups, problem and fullUntil start
        // fresh after a load.
        progress = input.getIntOr("progress", 0);
        assembly.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
        assembly.save(output);
    }
}
