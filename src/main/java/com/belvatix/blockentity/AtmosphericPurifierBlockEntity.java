package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.pollution.Pollution;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The atmospheric purifier multiblock controller: once a second it removes pollution from every
 * chunk within its reach, paid for in EU from its energy hatches, wearing down the turbine rotor
 * in its slot.
 */
public class AtmosphericPurifierBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /** The item slot holding the turbine rotor. */
    public static final int ROTOR_SLOT = 0;
    private static final int[] NO_SLOTS = {};

    private final MultiblockController structure = new MultiblockController(PowerRegistry.ATMOSPHERIC_PURIFIER_PATTERN.get());
    private long energy; // EU banked from the energy hatches, spent cleaning
    /** Units cleaned last second — drives the lit state and the status readout. */
    private int cleanedLastSecond;
    /** Chunk radius the purifier reaches, from the best energy hatch tier; -1 = none. */
    private int reach = -1;
    /** Why the purifier is idle right now, or null while it runs. */
    private @Nullable Component problem;

    public AtmosphericPurifierBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ATMOSPHERIC_PURIFIER_ENTITY.get(), pos, state, 1);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    /** The turbine rotor in the controller; empty when no rotor is slotted. */
    public ItemStack rotor() {
        return items.get(ROTOR_SLOT);
    }

    public void setRotor(ItemStack rotor) {
        items.set(ROTOR_SLOT, rotor);
        setChanged();
    }

    /**
     * Units the purifier cleaned last second — the pollution readout. Zero either because the
     * air is already clean or because the cycle is stopped; {@link #status()} says which.
     */
    public int cleanedLastSecond() {
        return cleanedLastSecond;
    }

    /**
     * How many chunks each side of the centre the purifier reaches: -1 below MV, then 0 at MV
     * and one chunk further per tier above, capped at 3.
     */
    public static int reach(VoltageTier tier) {
        // Worked values: MV gives 0 (just its own chunk), one tier above MV gives 1 (a 3x3
        // square), and three or more tiers above all give 3 (a 7x7 square). Any tier below MV
        // gives -1, which means no reach.
        return tier.ordinal() < VoltageTier.MV.ordinal() ? -1 : Math.min(3, tier.ordinal() - VoltageTier.MV.ordinal());
    }

    /**
     * The units cleaned from one chunk per second under a rotor: 1500, times its flow rate and
     * its efficiency capped at 1.
     */
    public static int cleanPerChunk(TurbineRotorItem.Stats rotor) {
        // For example, flow 0.8 with efficiency 1.2 gives 1500 × 0.8 × 1 = 1200. Efficiency above
        // 1 adds nothing, while efficiency below 1 scales the result down.
        return (int) Math.round(1500d * rotor.flow() * Math.min(1d, rotor.efficiency()));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        if (!formed) {
            // Clearing the problem lets status() report the incomplete structure instead of a
            // stale idle reason.
            problem = null;
            setLit(false);
            return;
        }
        List<EnergyHatchBlockEntity> hatches = structure.energyHatches(level);
        VoltageTier tier = null;
        for (EnergyHatchBlockEntity hatch : hatches) {
            if (tier == null || hatch.tier().ordinal() > tier.ordinal()) tier = hatch.tier();
        }
        // With no energy hatch, tier stays null, reach is -1 and perSecond is 0.
        reach = tier == null ? -1 : reach(tier);
        // One second's worth of the best hatch voltage, capped at IV.
        long perSecond = tier == null ? 0 : Math.min(tier.voltage, VoltageTier.IV.voltage) * 20L;

        // Tops the bank up to one second's worth, taking from hatches in list order, and stops
        // once full. Each request is capped to an int because drain takes an int.
        for (EnergyHatchBlockEntity hatch : hatches) {
            if (energy >= perSecond) break;
            energy += (long) hatch.drain((int) Math.min(Integer.MAX_VALUE, perSecond - energy));
        }

        if ((level.getGameTime() + worldPosition.asLong()) % 20L == 0L) { // once per second, staggered by position
            // Only the first failing check is reported, in the order power tier, rotor, banked
            // energy.
            problem = tier == null || reach < 0 ? Component.translatable("message.belvatix.purifier_needs_power")
                    : !(rotor().getItem() instanceof TurbineRotorItem) ? Component.translatable("message.belvatix.turbine_no_rotor")
                    : energy < perSecond ? Component.translatable("message.belvatix.helper_no_power") : null;
            cleanedLastSecond = 0;
            if (problem == null) {
                // The problem is null only when the slot holds a TurbineRotorItem, so this cast
                // holds.
                cleanedLastSecond = clean(level, cleanPerChunk(((TurbineRotorItem) rotor().getItem()).stats));
                // Energy and wear are charged only when something was removed, so clean air costs
                // nothing.
                if (cleanedLastSecond > 0) energy -= perSecond;
                if (cleanedLastSecond > 0 && wear(rotor())) {
                    // A worn-out rotor empties the slot, so the next second reports the missing
                    // rotor.
                    setRotor(ItemStack.EMPTY);
                    level.playSound(null, worldPosition, SoundEvents.ITEM_BREAK.value(),
                            SoundSource.BLOCKS, 1f, 0.8f);
                }
                setChanged();
            }
        }
        // This runs every tick but follows the result of the last whole second.
        setLit(cleanedLastSecond > 0);
    }

    /** Cleans every chunk within reach once and returns the units removed. */
    private int clean(ServerLevel level, int each) {
        Pollution pollution = Pollution.get(level);
        ChunkPos centre = ChunkPos.containing(worldPosition);
        int total = 0;
        // A reach of r covers (2r+1)² chunks: 49 at reach 3. A reach of -1 would run no
        // iterations.
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                ChunkPos chunk = new ChunkPos(centre.x() + dx, centre.z() + dz);
                int there = pollution.amount(chunk);
                if (there > 0) {
                    // A chunk never goes below zero. Each chunk gives up at most `each` units per
                    // second.
                    int taken = Math.min(there, each);
                    pollution.add(chunk, -taken);
                    total += taken;
                }
            }
        }
        return total;
    }

    /** One point of rotor wear; true when the rotor gives out. */
    private static boolean wear(ItemStack rotor) {
        // An empty or unbreakable rotor never wears out.
        if (rotor.isEmpty() || !rotor.isDamageableItem()) return false;
        rotor.setDamageValue(rotor.getDamageValue() + 1);
        return rotor.getDamageValue() >= rotor.getMaxDamage();
    }

    /** The controller's status line: incomplete, idle reason, clean air, or what it cleaned. */
    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        if (problem != null) return problem;
        // A reach of 2 gives a 5 by 5 area. The max keeps the side at 1 when reach is -1.
        int side = 2 * Math.max(0, reach) + 1;
        if (cleanedLastSecond == 0)
            return Component.translatable("message.belvatix.purifier_clean_air", side, side);
        return Component.translatable("message.belvatix.purifier_status", cleanedLastSecond, side, side);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    // No automated access to the rotor slot.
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
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Only the banked energy is saved. Reach, problem and the last-second count are rebuilt on
        // the next ticks.
        energy = in.getLongOr("energy", 0L);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putLong("energy", energy);
    }
}
