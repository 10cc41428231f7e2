package com.belvatix.blockentity;

import com.belvatix.machine.ComputeModules;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A slot in a compute array that holds one module. Wear of the held module is
 * tracked here; a module that wears out is lost.
 */
public class ComponentSlotBlockEntity extends PassiveMachineBlockEntity {

    private int wear;

    public ComponentSlotBlockEntity(BlockPos pos, BlockState state) {
        // The final argument sets the inventory size to one, so items holds only index 0.
        super(MachineRegistries.COMPONENT_SLOT.get(), pos, state, 1);
    }

    /** The installed module, empty when the slot is open. */
    public ItemStack module() {
        return items.getFirst();
    }

    /** Stats of the held module, {@code null} when empty. */
    public ComputeModules.@Nullable Module stats() {
        return module().isEmpty() ? null : ComputeModules.module(module().getItem());
    }

    /** Wear carried by the held module, {@code 0} when empty. */
    public int wear() {
        return wear;
    }

    /**
     * Accepts only an item that ComputeModules knows, and only while the slot is open.
     */
    public boolean accepts(ItemStack candidate) {
        return module().isEmpty() && ComputeModules.module(candidate.getItem()) != null;
    }

    /**
     * Replaces whatever is held and discards it, so callers check accepts first. Only one item of
     * the stack is stored, and a new module starts with no wear.
     */
    public void insert(ItemStack candidate) {
        items.set(0, candidate.copyWithCount(1));
        wear = 0;
        setChanged();
    }

    /**
     * Removes and returns the held module, resetting wear and leaving the slot open.
     */
    public ItemStack take() {
        ItemStack held = module().copy();
        items.set(0, ItemStack.EMPTY);
        wear = 0;
        setChanged();
        return held;
    }

    /**
     * Adds one point of wear to the held module.
     *
     * @return {@code true} when the module has reached its durability and is destroyed
     */
    public boolean overheat() {
        ComputeModules.Module stats = stats();
        if (stats == null) {
            return false;
        }
        // Wear is raised before the comparison, so a module with durability 3 is destroyed on its
        // third overheat. A durability of 0 or less destroys it on the first.
        if (++wear >= stats.durability()) {
            items.set(0, ItemStack.EMPTY);
            wear = 0;
            setChanged();
            return true;
        }
        setChanged();
        return false;
    }

    @Override
    public void addInfo(List<Component> lines) {
        ComputeModules.Module stats = stats();
        if (module().isEmpty()) {
            lines.add(Component.translatable("message.belvatix.component_slot_empty"));
        } else if (stats != null) {
            // Shows integer percent remaining: wear 1 of durability 4 gives 100 - 25 = 75.
            // Math.max keeps a zero durability from dividing by zero.
            lines.add(Component.translatable("message.belvatix.component_slot_module",
                    module().getHoverName(), 100 - 100 * wear / Math.max(1, stats.durability())));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Saves without a wear entry load as unworn.
        wear = input.getIntOr("wear", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("wear", wear);
    }
}
