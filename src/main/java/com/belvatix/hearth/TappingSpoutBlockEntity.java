/*
 * Runs a tapping spout that drains resin or sap from the log it faces. Every 20 game ticks, offset
 * by position, tap empties a filled log and makes an item drip. The drip goes first into any item
 * handler directly below and then into a two-slot cup, and it drops at the spout when neither can
 * take it. Each change of the cup goes through changed, which marks the entity dirty and keeps the
 * block's FULL property in step with whether the cup holds anything. The cup and a running tap
 * count are saved with the block.
 */
package com.belvatix.hearth;

import com.belvatix.block.RubberLogBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.nature.SapLogBlock;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class TappingSpoutBlockEntity extends BlockEntity implements InfoProvider {
    /**
     * Two slots that hold at most two different kinds of drip; a third kind drops as an item.
     */
    private final NonNullList<ItemStack> cup = NonNullList.withSize(2, ItemStack.EMPTY);
    /**
     * Counts successful taps; it is saved and only read back through tapped().
     */
    private int tapped;

    public TappingSpoutBlockEntity(BlockPos pos, BlockState state) {
        super(HearthBlocks.TAPPING_SPOUT_ENTITY.get(), pos, state);
    }

    public int tapped() {
        return tapped;
    }

    public int inCup() {
        // Sums the items across both slots; tap and the info line compare this total with 16.
        return cup.stream().mapToInt(ItemStack::getCount).sum();
    }

    public void serverTick(ServerLevel level) {
        if ((level.getGameTime() + worldPosition.asLong()) % 20L == 0L) tap(level);
    }

    /** One tapping of the log the spout faces. False when nothing was taken. */
    public boolean tap(ServerLevel level) {
        // The limit is checked before the drip, so a cup holding 15 can end at 16 or 17 after one
        // resin tap.
        if (inCup() >= 16) return false;
        BlockPos logPos = TappingSpoutBlock.log(worldPosition, getBlockState().getValue(TappingSpoutBlock.FACING));
        BlockState log = level.getBlockState(logPos);
        ItemStack drip;
        // A rubber log with resin gives 1 or 2 sticky resin; a sap log with sap gives one of its
        // own sap item. Either way the log's flag is cleared, so it yields nothing until the flag
        // is set again.
        if (log.getBlock() instanceof RubberLogBlock && log.getValue(RubberLogBlock.RESIN)) {
            level.setBlock(logPos, log.setValue(RubberLogBlock.RESIN, false), Block.UPDATE_ALL);
            drip = new ItemStack(ModItems.STICKY_RESIN.get(), 1 + level.getRandom().nextInt(2));
        } else if (log.getBlock() instanceof SapLogBlock sapLog && log.getValue(SapLogBlock.SAP)) {
            level.setBlock(logPos, log.setValue(SapLogBlock.SAP, false), Block.UPDATE_ALL);
            drip = new ItemStack(sapLog.sap());
        } else {
            // A log without resin or sap, or any other block, costs nothing and leaves the tap
            // count unchanged.
            return false;
        }
        tapped++;
        level.playSound(null, worldPosition, SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.BLOCKS, 0.6F, 1.4F);
        // The drip goes into an inventory under the spout if there is one;
        // whatever is left goes into the cup.
        drip = pour(level, drip);
        if (!drip.isEmpty()) addToCup(drip);
        changed();
        return true;
    }

    private ItemStack pour(ServerLevel level, ItemStack drip) {
        // Asks the block below for its item handler as seen from its top face.
        ResourceHandler<ItemResource> below = level.getCapability(
                Capabilities.Item.BLOCK, worldPosition.below(), Direction.UP);
        if (below == null) return drip;
        try (Transaction tx = Transaction.openRoot()) {
            // The insert and commit run inside one root transaction, and only the part that did
            // not fit is returned; for example, 2 resin with 1 accepted returns 1.
            int in = below.insert(ItemResource.of(drip), drip.getCount(), tx);
            tx.commit();
            return drip.copyWithCount(drip.getCount() - in);
        }
    }

    private void addToCup(ItemStack drip) {
        // Slots are tried in order, and the first empty slot or the first slot with the same item
        // and components takes the whole stack.
        for (int i = 0; i < cup.size() && !drip.isEmpty(); i++) {
            ItemStack held = cup.get(i);
            if (held.isEmpty()) {
                cup.set(i, drip.copy());
                return;
            }
            if (ItemStack.isSameItemSameComponents(held, drip)) {
                held.grow(drip.getCount());
                return;
            }
        }
        // No slot takes it — drop at the spout rather than lose it.
        if (level != null) Block.popResource(level, worldPosition, drip);
    }

    /** The cup, emptied into a hand. */
    public List<ItemStack> empty() {
        // The stacks in the cup are returned as they are, and each slot is set back to EMPTY.
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < cup.size(); i++) {
            if (!cup.get(i).isEmpty()) out.add(cup.get(i));
            cup.set(i, ItemStack.EMPTY);
        }
        if (!out.isEmpty()) changed();
        return out;
    }

    private void changed() {
        setChanged();
        if (level == null || level.isClientSide()) return;
        // FULL means the cup holds anything, not that it has reached 16, and the block is updated
        // only when that value flips.
        boolean full = inCup() > 0;
        BlockState state = getBlockState();
        if (state.getValue(TappingSpoutBlock.FULL) != full)
            level.setBlock(worldPosition, state.setValue(TappingSpoutBlock.FULL, full), Block.UPDATE_ALL);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(inCup() == 0
                ? Component.translatable("message.belvatix.spout_empty")
                : Component.translatable("message.belvatix.spout_cup", inCup(), 16));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Anything left in the cup drops at the position being removed, and the cup is then
        // cleared so the items cannot be dropped twice.
        if (level != null) for (ItemStack stack : cup)
            if (!stack.isEmpty()) Block.popResource(level, pos, stack);
        cup.clear();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clearing first leaves a slot empty when the saved data has nothing for it.
        cup.clear();
        ContainerHelper.loadAllItems(input, cup);
        tapped = input.getIntOr("tapped", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, cup);
        output.putInt("tapped", tapped);
    }
}
