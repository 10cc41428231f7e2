/*
 * Holds a silo's fluid storage and its current shape, rescanning the structure on a server tick
 * countdown and resizing the storage to the shape's capacity. Storage changes mark the entity
 * dirty through the callback. When broken, fluids and the void flag travel as item components and
 * are restored on placement; saved data keeps the capacity, with a rescan forced right after
 * loading.
 */
package com.belvatix.storage;

import com.belvatix.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the silo: rescans for its shape periodically, holds the fluids, and
 * carries them and the void setting as item components.
 */
public class SiloControllerBlockEntity extends BlockEntity {
    /**
     * Each storage change calls setChanged, so edits to the fluids are saved with the chunk.
     */
    private final SiloStorage storage = new SiloStorage(this::setChanged);
    private @Nullable SiloShape shape;
    private int nextCheck;

    public SiloControllerBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.SILO_CONTROLLER_ENTITY.get(), pos, state);
    }

    public SiloStorage storage() {
        return storage;
    }

    public @Nullable SiloShape shape() {
        return shape;
    }

    public void serverTick(ServerLevel level) {
        // nextCheck starts at zero, so a new controller scans on its very first tick.
        if (--nextCheck <= 0) {
            // Rescan the shape every two seconds.
            nextCheck = 40;
            check(level);
        }
    }

    /** Rescans the shape now. */
    public void check(Level level) {
        var found = SiloShape.around(level, worldPosition);
        // A shape found from a nearby core is kept only if its single controller is this block,
        // since the core may belong to another silo.
        shape = found != null && found.controller().equals(worldPosition) ? found : null;
        long capacity = shape == null ? 0 : shape.capacity();
        // An unformed silo gets capacity 0; the comparator is only updated when the capacity
        // actually changes.
        if (capacity != storage.capacity()) {
            storage.setCapacity(capacity);
            setChanged();
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Only overwrite what the item actually carried.
        List<SiloStorage.Held> held = components.get(ModDataComponents.SILO_FLUIDS.get());
        if (held != null)
            storage.setHeld(held);
        var voids = components.get(ModDataComponents.SILO_VOID.get());
        if (voids != null)
            storage.setVoidExcess(voids);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty silos and the void setting when off add no components, so those items stay plain.
        if (storage.total() > 0)
            components.set(ModDataComponents.SILO_FLUIDS.get(),
                    storage.held());
        if (storage.voidExcess())
            components.set(ModDataComponents.SILO_VOID.get(), true);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // Drops the keys the components now carry, so item data does not hold them twice.
        SiloStorage.discard(output);
        output.discard("void_excess");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        storage.load(input);
        storage.setCapacity(input.getLongOr("capacity", 0));
        // Re-check on the first tick rather than trusting the saved capacity:
        // the geometry can have changed while the chunk was unloaded.
        nextCheck = 0;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        storage.save(output);
        // A zero capacity is not written, which load reads back as the default of 0.
        if (storage.capacity() > 0)
            output.putLong("capacity", storage.capacity());
    }
}
