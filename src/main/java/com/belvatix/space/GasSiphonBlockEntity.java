/*
 * Controller of the gas siphon multiblock. Each server tick it checks the structure, refreshes its
 * cached gas draws for the pinned or current world, and then either spends energy on one of 20
 * progress steps or, once progress reaches 20, pours gases into the output hatches and starts
 * over. The tick also records a single problem and a working flag, which status() and the lit
 * state then report. Only progress is saved; the gas cache starts out null and is rebuilt on the
 * first tick.
 */
package com.belvatix.space;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** The gas siphon's controller. */
public class GasSiphonBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(GasSiphon.PATTERN);
    private int progress;
    /**
     * Null until the first tick, so the first tick always performs a lookup.
     */
    private @Nullable List<OffWorldHarvest.Draw> gases;
    private long gasesAt;
    private boolean working;
    /**
     * Cleared at the start of each tick and set by at most one branch, so status() shows only the
     * current reason.
     */
    private @Nullable Component problem;
    /** The pinned destination; null means: read it off our own dimension. */
    private SpaceDestinations.@Nullable Destination pinnedWorld;

    public GasSiphonBlockEntity(BlockPos pos, BlockState state) {
        super(OrbitalBlocks.GAS_SIPHON_ENTITY.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null)
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.ELYTRA_FLYING;
    }

    /**
     * The cached gases are not cleared here, so a newly pinned world takes effect at the next
     * 100-tick refresh.
     */
    public void pinWorld(SpaceDestinations.@Nullable Destination world) {
        pinnedWorld = world;
    }

    /**
     * The world this siphon draws from — the pinned one, else the destination
     * of the dimension it sits in, if any.
     */
    public Optional<SpaceDestinations.Destination> world(ServerLevel level) {
        return pinnedWorld != null ? Optional.of(pinnedWorld)
                : SpaceDestinations.byDimension(level.dimension());
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Both are reset here so that a tick doing no work leaves the machine dark and shows no
        // stale reason.
        working = false;
        problem = null;
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // An unformed structure gives a null tier, which the tier check below treats as too low.
        VoltageTier tier = formed ? structure.energyTier(level) : null;
        Optional<SpaceDestinations.Destination> world = world(level);
        if (gases == null || level.getGameTime() - gasesAt >= 100) {
            // The world's gases are looked up again every 100 ticks.
            gases = world.map(w -> OffWorldHarvest.gases(w, 2)).orElse(List.of());
            gasesAt = level.getGameTime();
        }
        List<OffWorldHarvest.Draw> gases = this.gases;
        // The checks run in a fixed order: structure, then tier, then gases, then progress. Only
        // the first failing check sets the problem.
        if (!formed)
            problem = Component.translatable("message.belvatix.multiblock_incomplete");
        else if (tier == null || tier.ordinal() < GasSiphon.TIER.ordinal())
            problem = Component.translatable("message.belvatix.elevator_needs_power", GasSiphon.TIER.label());
        else if (gases.isEmpty())
            problem = Component.translatable("message.belvatix.siphon_no_air");
        else if (progress < 20) {
            // Each step costs 7680 EU, so a full cycle of 20 steps costs 153600 EU. Nothing is
            // drained unless the hatches together hold the whole amount.
            int eu = 7680;
            if (energy(level) >= eu) {
                drainEnergy(level, eu);
                progress++;
                working = true;
            } else
                problem = Component.translatable("message.belvatix.module_no_energy");
        } else if (OffWorldHarvest.fill(structure.outputTanks(level), gases) > 0) {
            // Progress resets only when fill moved some gas. When the tanks are full, progress
            // stays at 20 and later ticks retry the fill without spending energy.
            progress = 0;
            working = true;
        } else
            problem = Component.translatable("message.belvatix.module_full");
        setLit(working);
        // Marked changed only when working, so the saved progress follows real work.
        if (working)
            setChanged();
    }

    private long energy(ServerLevel level) {
        // The energy available is the sum over all energy hatches.
        return structure.energyHatches(level).stream().mapToLong(h -> h.energy()).sum();
    }

    private void drainEnergy(ServerLevel level, int amount) {
        // Each hatch, in list order, gives what it can, and the loop stops once the amount is
        // covered.
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (amount <= 0)
                break;
            amount -= hatch.drain(amount);
        }
    }

    @Override
    public @Nullable Component status() {
        if (problem != null)
            return problem;
        // The world name needs a ServerLevel, so any other level shows an empty name.
        Component name = level instanceof ServerLevel server
                ? world(server).map(SpaceDestinations.Destination::name).orElse(Component.empty())
                : Component.empty();
        // Shows progress as a percentage of 20 steps; for example, 10 steps gives 10 * 100 / 20 =
        // 50.
        return Component.translatable("message.belvatix.siphon_status", name,
                progress * 100 / 20);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    /**
     * No slots are exposed on any face, and nothing can be inserted or extracted.
     */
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
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
    }
}
