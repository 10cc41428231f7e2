/*
 * Serves as the base for multiblock controller blocks, taking its block entity type from a
 * supplier given at construction. An empty-handed crouch-click makes the server re-check the
 * structure, report its problems and highlight them; a plain click shows the controller's status,
 * or falls through to MachineBlock when there is none.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockHighlighter;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A controller block for multiblocks. Its block entity type is supplied by
 *  the caller. */
public class MultiblockControllerBlock extends MachineBlock {
    /**
     * Resolved on every blockEntityType call rather than in the constructor.
     */
    private final Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type;

    public MultiblockControllerBlock(Properties props,
                                     Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
        super(props);
        this.type = type;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() { return type.get(); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Crouch-click runs the formation checker without needing a tool.
        if (player.isSecondaryUseActive()) {
            if (player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof MultiblockControllerEntity controller) {
                // The check runs first so the report and highlight reflect the structure as it
                // stands now.
                controller.checkStructure();
                MultiblockHighlighter.report(serverPlayer, getName(), controller.structure().problems());
                controller.structure().highlightProblems(serverPlayer);
            }
            return InteractionResult.SUCCESS;
        }
        // Tested on both sides, so the client returns SUCCESS whenever its own controller has a
        // status, while only the server sends it.
        if (level.getBlockEntity(pos) instanceof MultiblockControllerEntity controller
                && controller.status() != null) {
            if (!level.isClientSide()) player.sendOverlayMessage(controller.status());
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }
}
