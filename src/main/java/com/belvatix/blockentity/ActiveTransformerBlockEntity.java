/*
 * Each server tick the controller ticks its multiblock structure with the current facing and,
 * while that reports true, pours energy from the structure's energy hatches into its dynamo
 * hatches. The total moved is kept in movedLastTick, which then drives the lit state, change
 * marking and the status text. checkStructure runs a separate one-off check with the same facing.
 * It has no item slots and no menu.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Active Transformer: a multiblock that moves energy from its energy hatches
 * into its dynamo hatches. Each tick it drains input hatches and fills output
 * hatches, capped by their free room. It has no item slots.
 */
public class ActiveTransformerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /**
     * Shared empty array, so no face exposes a slot.
     */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Each controller owns its own structure state, built from the active transformer pattern.
     */
    private final MultiblockController structure = new MultiblockController(Multiblocks.ACTIVE_TRANSFORMER);

    /**
     * Reset to 0 at the start of every server tick and summed over that tick's transfers; it is
     * private and no save method here writes it.
     */
    private long movedLastTick;

    public ActiveTransformerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ACTIVE_TRANSFORMER.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        // Skipped while the block entity is not yet in a level.
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public long movedLastTick() {
        return movedLastTick;
    }

    @Override
    public void serverTick(ServerLevel level) {
        movedLastTick = 0;
        // Hatch transfer happens only on ticks where structure.tick returns true.
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            // Drain every energy hatch into every dynamo hatch with room, moving
            // on to the next input once the current one is empty.
            List<EnergyHatchBlockEntity> inputs = structure.energyHatches(level);
            List<DynamoHatchBlockEntity> outputs = structure.dynamoHatches(level);
            for (EnergyHatchBlockEntity input : inputs) {
                for (DynamoHatchBlockEntity output : outputs) {
                    // Example: a dynamo hatch with capacity 1000 holding 600 has room 400, so at
                    // most 400 is drained from the input; a full hatch is skipped.
                    int room = output.capacity() - output.energy();
                    if (room <= 0) continue;
                    // The fill result is what counts as moved.
                    int moved = output.fill(input.drain(room));
                    movedLastTick += moved;
                    // Once the current input is empty, the remaining outputs are skipped and the
                    // loop moves on to the next input.
                    if (input.energy() == 0) break;
                }
            }
        }
        // Lit and marked changed while energy moved this tick.
        setLit(movedLastTick > 0);
        changedWhile(movedLastTick > 0);
    }

    @Override
    public @Nullable Component status() {
        // An unformed structure reports incomplete instead of a transfer figure.
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        return Component.translatable("message.belvatix.active_transformer_status", movedLastTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        // The info line is just the current status.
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
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }
}
