package com.belvatix.blockentity;

import com.belvatix.compute.ComputeProvider;
import com.belvatix.compute.DataHolder;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An optical port: lends the compute and data cards of the controller that bound it to
 * whatever asks this block.
 */
public class OpticalPortBlockEntity extends PassiveMachineBlockEntity implements ComputeProvider, DataHolder {
    private @Nullable BlockPos controller;
    /**
     * -1 until bound while the level is set.
     */
    private long boundAt = -1;

    public OpticalPortBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.OPTICAL_PORT.get(), pos, state, 0);
    }

    /** Binds this port to a controller, stamped with the current game time. */
    public void bind(BlockPos arrayPos) {
        // Stored as an immutable copy, since callers may pass a mutable position.
        controller = arrayPos.immutable();
        // Without a level only the position is kept; the stale stamp keeps owner() null until a
        // later bind.
        if (level != null) {
            boundAt = level.getGameTime();
        }
    }

    /** The controller's block entity, if it bound this port within the last two ticks. */
    private @Nullable Object owner() {
        if (controller == null || level == null) {
            return null;
        }
        // Bound at tick 100, the owner is seen through tick 102 and is null from 103, so a
        // controller that stops rebinding is dropped within three ticks.
        return level.getGameTime() - boundAt > 2 ? null : level.getBlockEntity(controller);
    }

    @Override
    public int cuAvailable() {
        // Any owner that is not a compute array offers 0.
        return owner() instanceof ComputeArrayBlockEntity array ? array.cuAvailable() : 0;
    }

    @Override
    public int drawCu(int amount) {
        return owner() instanceof ComputeArrayBlockEntity array ? array.drawCu(amount) : 0;
    }

    @Override
    public BlockPos computeOwner(BlockPos self) {
        // Compute drawn through a port bound to an array belongs to that array; otherwise to self.
        return owner() instanceof ComputeArrayBlockEntity && controller != null ? controller : self;
    }

    @Override
    public List<ItemStack> dataCards() {
        return owner() instanceof DataBankBlockEntity bank ? bank.dataCards() : List.of();
    }

    @Override
    public void addInfo(List<Component> out) {
        Object owner = owner();
        // Any live owner shows as bound; owners that are not machines get an empty name.
        out.add(Component.translatable(owner == null
                        ? "message.belvatix.optical_port_unbound"
                        : "message.belvatix.optical_port_bound",
                owner instanceof MachineBlockEntity labeled
                        ? labeled.getBlockState().getBlock().getName() : Component.empty()));
    }
}
