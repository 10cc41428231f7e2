package com.belvatix.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Finds a mechanical-rotation offer for a block by its own means, for blocks that do not expose the
 * rotation capability themselves.
 *
 * <h2>Threading</h2>
 * <p>Called on the server thread. Never modify world state.
 */
@FunctionalInterface
public interface RotationBridge {
    /**
     * @return what the block at {@code pos} offers rotation through, or {@code null} meaning "not mine":
     *     the next bridge gets asked. First non-null wins.
     */
    @Nullable RotationSource find(
            ServerLevel level, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, Direction fromSide);
}
