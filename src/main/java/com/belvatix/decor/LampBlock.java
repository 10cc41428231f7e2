package com.belvatix.decor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/**
 * A coloured lamp, lit while it gets a redstone signal (an inverted one while it gets none). It
 * lights at once but goes dark {@link #OFF_DELAY} ticks late, so a fast clock does not flicker it.
 */
public class LampBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final int OFF_DELAY = 4;

    private final boolean inverted;

    public LampBlock(BlockBehaviour.Properties properties, boolean inverted) {
        super(properties);
        this.inverted = inverted;
        registerDefaultState(defaultBlockState().setValue(LIT, inverted));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    /** Whether the lamp should glow with the signal it gets now. */
    private boolean wantsLight(Level level, BlockPos pos) {
        return level.hasNeighborSignal(pos) != inverted;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(LIT, wantsLight(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
            @Nullable Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) return;
        boolean want = wantsLight(level, pos);
        if (want == state.getValue(LIT)) return;
        if (want) {
            level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_CLIENTS);
        } else {
            // Going dark waits; the tick checks the signal again.
            level.scheduleTick(pos, this, OFF_DELAY);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(LIT) && !wantsLight(level, pos)) {
            level.setBlock(pos, state.setValue(LIT, false), Block.UPDATE_CLIENTS);
        }
    }
}
