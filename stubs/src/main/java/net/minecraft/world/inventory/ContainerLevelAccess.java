// Stand-in for the host: where a block-bound menu lives, so it can check its block.
package net.minecraft.world.inventory;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override
        public <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback) {
            return fallback;
        }
    };

    <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> T evaluate(BiFunction<Level, BlockPos, T> getter, T fallback) {
                T value = getter.apply(level, pos);
                return value == null ? fallback : value;
            }
        };
    }
}
