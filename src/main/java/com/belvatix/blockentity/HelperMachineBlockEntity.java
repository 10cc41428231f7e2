/*
 * Runs the simple helper machines on the server, one machine kind and voltage tier per block. Each
 * tick advances a progress counter, and once it reaches the kind's interval for this tier a pulse
 * fires. The pulse checks energy and free space, then hands off to one of four behaviours:
 * fishing, collecting items, breaking a block or harvesting crops. Each behaviour pays energy per
 * action and pushes its results through insert into the nine slots. The problem field records why
 * the last pulse failed and feeds status and addInfo.
 */
package com.belvatix.blockentity;

import com.belvatix.block.CropSticksBlock;
import com.belvatix.block.HelperMachineBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.HelperKind;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The simple helper machines share this state + ticking loop. The nine inventory slots
 * are <em>internal storage</em>: whatever the machine catches or harvests accumulates there and
 * can be pulled out from any side (see {@link #getSlotsForFace}).
 */
public class HelperMachineBlockEntity extends TieredMachineBlockEntity {
    /**
     * Indices of all nine slots passed to the super constructor; both outputSlots and
     * getSlotsForFace hand out this one array.
     */
    private static final int[] ALL_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Read from the block at construction, which requires the state's block to be a
     * HelperMachineBlock; any other block throws ClassCastException.
     */
    private final HelperKind kind;
    /**
     * Ticks since the last pulse; it is zeroed when a pulse fires and is saved and loaded with the
     * block.
     */
    private int progress;
    /** Why nothing happened last pulse, shown in the machine's info. {@code null} once it's happy. */
    private @Nullable Component problem;

    public HelperMachineBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.HELPER_MACHINE.get(), pos, state, 9,
                ((HelperMachineBlock) state.getBlock()).tier);
        kind = ((HelperMachineBlock) state.getBlock()).kind;
    }

    public HelperKind kind() {
        return kind;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Returning here skips the progress count, so no pulse can fire on this tick.
        if (explodeIfOvervolted(level)) return;
        // Energy snapshot taken before any useEnergy call, compared at the end to tell whether the
        // stored amount moved this tick.
        int burnedBefore = energy;

        boolean didWork = false;
        // The counter is incremented before the compare, so with an interval of 20 the pulse fires
        // on the 20th tick after the last one and progress drops back to 0.
        if (++progress >= kind.interval(tier)) {
            progress = 0;
            // Clearing here drops last pulse's message; the checks below or a behaviour may set a
            // new one.
            problem = null;

            if (energy < kind.euPerAction(tier)) {
                problem = Component.translatable("message.belvatix.helper_no_power");
            } else if (!hasRoom()) {
                problem = Component.translatable("message.belvatix.helper_full");
            } else {
                // The switch covers every HelperKind constant and returns whether that behaviour
                // did anything.
                didWork = switch (kind) {
                    case FISHER -> fish(level);
                    case ITEM_COLLECTOR -> collect(level);
                    case BLOCK_BREAKER -> breakBlock(level);
                    case CROP_HARVESTER -> harvestCrops(level);
                };
            }
        }

        // A failed pulse with no problem set, such as a breaker facing air, leaves the light as it
        // was, as does every tick between pulses.
        if (didWork) {
            setLit(true);
        } else if (progress == 0 && problem != null) {
            // A full pulse went by without a single success — we're idle, whatever's wrong.
            setLit(false);
        }

        // Mark changed (and so sync energy) after work, at each pulse, or when energy moved.
        boolean energyChanged = energy != burnedBefore;
        // Example: with nothing to do and no energy change, only the pulse tick (progress 0)
        // passes true.
        changedWhile(didWork || progress == 0 || energyChanged);
    }

    // ---- The four behaviours ----

    private boolean fish(ServerLevel level) {
        // Needs at least five water source blocks in the 3x3 below the machine.
        int water = 0;
        // Scans the nine positions one block below the machine, x and z from -1 to 1.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                FluidState fluid = level.getFluidState(worldPosition.offset(x, -1, z));
                if (fluid.isSource() && fluid.is(FluidTags.WATER)) water++;
            }
        }
        // Five of the nine can be any mix of positions, as long as each is a water source.
        if (water < 5) {
            problem = Component.translatable("message.belvatix.fisher_needs_water", 5);
            return false;
        }

        // The origin is the centre of the block under the machine, and the tool is a fresh fishing
        // rod with no enchantments.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition.below()))
                .withParameter(LootContextParams.TOOL, new ItemStack(Items.FISHING_ROD))
                .create(LootContextParamSets.FISHING);

        // One catch costs one action's energy however many stacks the loot roll returns.
        useEnergy(kind.euPerAction(tier));
        for (ItemStack caught : table.getRandomItems(params)) {
            insert(caught);
        }
        return true;
    }

    private boolean collect(ServerLevel level) {
        int radius = HelperKind.collectorRadius(tier);
        boolean took = false;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(worldPosition).inflate(radius))) {
            // Stops the whole scan rather than skipping, once an entity is dead or the next pickup
            // can't be paid for.
            if (!item.isAlive() || energy < kind.euPerAction(tier)) break;
            ItemStack stack = item.getItem();
            int before = stack.getCount();
            // Inserting a copy leaves the entity's stack untouched; if the leftover still has the
            // original count, nothing fitted and no energy is charged.
            ItemStack left = insert(stack.copy());
            if (left.getCount() == before) continue;

            useEnergy(kind.euPerAction(tier));
            took = true;
            // A partial pickup leaves the remainder on the ground as the entity's new stack.
            if (left.isEmpty()) item.discard();
            else item.setItem(left);
        }
        return took;
    }

    private boolean breakBlock(ServerLevel level) {
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        BlockPos target = worldPosition.relative(facing);
        BlockState state = level.getBlockState(target);

        // Returning false without a problem means the pulse isn't reported as a failure and the
        // light stays as it was.
        if (state.isAir() || (state.getFluidState().isEmpty() == false
                && state.getFluidState().isSource())) {
            // Leave empty air and fluid sources alone.
            return false;
        }
        // A negative destroy speed marks an unbreakable block; any block with a block entity is
        // also refused.
        if (state.getDestroySpeed(level, target) < 0 || level.getBlockEntity(target) != null) {
            problem = Component.translatable("message.belvatix.breaker_cannot_break");
            return false;
        }

        // It always has a pickaxe handy — it's a quarry, not a hand.
        ItemStack tool = new ItemStack(tier == VoltageTier.LV ? Items.IRON_PICKAXE : Items.DIAMOND_PICKAXE);
        // Drops are computed first because the block state is gone after removal.
        List<ItemStack> drops = Block.getDrops(state, level, target, null, null, tool);

        useEnergy(kind.euPerAction(tier));
        // Play the break sound/particles, then remove without the vanilla drops: we route them
        // into storage ourselves.
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, target, Block.getId(state));
        // Drops that don't fit are popped into the world at the broken block's position.
        level.removeBlock(target, false);
        for (ItemStack drop : drops) {
            ItemStack left = insert(drop);
            if (!left.isEmpty()) Block.popResource(level, target, left);
        }
        return true;
    }

    private boolean harvestCrops(ServerLevel level) {
        // The scan covers (2r+1) by 3 by (2r+1) positions, from one below to one above; for a
        // radius of 2 that is 5 x 3 x 5 = 75 blocks.
        int radius = HelperKind.harvesterRadius(tier);
        boolean harvested = false;
        for (BlockPos pos : BlockPos.betweenClosed(
                worldPosition.offset(-radius, -1, -radius),
                worldPosition.offset(radius, 1, radius))) {
            // Checked before each crop, so one pulse can harvest several crops until energy or
            // empty slots run out.
            if (energy < kind.euPerAction(tier) || !hasRoom()) break;
            BlockState state = level.getBlockState(pos);

            List<ItemStack> drops;
            if (state.getBlock() instanceof CropSticksBlock) {
                // betweenClosed reuses one mutable position, so an immutable copy is passed on.
                drops = CropSticksBlock.harvest(level, pos.immutable(), level.getRandom());
                // An empty result means nothing was ripe, so the position is skipped without
                // charge.
                if (drops.isEmpty()) continue;
            } else if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                BlockPos at = pos.immutable();
                drops = new ArrayList<>(Block.getDrops(state, level, at, null));
                // Leave one of the seed item behind, like a player break.
                ItemStack seed = crop.getCloneItemStack(level, at, state, false, null);
                for (ItemStack drop : drops) {
                    if (ItemStack.isSameItem(drop, seed)) {
                        drop.shrink(1);
                        break;
                    }
                }
                // The crop is set back to age 0 in place, with UPDATE_ALL so neighbours and
                // clients see the change.
                level.setBlock(at, crop.getStateForAge(0), Block.UPDATE_ALL);
            } else {
                continue;
            }

            useEnergy(kind.euPerAction(tier));
            for (ItemStack drop : drops) {
                ItemStack left = insert(drop);
                // Leftovers spawn above the machine, not at the crop.
                if (!left.isEmpty()) Block.popResource(level, worldPosition.above(), left);
            }
            harvested = true;
        }
        return harvested;
    }

    private boolean hasRoom() {
        for (ItemStack stack : items) {
            if (stack.isEmpty()) return true;
        }
        return false;
    }

    /** Merges {@code stack} into the inventory; returns whatever didn't fit. */
    private ItemStack insert(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack existing = items.get(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack = ItemStack.EMPTY;
            }
        }
        setChanged();
        return stack;
    }

    @Override
    protected int[] outputSlots() {
        return ALL_SLOTS;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        // Null means no working sound for that kind.
        return switch (kind) {
            case FISHER -> SoundEvents.FISHING_BOBBER_SPLASH;
            case ITEM_COLLECTOR -> SoundEvents.ITEM_PICKUP;
            case BLOCK_BREAKER -> null; // breaking blocks already makes a sound
            case CROP_HARVESTER -> SoundEvents.CROP_BREAK;
        };
    }

    // ---- Status / info ----

    /** Whatever the info should say: the thing wrong right now, else a quiet idle line. */
    public @Nullable Component status() {
        // The fisher divides by 20 as integers and the breaker as a double, so an interval of 30
        // ticks shows 1 for the fisher and 1.5 for the breaker.
        if (problem != null) return problem;
        return switch (kind) {
            case FISHER -> Component.translatable("message.belvatix.fisher_status",
                    kind.interval(tier) / 20);
            case ITEM_COLLECTOR -> Component.translatable("message.belvatix.collector_status",
                    HelperKind.collectorRadius(tier));
            case BLOCK_BREAKER -> Component.translatable("message.belvatix.breaker_status",
                    kind.interval(tier) / 20.0);
            case CROP_HARVESTER -> Component.translatable("message.belvatix.harvester_status",
                    HelperKind.harvesterRadius(tier));
        };
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
        // The energy line is always added, after the status line.
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    // ---- Inventory: every side is a drawer for taking items out; no screen. ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        return ALL_SLOTS;
    }

    /**
     * Automation can never insert from any side; only the machine's own insert fills the slots.
     */
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    /**
     * Extraction is allowed from every slot on every side.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(
            int containerId, Inventory inventory) {
        // There is no screen, so no menu is created.
        return null;
    }

    // ---- Persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without the key starts the counter at 0.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
    }
}
