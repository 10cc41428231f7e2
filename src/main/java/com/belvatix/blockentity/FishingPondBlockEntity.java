/*
 * Runs a formed multiblock that, each server tick with at least an LV hatch present, advances a
 * counter and casts once it reaches the cycle length. A cast may consume one bait, caps the roll
 * count by the pooled hatch energy, and rolls the fishing loot table. Each catch is stored into
 * the output buses by merging or filling slots, and the rolls actually made are then drained from
 * the hatches in list order. The cast's result and the roll counter drive the lit state.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Multiblock that rolls the vanilla fishing loot table every 100 ticks: 2^(tier - LV) rolls for the highest energy hatch tier, doubled when a bait item is taken from an input bus (bait also adds luck). Each roll costs 16x the tier voltage in EU. Catches go to the output buses. */
public class FishingPondBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /** Items taken from the input buses as bait. */
    public static final TagKey<Item> BAIT = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("belvatix", "fishing_bait"));

    /**
     * Number of qualifying ticks between two casts.
     */
    private static final int CYCLE = 100;
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.FISHING_POND);

    /**
     * Only advances while a hatch of LV or above exists. It keeps its value, and does not reset,
     * when the structure breaks or the tier drops.
     */
    private int progress;
    /**
     * Set by each cast to the number of rolls made and paid for, and kept until the next cast.
     */
    private int lastRolls;

    public FishingPondBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.FISHING_POND.get(), pos, state, 0);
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

    public int lastRolls() {
        return lastRolls;
    }

    @Override
    public void serverTick(ServerLevel level) {
        boolean working = false;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            List<EnergyHatchBlockEntity> hatches = structure.energyHatches(level);
            // Enum natural order is ordinal order, so this is the highest hatch tier, or null when
            // there are no hatches.
            VoltageTier tier = hatches.stream().map(EnergyHatchBlockEntity::tier).max(Comparator.naturalOrder()).orElse(null);
            // Because of short-circuiting, progress is incremented only when the tier qualifies.
            // The cast fires on the 100th qualifying tick.
            if (tier != null && tier.ordinal() >= VoltageTier.LV.ordinal() && ++progress >= CYCLE) {
                progress = 0;
                working = cast(level, tier, hatches);
            } else {
                // Between casts the pond stays lit if the last cast made any rolls.
                working = progress > 0 && lastRolls > 0;
            }
        }
        setLit(working);
        changedWhile(working || progress != 0);
    }

    private boolean cast(ServerLevel level, VoltageTier tier, List<EnergyHatchBlockEntity> hatches) {
        // Subtraction binds tighter than the shift, so LV gives 1 roll, the next tier 2 and the
        // one after that 4.
        int rolls = 1 << tier.ordinal() - VoltageTier.LV.ordinal();
        // Bait is taken before the energy check, so it is consumed even when no roll can be paid
        // for.
        boolean baited = takeBait(level);
        if (baited) {
            rolls *= 2;
        }
        long euPerRoll = tier.voltage * 16L;
        long available = hatches.stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
        // Integer division floors the count. With 4 rolls at 512 EU each and 1500 EU pooled, only
        // 2 rolls are made.
        rolls = (int) Math.min(rolls, available / euPerRoll);
        lastRolls = 0;
        // When nothing is affordable, the cast returns false, the pond turns unlit and lastRolls
        // stays 0.
        if (rolls <= 0) {
            return false;
        }
        LootTable table = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING);
        for (int i = 0; i < rolls; i++) {
            // Each roll gets fresh parameters: the controller's centre as origin and a new fishing
            // rod as tool.
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                    .withParameter(LootContextParams.TOOL, new ItemStack(Items.FISHING_ROD))
                    .withLuck(baited ? 2.0f : 0.0f) // bait adds luck
                    .create(LootContextParamSets.FISHING);
            boolean stored = true;
            for (ItemStack caught : table.getRandomItems(params)) {
                stored &= store(level, caught);
            }
            // A roll is counted, and so charged, even if part of its catch did not fit.
            lastRolls++;
            if (!stored) {
                break; // output buses are full
            }
        }
        // Payment covers only the rolls made, so an early stop on full buses costs less.
        long owed = euPerRoll * lastRolls;
        for (EnergyHatchBlockEntity hatch : hatches) {
            if (owed <= 0) {
                break;
            }
            owed -= hatch.drain((int) Math.min(owed, Integer.MAX_VALUE));
        }
        return true;
    }

    /**
     * Takes a single item from the first bait slot found, scanning buses and slots in order.
     */
    private boolean takeBait(ServerLevel level) {
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            for (int i = 0; i < bus.getContainerSize(); i++) {
                if (bus.getItem(i).is(BAIT)) {
                    bus.removeItem(i, 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on a copy. An empty slot receives the whole remainder, while a matching stack with the
     * same components is topped up to its max size. Scanning goes on through later buses until
     * nothing is left. The result is true only if everything fit, and any remainder is discarded.
     */
    private boolean store(ServerLevel level, ItemStack caught) {
        ItemStack left = caught.copy();
        for (ItemBusBlockEntity bus : structure.outputBuses(level)) {
            if (!bus.takesOutput(left)) {
                continue;
            }
            for (int i = 0; i < bus.getContainerSize() && !left.isEmpty(); i++) {
                ItemStack there = bus.getItem(i);
                if (there.isEmpty()) {
                    bus.setItem(i, left);
                    left = ItemStack.EMPTY;
                } else if (ItemStack.isSameItemSameComponents(there, left) && there.getCount() < there.getMaxStackSize()) {
                    int moved = Math.min(left.getCount(), there.getMaxStackSize() - there.getCount());
                    there.grow(moved);
                    left.shrink(moved);
                    bus.setChanged();
                }
            }
        }
        return left.isEmpty();
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        return Component.translatable("message.belvatix.fishing_pond_status", lastRolls, 5);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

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
        // buses and hatches are the interface, so no menu
        return null;
    }
}
