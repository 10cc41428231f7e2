package com.belvatix.blockentity;

import com.belvatix.registry.MachineRegistries;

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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Control rods whose insertion is set by hand, or by a redstone signal, which takes over
 * whenever it is present.
 */
public class ControlRodBlockEntity extends MachineBlockEntity {

    /**
     * Percentage points moved per manual step.
     */
    public static final int STEP = 10;
    private static final int[] NO_SLOTS = new int[0];

    /** Hand-set insertion, 0-100, used while no redstone signal is present. */
    private int manual = 50;

    public ControlRodBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.CONTROL_ROD.get(), pos, state, 0);
    }

    /** Current insertion, 0-100: the redstone signal strength if present, else the set value. */
    public int insertion() {
        int signal = level == null ? 0 : level.getBestNeighborSignal(worldPosition);
        // The signal maps to a percentage with rounding down: 15 gives 100, 7 gives 46, 1 gives 6.
        // A signal of 0 falls back to the manual value.
        return signal > 0 ? signal * 100 / 15 : manual;
    }

    /** Whether redstone is driving the rods (and so the manual control is ignored). */
    public boolean redstoneControlled() {
        return level != null && level.getBestNeighborSignal(worldPosition) > 0;
    }

    public void setManual(int percent) {
        // The clamp keeps stepping past either end at 0 or 100.
        this.manual = Math.clamp(percent, 0, 100);
        setChanged();
    }

    public int manual() {
        return manual;
    }

    /** Step the manual insertion in (true) or out (false). */
    public void step(boolean in) {
        // Example: 95 stepped in gives 105, which is clamped to 100.
        setManual(manual + (in ? STEP : -STEP));
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Nothing to do per tick.
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable(
            redstoneControlled() ? "message.belvatix.control_rod_redstone"
                : "message.belvatix.control_rod_status", insertion()));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The rods hold no items, so no face exposes slots.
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
        // No menu to open.
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Saves without the key load the same default as a freshly placed block.
        this.manual = input.getIntOr("manual", 50);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("manual", manual);
    }
}
