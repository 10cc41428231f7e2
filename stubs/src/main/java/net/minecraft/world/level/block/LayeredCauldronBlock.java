// Stand-in for the host: a cauldron filled one to three levels.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends AbstractCauldronBlock {
    private static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    public LayeredCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    // Takes one level out; the last one leaves an empty cauldron.
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int now = state.getValue(LEVEL) - 1;
        BlockState next = now == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, now);
        // Sends no block-change game event, which Minecraft's version emits after setting the
        // block.
        level.setBlockAndUpdate(pos, next);
    }
}
