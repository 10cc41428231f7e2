/*
 * A small block that needs a sturdy top face below it and turns to air when that support goes. On
 * use it shows the player the bedrock vein planned for its chunk. reading looks the vein up by
 * chunk, not by exact position, so every sample in one chunk gives the same answer, and it is
 * public static so the same message can be built without a use.
 */
package com.belvatix.ruins;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A drill core lying on the ground over a bedrock vein; right-click it to learn which vein lies below. */
public class DeepSampleBlock extends Block {
    /**
     * Pixel box 6 wide, 6 deep and 10 tall, centred on the block's column.
     */
    private static final VoxelShape SHAPE = Block.box(5, 0, 5, 11, 10, 11);

    public DeepSampleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Survival needs the block below to have a sturdy upward face.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Only a change below is checked; losing support returns air, and every other change goes
        // to the default handling.
        return direction == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The message is built and sent only on the server; the client just returns SUCCESS.
        if (level instanceof ServerLevel server) player.sendOverlayMessage(reading(server, pos));
        return InteractionResult.SUCCESS;
    }

    /** The bedrock vein under the sample's chunk, or word that there is none. */
    public static Component reading(ServerLevel level, BlockPos pos) {
        BedrockVeins.Planned plan = BedrockVeins.at(level, ChunkPos.containing(pos));
        // A null plan means no vein under this chunk.
        if (plan == null) {
            return Component.translatable("message.belvatix.deep_sample_none").withStyle(ChatFormatting.GRAY);
        }
        // The vein's name key is built from its id and followed by its ore list.
        return Component.translatable("message.belvatix.deep_sample",
                Component.translatable("vein.belvatix." + plan.vein().id), BedrockVeins.oreList(plan.vein()))
                .withStyle(ChatFormatting.GOLD);
    }
}
