/*
 * Runs a formed multiblock each server tick: it pools the stored energy of all energy hatches,
 * charges each eligible stack in the input buses from that pool, and then drains the delivered
 * total back out of the hatches in list order. Charging happens before draining, so the pool sum
 * is the only bound on what one tick can hand out. Full items leave an input slot only once an
 * output bus has an empty slot for a copy. The per-tick counters feed the lit state and the status
 * text.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.ItemCharging;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Multiblock that charges the chargeable items in its input buses from the structure's energy hatches, at 16x the item's tier voltage (or the highest hatch tier's) per tick. Fully charged items are moved to the first empty slot of an output bus that takes them. */
public class EnergyInfuserBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /**
     * Returned for every face, so no hopper or pipe sees any slot on the controller itself.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.ENERGY_INFUSER);

    /**
     * Both counters are reset at the start of each tick, so they describe only the most recent
     * tick.
     */
    private long lastTickEu;
    private int charging;

    public EnergyInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ENERGY_INFUSER.get(), pos, state, 0);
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

    /** EU delivered to items last tick. */
    public long lastTickEu() {
        return lastTickEu;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Resetting before the structure check means an unformed structure reports zero and turns
        // unlit.
        lastTickEu = 0;
        charging = 0;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            List<EnergyHatchBlockEntity> hatches = structure.energyHatches(level);
            // Without hatches this is -1, and every stack is then skipped below.
            int maxTier = hatches.stream().mapToInt(h -> h.tier().ordinal()).max().orElse(-1);
            long available = hatches.stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
            for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
                for (int i = 0; i < bus.getContainerSize(); i++) {
                    ItemStack stack = bus.getItem(i);
                    // The maxTier < 0 test, together with the tier cap below, keeps an item from
                    // being charged past the tier the structure supplies.
                    if (maxTier < 0 || !ItemCharging.chargeable(stack)) {
                        continue;
                    }
                    // an item above the highest hatch tier is left alone
                    VoltageTier cap = ItemCharging.tier(stack);
                    if (cap != null && cap.ordinal() > maxTier) {
                        continue;
                    }
                    long room = ItemCharging.room(stack);
                    if (room > 0) {
                        charging++;
                        // An item with no tier of its own is charged at the highest hatch tier.
                        // For example, a voltage of 32 gives a rate of 512 EU per tick.
                        long rate = (cap != null ? cap : VoltageTier.values()[maxTier]).voltage * 16L;
                        // The request is the smallest of room, rate and pool. With room 1000, rate
                        // 512 and 300 left in the pool, 300 is requested.
                        long given = ItemCharging.charge(stack, Math.min(Math.min(room, rate), available));
                        if (given > 0) {
                            available -= given;
                            lastTickEu += given;
                            bus.setChanged();
                        }
                    }
                    // This runs even when room was 0, so a stack that was already full on
                    // insertion is still moved. If no output slot is free, the item stays put and
                    // is charged with nothing next tick.
                    if (ItemCharging.full(stack) && moveOut(level, stack)) {
                        bus.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
            long owed = lastTickEu;
            for (EnergyHatchBlockEntity hatch : hatches) {
                if (owed <= 0) {
                    break;
                }
                // A hatch may give less than asked, so the rest is taken from the next hatch. The
                // int cast caps a single request at Integer.MAX_VALUE.
                owed -= hatch.drain((int) Math.min(owed, Integer.MAX_VALUE));
            }
        }
        setLit(lastTickEu > 0);
        changedWhile(lastTickEu > 0);
    }

    /**
     * Takes only an empty slot and never merges into an existing stack. It copies the stack
     * because the caller clears the input slot only after a true result.
     */
    private boolean moveOut(ServerLevel level, ItemStack stack) {
        for (ItemBusBlockEntity bus : structure.outputBuses(level)) {
            if (!bus.takesOutput(stack)) {
                continue;
            }
            for (int i = 0; i < bus.getContainerSize(); i++) {
                if (bus.getItem(i).isEmpty()) {
                    bus.setItem(i, stack.copy());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        // Reports the number of stacks that had room this tick and the EU they received.
        return Component.translatable("message.belvatix.energy_infuser_status", charging, lastTickEu);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    /**
     * Refuses automated insertion on every slot and side.
     */
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // no inventory of its own, so no menu
        return null;
    }
}
