/*
 * Runs the bedrock drill controller on each server tick. The MultiblockController checks the
 * structure and supplies the energy tier, energy hatches, input tanks and output buses. The
 * controller settles which vein to work: a pinned one, a cached one, or the one BedrockVeins plans
 * for its chunk. While tier, vein and lubricant allow, a progress counter climbs by one per
 * powered tick; once full, a rolled haul goes into the output buses. The tick leaves progress,
 * working and noVein set, and status() reads them. Only progress and the cached vein are saved.
 */
package com.belvatix.ruins;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.material.OreVein;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The drill controller. It works the bedrock vein whose field covers its chunk, unless a vein has
 * been pinned to it.
 */
public class BedrockDrillBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /**
     * One shared empty array, so no face exposes any slot to automation.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(BedrockDrill.PATTERN);

    /**
     * Counts powered ticks from 0 up to INTERVAL. At INTERVAL it stays put until a haul fits the
     * buses.
     */
    private int progress;
    /**
     * Cleared at the start of every tick and set only when that tick spent energy or delivered a
     * haul; it drives the lit state and the status wording.
     */
    private boolean working;
    /** Whether the last tick found the formed drill without a vein — surfaced in {@link #status()}. */
    private boolean noVein;
    /** A vein pinned to this controller, used instead of the one under its chunk. */
    private @Nullable OreVein pinnedVein;
    /** The vein read from the chunk the first time it is needed, and saved. */
    private @Nullable OreVein found;

    public BedrockDrillBlockEntity(BlockPos pos, BlockState blockState) {
        super(Ruins.BEDROCK_DRILL_ENTITY.get(), pos, blockState, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.GRINDSTONE_USE;
    }

    /** Points the controller at a specific vein, or clears the pin with {@code null}. */
    public void pinVein(@Nullable OreVein vein) {
        pinnedVein = vein;
    }

    /** The vein this drill works, reading and saving the chunk plan the first time it asks. */
    public @Nullable OreVein vein(ServerLevel level) {
        // The pin wins over the chunk's vein. It is never saved, so after a reload the drill falls
        // back to the chunk's vein.
        if (pinnedVein != null) {
            return pinnedVein;
        }
        if (found != null) {
            return found;
        }
        // When no vein covers the chunk, found stays null and this lookup is repeated on every
        // call.
        var plan = BedrockVeins.at(level, ChunkPos.containing(worldPosition));
        found = plan == null ? null : plan.vein();
        if (found != null) {
            // Marks the entity dirty so saveAdditional writes the newly cached vein.
            setChanged();
        }
        return found;
    }

    @Override
    public void serverTick(ServerLevel level) {
        working = false;
        boolean formed = structure.tick(level, worldPosition,
                getBlockState().getValue(MachineBlock.FACING));
        // An unformed structure skips both the energy and the vein lookups.
        VoltageTier tier = formed ? structure.energyTier(level) : null;
        OreVein vein = formed ? vein(level) : null;
        noVein = formed && vein == null;
        // A stop here leaves progress untouched, so work resumes where it left off once a hatch of
        // EV or better and a vein are present.
        if (vein == null || tier == null || tier.ordinal() < BedrockDrill.TIER.ordinal()) {
            setLit(false);
            return;
        }
        // Lubricant for a whole haul must be present even during the powered ticks, but it is only
        // spent when the haul is delivered.
        boolean hasLube = fluid(level, lubricant()) >= BedrockDrill.LUBRICANT_PER_HAUL;
        // With INTERVAL 100 and 512 EU per tick, progress climbs from 0 to 100 over 100 powered
        // ticks, 51,200 EU in all. A later tick then delivers the haul.
        if (progress < BedrockDrill.INTERVAL) {
            if (hasLube && energy(level) >= BedrockDrill.EU_PER_TICK) {
                drainEnergy(level, BedrockDrill.EU_PER_TICK);
                progress++;
                working = true;
            }
        } else if (hasLube) {
            List<ItemStack> haul = new ArrayList<>();
            // At EV this gives 1 ore; at any higher tier it gives 2.
            int ores = BedrockDrill.ORES_PER_HAUL
                    * (tier.ordinal() > BedrockDrill.TIER.ordinal() ? 2 : 1);
            for (int i = 0; i < ores; i++) {
                ItemStack ore = BedrockVeins.haul(vein, level.getRandom());
                // Empty rolls are dropped, so a haul can come out smaller than the roll count.
                if (!ore.isEmpty()) {
                    haul.add(ore);
                }
            }
            // The first call only checks that the buses would accept the haul, and the second
            // inserts it. If the haul doesn't fit, progress stays at INTERVAL, nothing is spent,
            // and a fresh haul is rolled next tick.
            if (BusOutput.put(structure.outputBuses(level), haul, true)) {
                BusOutput.put(structure.outputBuses(level), haul, false);
                drainFluid(level, lubricant(), BedrockDrill.LUBRICANT_PER_HAUL);
                progress = 0;
                working = true;
            }
        }
        setLit(working);
        if (working) {
            setChanged();
        }
    }

    private static Fluid lubricant() {
        return ModFluids.get(FluidKind.LUBRICANT);
    }

    /**
     * Sums the lubricant across every input tank that holds it.
     */
    private int fluid(ServerLevel level, Fluid fluid) {
        return structure.inputTanks(level).stream()
                .filter(t -> t.fluid().isSame(fluid))
                .mapToInt(FluidTank::amount)
                .sum();
    }

    /**
     * Takes from the tanks in list order, subtracting what each one gave, until the amount is
     * covered.
     */
    private void drainFluid(ServerLevel level, Fluid fluid, int amount) {
        for (FluidTank tank : structure.inputTanks(level)) {
            if (amount <= 0) {
                return;
            }
            if (tank.fluid().isSame(fluid)) {
                amount -= tank.drain(amount);
            }
        }
    }

    /**
     * Summed as a long so that large hatch totals cannot overflow an int.
     */
    private long energy(ServerLevel level) {
        return structure.energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    /**
     * Spreads the drain over the hatches in order, taking from each until the amount is covered.
     */
    private void drainEnergy(ServerLevel level, int amount) {
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (amount <= 0) {
                return;
            }
            amount -= hatch.drain(amount);
        }
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        if (noVein) {
            return Component.translatable("message.belvatix.bedrock_drill_no_vein");
        }
        // Integer division truncates: progress 37 shows 37%. A drill stuck at INTERVAL waiting for
        // bus space shows 100%.
        int pct = progress * 100 / BedrockDrill.INTERVAL;
        return Component.translatable("message.belvatix.bedrock_drill_status", pct,
                Component.translatable(working ? "message.belvatix.drill_working"
                        : "message.belvatix.drill_waiting"));
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key gives 0, so a fresh controller starts from the beginning.
        progress = input.getIntOr("progress", 0);
        // The saved id is matched against every OreVein id. An unknown id leaves found null, and
        // the vein is read from the chunk again.
        found = input.getString("vein")
                .flatMap(id -> Arrays.stream(OreVein.values())
                        .filter(v -> v.id.equals(id)).findFirst())
                .orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
        // Only the cached vein is written. working and noVein are rebuilt on the next tick.
        if (found != null) {
            output.putString("vein", found.id);
        }
    }

}
