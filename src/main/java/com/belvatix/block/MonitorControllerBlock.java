/*
 * Registers the monitor controller as a machine block bound to the monitor controller block entity
 * type, and records who placed it. After the parent's placement handling, the server stores the
 * placer's UUID on the block entity as its owner.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MonitorControllerBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** Drives a wall of monitor screens; its panels are checked against the player who placed it. */
public class MonitorControllerBlock extends MachineBlock {
    public MonitorControllerBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.MONITOR_CONTROLLER.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Skipped on the client, when there is no placer entity, and when the block entity is
        // missing or of another type.
        if (!level.isClientSide() && placer != null && level.getBlockEntity(pos) instanceof MonitorControllerBlockEntity monitor) {
            monitor.setOwner(placer.getUUID());
        }
    }
}
