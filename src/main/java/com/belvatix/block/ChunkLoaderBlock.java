/*
 * Ties a machine block to the player who placed it by storing that placer's UUID on its
 * chunk-loader block entity. All other behaviour comes from MachineBlock.
 */
package com.belvatix.block;

import com.belvatix.blockentity.ChunkLoaderBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** Keeps the chunks around it loaded while powered; it belongs to whoever placed it. */
public class ChunkLoaderBlock extends MachineBlock {
    public ChunkLoaderBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.CHUNK_LOADER_ENTITY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent's placement handling runs before the owner is recorded.
        super.setPlacedBy(level, pos, state, placer, stack);
        // This runs on the server only. A null placer, such as a block placed with no entity
        // behind it, leaves the owner unset.
        if (!level.isClientSide() && placer != null && level.getBlockEntity(pos) instanceof ChunkLoaderBlockEntity loader) {
            loader.setOwner(placer.getUUID());
        }
    }
}
