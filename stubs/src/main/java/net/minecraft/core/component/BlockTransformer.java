// Stand-in for the host: a list of block transforms a tool may apply to a clicked block.
package net.minecraft.core.component;

import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record BlockTransformer(List<BlockTransformData> transforms) {
    public record BlockTransformData(Set<Direction> disallowedFaces, Holder<StateProvider> blockStateProvider) {
    }

    public interface StateProvider {
        BlockState getOptionalState(Level level, RandomSource random, BlockPos pos);
    }
}
