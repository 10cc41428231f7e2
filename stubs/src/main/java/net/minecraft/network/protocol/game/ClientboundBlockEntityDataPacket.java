// Stand-in for the host: a block entity's update data sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // With no level this stub uses RegistryAccess.ALL; the game reads the level's registries.
        RegistryAccess registries = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : RegistryAccess.ALL;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getUpdateTag(registries));
    }
}
