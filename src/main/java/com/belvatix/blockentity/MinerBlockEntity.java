/*
 * Each server tick the miner, unless it has just exploded from overvoltage, counts down a cooldown
 * and, with enough energy, asks findOre for the next ore in the square layer below it. findOre
 * walks the layer with a cursor, checks at most 64 positions a tick, and calls descend to drop one
 * layer, paying one mining pipe, when the layer is done. When the ore's drops have room in empty
 * output slots, mine stores them, breaks the block and moves the cursor on, and the cooldown
 * restarts. Depth, cursor and finished are saved; cooldown is not, so it starts at zero after a
 * load.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MinerBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The miner drives itself: it descends, finds ore within radius, mines it into
 * its own inventory, and stops when it reaches bedrock or runs out of mining
 * pipe.
 */
public class MinerBlockEntity extends TieredMachineBlockEntity {

    /** The slot holding mining pipe; one pipe is used per block of depth. */
    public static final int PIPE_SLOT = 0;
    /**
     * Slot 0 holds pipe and slots 1 to 9 take output, ten slots in all.
     */
    public static final int OUTPUT_COUNT = 9;

    private static final int[] OUTPUTS = IntStream.rangeClosed(1, OUTPUT_COUNT).toArray();
    private static final int[] ALL = IntStream.rangeClosed(0, OUTPUT_COUNT).toArray();

    /** The most positions checked per tick. */
    private static final int SCAN_PER_TICK = 64;

    /** Small ores count as ore too. */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> SMALL_ORES =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "small_ores"));

    /* -- per tier ------------------------------------------------------------ */

    /** Scan radius: 8 blocks per tier, starting at LV. */
    public static int radius(VoltageTier tier) {
        // LV gives 8 (a 17 by 17 layer), the next tier 16, and so on.
        return 8 * (tier.ordinal() - VoltageTier.LV.ordinal() + 1);
    }

    public static int interval(VoltageTier tier) {
        // Ticks between ores: 16 at LV, halving per tier; the cooldown floor of 1 covers tiers
        // where this reaches 0.
        return 16 >> (tier.ordinal() - VoltageTier.LV.ordinal());
    }

    public static int euPerOre(VoltageTier tier) {
        // For example, a tier of 32 volts pays 128 EU per ore.
        return tier.voltage * 4;
    }

    public static boolean isOre(BlockState state) {
        return state.is(net.neoforged.neoforge.common.Tags.Blocks.ORES) || state.is(SMALL_ORES);
    }

    /**
     * Layers the head has gone down; 0 means no layer has been entered yet, and the scanned layer
     * sits depth blocks below the machine.
     */
    private int depth;
    /**
     * Index into the current layer's grid, row-major over x then z.
     */
    private int cursor;
    private int cooldown;
    /**
     * Set only by descend at bedrock or the world's bottom, and it stops all further mining.
     */
    private boolean finished;

    public MinerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.MINER.get(), pos, state,
                1 + OUTPUT_COUNT, ((MinerBlock) state.getBlock()).tier);
    }

    public int depth() {
        return depth;
    }

    public boolean finished() {
        return finished;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.STONE_BREAK;
    }

    @Override
    protected int[] outputSlots() {
        return OUTPUTS;
    }

    /* -- behaviour ----------------------------------------------------------- */

    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) return;

        boolean mined = false;
        int cursorBefore = cursor;
        int depthBefore = depth;
        long energyBefore = energy;
        // The cooldown is decremented on every unfinished tick, even without energy, so work
        // resumes as soon as power arrives.
        if (!finished && --cooldown <= 0 && energy >= euPerOre(tier)) {
            BlockPos ore = findOre(level);
            List<ItemStack> drops = ore == null ? List.of() : Block.getDrops(
                    level.getBlockState(ore), level, ore, null, null, pickaxe());
            // An ore is only mined when its drops have room; otherwise it stays in the ground.
            if (ore != null && roomFor(drops)) {
                mine(level, ore, drops);
                useEnergy(euPerOre(tier));
                // Example: LV interval 16 with a speed factor of 2.0 gives 8 ticks; the max keeps
                // it at 1 or more.
                cooldown = Math.max(1, (int) Math.round(interval(tier)
                        / com.belvatix.api.TechyBalance.get(
                                com.belvatix.api.TechyBalance.Key.MINER_SPEED)));
                mined = true;
            }
        }
        setLit(mined);
        // Reports whether mining, scanning, descending or energy use changed anything this tick.
        changedWhile(mined || cursor != cursorBefore || depth != depthBefore || energy != energyBefore);
    }

    /** The next ore inside the radius at this level, descending when a level is done. */
    private @Nullable BlockPos findOre(ServerLevel level) {
        int radius = radius(tier);
        int side = 2 * radius + 1;
        // A descent also spends one of the 64 steps, so an ore-free 17 by 17 layer (289 positions)
        // takes at least five ticks.
        for (int scanned = 0; scanned < SCAN_PER_TICK; scanned++) {
            // With depth 0 the first call descends before scanning anything.
            if (depth == 0 || cursor >= side * side) {
                if (!descend(level)) return null;
                continue;
            }
            // Radius 8, cursor 20: x offset 20 % 17 - 8 = -5, z offset 20 / 17 - 8 = -7.
            BlockPos pos = worldPosition.offset(cursor % side - radius, -depth, cursor / side - radius);
            // Wait until the position is loaded.
            if (!level.isLoaded(pos)) return null;
            cursor++;
            if (isOre(level.getBlockState(pos))) {
                // If the drops do not fit, the cursor stays on this ore and it is found again next
                // tick.
                cursor--; // mine() advances past the block we are about to take
                return pos;
            }
        }
        return null;
    }

    /** Lowers the head by one block; pulls a pipe out of the machine to do it. */
    private boolean descend(ServerLevel level) {
        BlockPos next = worldPosition.below(depth + 1);
        // Reaching the bottom ends the run for good, unlike a missing pipe below.
        if (next.getY() < level.getMinY() || level.getBlockState(next).is(net.minecraft.world.level.block.Blocks.BEDROCK)) {
            finished = true;
            return false;
        }
        ItemStack pipes = items.get(PIPE_SLOT);
        // Without pipe this returns false but leaves finished unset, so every later scan retries
        // the descent until pipe is added.
        if (!pipes.is(PowerRegistry.MINING_PIPE.get())) return false;
        pipes.shrink(1);
        depth++;
        cursor = 0;
        return true;
    }

    /**
     * Drops are computed as if broken with an unenchanted diamond pickaxe.
     */
    private static ItemStack pickaxe() {
        return new ItemStack(Items.DIAMOND_PICKAXE);
    }

    /** Whether there is an empty output slot for every drop. */
    private boolean roomFor(List<ItemStack> drops) {
        // Only empty slots count, so two drops need two empty slots even when a matching stack
        // could absorb one.
        int free = 0;
        for (int slot : OUTPUTS) if (items.get(slot).isEmpty()) free++;
        return free >= drops.size();
    }

    private void mine(ServerLevel level, BlockPos ore, List<ItemStack> drops) {
        // Each drop merges into stacks in slot order, and the first empty slot takes its whole
        // remainder; roomFor's check means every drop lands.
        for (ItemStack drop : drops) {
            for (int slot : OUTPUTS) {
                ItemStack stack = items.get(slot);
                if (stack.isEmpty()) {
                    items.set(slot, drop.copy());
                    drop.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(stack, drop)) {
                    int moved = Math.min(drop.getCount(), stack.getMaxStackSize() - stack.getCount());
                    stack.grow(moved);
                    drop.shrink(moved);
                }
                if (drop.isEmpty()) break;
            }
        }
        // Drops are already stored, so the block is broken without dropping items.
        level.destroyBlock(ore, false);
        cursor++;
    }

    /* -- info ---------------------------------------------------------------- */

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        lines.add(Component.translatable(
                finished ? "message.belvatix.miner_finished" : "message.belvatix.miner_depth",
                depth, radius(tier)));
    }

    /* -- inventory ----------------------------------------------------------- */

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Every face exposes all slots; canPlaceItem and canTakeItemThroughFace narrow this to
        // pipe in and outputs out.
        return ALL;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == PIPE_SLOT && stack.is(PowerRegistry.MINING_PIPE.get());
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot != PIPE_SLOT;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    /* -- persistence --------------------------------------------------------- */

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        depth = input.getIntOr("depth", 0);
        cursor = input.getIntOr("cursor", 0);
        finished = input.getBooleanOr("finished", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("depth", depth);
        output.putInt("cursor", cursor);
        output.putBoolean("finished", finished);
    }
}
