/*
 * Runs a bait-fed fish trap: while its block is waterlogged and enough water source blocks lie
 * nearby, serverTick advances a timer every 20 ticks, and when the timer reaches
 * HearthBalance.TRAP_TICKS, haul rolls a biome-dependent catch with roll, stores it through store
 * and uses up one bait. Slot 0 holds bait and slots 1 to TRAP_SLOTS hold the catch. Players fill
 * the bait through addBait and empty the catch through takeCatch. Automation reaches the same list
 * through the WorldlyContainer methods, which let bait in only from above and let catch out only
 * through the other faces. The slot list and the timer are saved and loaded together, and addInfo
 * reports state and progress using the same water checks.
 */
package com.belvatix.hearth;

import com.belvatix.blockentity.InfoProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

public class FishTrapBlockEntity extends BlockEntity implements WorldlyContainer, InfoProvider {
    public static final int BAIT = 0;
    private static final TagKey<Item> SEEDS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "seeds"));
    private static final int[] TOP = {BAIT};
    /**
     * TOP exposes only the bait slot to the upward face. CATCH lists slot indices 1 to TRAP_SLOTS
     * (1, 2, 3, 4 with the current value) for every other face and for all the catch loops.
     */
    private static final int[] CATCH = new int[HearthBalance.TRAP_SLOTS];
    static {
        for (int i = 0; i < CATCH.length; i++) {
            CATCH[i] = i + 1;
        }
    }

    /**
     * Index 0 is the bait slot (BAIT) and the rest match CATCH, so the list must stay one longer
     * than TRAP_SLOTS.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(1 + HearthBalance.TRAP_SLOTS, ItemStack.EMPTY);
    /**
     * Progress toward the next haul, saved as "timer". It is reset to 0 only when a haul happens,
     * not when bait is added or removed.
     */
    private int timer;

    public FishTrapBlockEntity(BlockPos pos, BlockState state) {
        super(HearthBlocks.FISH_TRAP_ENTITY.get(), pos, state);
    }

    public static boolean isBait(ItemStack stack) {
        return stack.is(SEEDS) || stack.is(Items.WHEAT_SEEDS) || stack.is(Items.ROTTEN_FLESH) || stack.is(Items.SPIDER_EYE);
    }

    /**
     * Returns how many items were moved into the bait slot without shrinking input, so the caller
     * must remove that many itself. Only bait that matches the held stack is accepted. For
     * example, with 60 seeds held, 10 offered and a limit of 64, room is 4 and 4 are moved.
     */
    public int addBait(ItemStack input) {
        if (!isBait(input)) {
            return 0;
        }
        ItemStack bait = items.get(BAIT);
        if (!bait.isEmpty() && !ItemStack.isSameItemSameComponents(bait, input)) {
            return 0;
        }
        int room = input.getMaxStackSize() - bait.getCount();
        int moved = Math.min(room, input.getCount());
        if (moved <= 0) {
            return 0;
        }
        if (bait.isEmpty()) {
            // copyWithCount stores a separate stack, so when the caller later shrinks input the
            // bait is not affected.
            items.set(BAIT, input.copyWithCount(moved));
        } else {
            bait.grow(moved);
        }
        setChanged();
        return moved;
    }

    /**
     * Hands over the stored catch stacks themselves and empties their slots, while the bait stays
     * put. An empty list means nothing was held, and in that case the entity is not marked
     * changed.
     */
    public List<ItemStack> takeCatch() {
        List<ItemStack> out = new ArrayList<>();
        for (int slot : CATCH) {
            if (!items.get(slot).isEmpty()) {
                out.add(items.get(slot));
                items.set(slot, ItemStack.EMPTY);
            }
        }
        if (!out.isEmpty()) {
            setChanged();
        }
        return out;
    }

    public int water(ServerLevel level) {
        int n = 0;
        // Scans a 5 by 3 by 5 box centred on the trap (75 positions, including the trap's own
        // waterlogged block) and counts only water sources, so flowing water does not count toward
        // TRAP_WATER.
        for (BlockPos pos : BlockPos.betweenClosed(worldPosition.offset(-2, -1, -2), worldPosition.offset(2, 1, 2))) {
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(FluidTags.WATER) && fluid.isSource()) {
                n++;
            }
        }
        return n;
    }

    public boolean sunk(ServerLevel level) {
        // Both conditions are needed: the block itself must hold water, and at least TRAP_WATER
        // sources must surround it.
        return getBlockState().getValue(FishTrapBlock.WATERLOGGED) && water(level) >= HearthBalance.TRAP_WATER;
    }

    public void serverTick(ServerLevel level) {
        // Adding the packed position staggers traps across the 20 ticks. A negative sum gives a
        // negative remainder, but only exact multiples of 20 give 0, so each trap still runs once
        // per 20 ticks. A dry or full trap leaves its timer untouched.
        if ((level.getGameTime() + worldPosition.asLong()) % 20L != 0L || !sunk(level) || !hasRoom()) {
            return;
        }
        // Bait doubles the gain per check. With TRAP_TICKS at 2400, an unbaited trap needs 120
        // checks (2400 game ticks) and a baited one needs 60 (1200 game ticks).
        timer += items.get(BAIT).isEmpty() ? 20 : 40;
        if (timer < HearthBalance.TRAP_TICKS) {
            setChanged();
            return;
        }
        // The timer is reset before hauling, so it restarts even if no slot accepts the rolled
        // item.
        timer = 0;
        haul(level);
    }

    public void haul(ServerLevel level) {
        haul(roll(level.getBiome(worldPosition), level.getRandom()));
    }

    /**
     * Returns false and keeps the bait when store finds no slot for the item. Otherwise one bait
     * is used if any is held, and an empty bait slot still lets the catch in.
     */
    public boolean haul(ItemStack next) {
        if (!store(next)) {
            return false;
        }
        if (!items.get(BAIT).isEmpty()) {
            items.get(BAIT).shrink(1);
        }
        setChanged();
        return true;
    }

    static ItemStack roll(Holder<Biome> biome, RandomSource random) {
        // One roll in 10 gives one of six junk items, chosen evenly. The fish tables below then
        // use r, from 0 to 99, as a percentage.
        if (random.nextInt(10) == 0) {
            Item[] junk = {Items.STICK, Items.STRING, Items.BONE, Items.KELP, Items.LILY_PAD, Items.SEAGRASS};
            return new ItemStack(junk[random.nextInt(junk.length)]);
        }
        int r = random.nextInt(100);
        // River is checked first, so a biome tagged as both river and ocean uses this table: 60%
        // salmon, 35% cod and 5% pufferfish.
        if (biome.is(BiomeTags.IS_RIVER) || biome.is(Tags.Biomes.IS_RIVER)) {
            return new ItemStack(r < 60 ? Items.SALMON : (r < 95 ? Items.COD : Items.PUFFERFISH));
        }
        boolean ocean = biome.is(BiomeTags.IS_OCEAN)
                || biome.is(Tags.Biomes.IS_OCEAN);
        // && binds tighter than ||, so the hot-overworld tag counts only for ocean biomes. The
        // warm table is 45% tropical fish, 30% cod and 25% pufferfish.
        if (biome.is(Biomes.WARM_OCEAN) || biome.is(Biomes.LUKEWARM_OCEAN)
                || biome.is(Biomes.DEEP_LUKEWARM_OCEAN)
                || ocean && biome.is(Tags.Biomes.IS_HOT_OVERWORLD)) {
            return new ItemStack(r < 45 ? Items.TROPICAL_FISH : (r < 75 ? Items.COD : Items.PUFFERFISH));
        }
        if (ocean) {
            // Other oceans give 65% cod, 20% salmon, 12% pufferfish and 3% tropical fish. Any
            // other biome falls through to 55% cod and 45% salmon.
            return new ItemStack(r < 65 ? Items.COD : (r < 85 ? Items.SALMON : (r < 97 ? Items.PUFFERFISH : Items.TROPICAL_FISH)));
        }
        return new ItemStack(r < 55 ? Items.COD : Items.SALMON);
    }

    /**
     * True if any catch slot is empty or below its stack limit. It does not check whether the next
     * roll fits; store decides that.
     */
    private boolean hasRoom() {
        for (int slot : CATCH) {
            if (items.get(slot).isEmpty() || items.get(slot).getCount() < items.get(slot).getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * First tops up an existing matching stack by exactly one, matching the single item each roll
     * produces, so partial stacks fill before new slots are used. Only then does it put next
     * itself into the first empty slot.
     */
    private boolean store(ItemStack next) {
        for (int slot : CATCH) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty()
                    && ItemStack.isSameItemSameComponents(held, next)
                    && held.getCount() < held.getMaxStackSize()) {
                held.grow(1);
                return true;
            }
        }
        for (int slot : CATCH) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, next);
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the item counts across all catch slots, not the number of occupied slots.
     */
    public int caught() {
        int n = 0;
        for (int slot : CATCH) {
            n += items.get(slot).getCount();
        }
        return n;
    }

    @Override
    public void addInfo(List<Component> lines) {
        // Only a server level can count water, so on any other side no lines are added.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!getBlockState().getValue(FishTrapBlock.WATERLOGGED)) {
            lines.add(Component.translatable("message.belvatix.trap_dry"));
        } else if (water(server) < HearthBalance.TRAP_WATER) {
            lines.add(Component.translatable("message.belvatix.trap_little_water",
                    water(server), HearthBalance.TRAP_WATER));
        } else {
            // Progress is shown as a whole percent; for example, a timer of 1200 out of 2400 gives
            // 50.
            lines.add(Component.translatable("message.belvatix.trap_fishing",
                    timer * 100 / HearthBalance.TRAP_TICKS));
        }
        lines.add(Component.translatable("message.belvatix.trap_catch",
                caught(), items.get(BAIT).getCount()));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops the bait and catch at the block position, then clears the list so the same stacks
        // cannot be dropped or read again.
        if (level != null) {
            for (ItemStack stack : items) {
                if (!stack.isEmpty()) {
                    Block.popResource(level, pos, stack);
                }
            }
        }
        items.clear();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The upward face reaches only the bait slot and every other face reaches only the catch
        // slots, so an inserter above feeds bait and an extractor on any other side pulls catch.
        return side == Direction.UP ? TOP : CATCH;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Accepts only the bait slot, and only items that isBait accepts.
        return slot == BAIT && isBait(stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Bait can never be pulled out through a face; every catch slot can.
        return slot != BAIT;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == BAIT && isBait(stack);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = ContainerHelper.removeItem(items, slot, amount);
        if (!out.isEmpty()) {
            setChanged();
        }
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return false;
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is cleared first because loadAllItems fills only the slots present in the saved
        // data; without this, slots saved as empty could keep old stacks. A missing "timer" starts
        // at 0.
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        timer = input.getIntOr("timer", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt("timer", timer);
    }
}
