package com.belvatix.blockentity;

import com.belvatix.block.ItemBufferBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.menu.ItemBufferMenu;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * A nine-slot buffer that pushes its items out of the front every {@link #INTERVAL} ticks, as
 * many at a time as its tier allows.
 */
public class ItemBufferBlockEntity extends MachineBlockEntity {

    public static final int SLOTS = 9;
    private static final int[] ALL_SLOTS = IntStream.range(0, SLOTS).toArray();

    /** Ticks between two moves. */
    private static final int INTERVAL = 10;

    private final VoltageTier tier;

    public ItemBufferBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(PowerRegistry.ITEM_BUFFER.get(), worldPosition, blockState, SLOTS);
        this.tier = ((ItemBufferBlock) blockState.getBlock()).tier;
    }

    /** Items per move: 8 at LV, four times as many for every tier up. */
    public static int itemsPerMove(VoltageTier tier) {
        // 8 at LV, 32 one tier above, 128 two tiers above. The shift is two bits per tier.
        return 8 << 2 * (tier.ordinal() - VoltageTier.LV.ordinal());
    }

    /** Items moved per second at the given tier. */
    public static int itemsPerSecond(VoltageTier tier) {
        // With INTERVAL at 10 there are 2 moves a second, so LV moves 16 items a second.
        return itemsPerMove(tier) * 20 / INTERVAL;
    }

    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Acts only on game ticks that are a multiple of INTERVAL, so every buffer moves on the
        // same ticks.
        if (level.getGameTime() % INTERVAL != 0) return;

        Direction out = front();
        // The source is this block's own handler, asked for from its front. The target is the
        // neighbour in front, seen from the face that touches this block.
        ResourceHandler<ItemResource> source = level.getCapability(
                Capabilities.Item.BLOCK, worldPosition, out);
        ResourceHandler<ItemResource> target = level.getCapability(
                Capabilities.Item.BLOCK, worldPosition.relative(out), out.getOpposite());
        // Any item may go, up to one move's worth per call.
        int moved = ResourceHandlerUtil.moveStacking(source, target, resource -> true,
                itemsPerMove(tier), null);
        // Stays lit until the next move tick, and only if this move moved something.
        setLit(moved > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("gui.belvatix.item_buffer_rate", itemsPerSecond(tier)));
    }

    @Override
    public int[] automationInputSlots() {
        return ALL_SLOTS;
    }

    @Override
    public int[] automationOutputSlots() {
        return ALL_SLOTS;
    }

    /** Covers push from every slot, as automation takes from every slot; the buffer has no auto-output. */
    @Override
    public int[] coverOutputSlots() {
        return ALL_SLOTS;
    }

    // Every slot on every face; inserting is only refused through the front.
    @Override
    public int[] getSlotsForFace(Direction side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The front is the face items are pushed out of, and it takes nothing in.
        return side != front();
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ItemBufferMenu(containerId, inventory, this, tier);
    }
}
