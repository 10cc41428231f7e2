package com.belvatix.hearth;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rules for a coking pile: which blocks coke, which blocks seal it, how much longer its coal makes
 * it burn, and what it leaves behind.
 */
public final class CokingPile {

    /** Whether this block is the coal in the pile. */
    public static boolean cokes(BlockState state) {
        return state.is(Blocks.COAL_BLOCK);
    }

    /** Whether this block seals the pile. */
    public static boolean seals(BlockState state) {
        // Brittle coke both seals a pile and is what a pile leaves behind, so a finished pile can
        // seal the next.
        return state.is(HearthBlocks.BRITTLE_COKE.get());
    }

    /** Extra burn time for the pile: 60 ticks for each coal block in it. */
    public static int extraTicks(ServerLevel level, List<BlockPos> pile) {
        int n = 0;
        for (BlockPos pos : pile)
            if (cokes(level.getBlockState(pos)))
                n++;
        // Five coal blocks in the pile give 300 extra ticks.
        return n * 60;
    }

    /** The block a coked pile leaves behind. */
    public static BlockState result() {
        return HearthBlocks.BRITTLE_COKE.get().defaultBlockState();
    }

    private CokingPile() { }
}
