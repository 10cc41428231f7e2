package com.belvatix.blockentity;

import com.belvatix.block.ProcessingMachineBlock;
import com.belvatix.menu.AssemblerMenu;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Assembler: a six-input, single-output {@link ProcessingMachineBlockEntity}.
 * Its six input slots are offered together as the recipe inputs; results
 * arrive in slot 6.
 */
public class AssemblerBlockEntity extends ProcessingMachineBlockEntity {
    /** The six input slots (0–5) and the single output slot (6). */
    public static final int INPUTS = 6;
    /**
     * The output slot is the first index after the inputs, giving 7 slots in all.
     */
    public static final int OUTPUT = 6;
    public static final int SLOTS = INPUTS + 1;

    /**
     * Must list exactly slots 0 to INPUTS − 1.
     */
    private static final int[] INPUT_SLOTS = {0, 1, 2, 3, 4, 5};
    private static final int[] OUTPUT_SLOTS = {OUTPUT};

    public AssemblerBlockEntity(BlockPos pos, BlockState state) {
        // The state's block must be a ProcessingMachineBlock; its kind and tier set the process
        // and tier.
        super(ModBlockEntities.ASSEMBLER.get(), pos, state,
                ((ProcessingMachineBlock) state.getBlock()).kind.process,
                ((ProcessingMachineBlock) state.getBlock()).tier, SLOTS);
    }

    @Override
    protected List<ItemStack> inputStacks() {
        // A view over the first six slots, not a copy.
        return items.subList(0, INPUTS);
    }

    @Override
    protected List<OutputTarget> outputTargets() {
        return List.of(new OutputTarget(items, OUTPUT));
    }

    // Automation: pipes/hoppers fill the six input slots; the result only
    // comes out of slot 6, through the bottom face.

    @Override
    protected int[] outputSlots() {
        return OUTPUT_SLOTS;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The bottom face exposes only the output; every other face only the inputs.
        return side == Direction.DOWN ? OUTPUT_SLOTS : INPUT_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Nothing may be placed in the output slot.
        return slot < INPUTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot < INPUTS;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the output slot can be emptied through a face.
        return slot == OUTPUT;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new AssemblerMenu(containerId, inventory, this, menuData());
    }
}
