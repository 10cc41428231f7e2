// Stand-in for the host: the idle sound leaves make.
package net.minecraft.world.level.block.sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface AmbientLeavesBlockSoundPlayer {
    void playAmbientSound(Level level, BlockPos pos, RandomSource random);

    static AmbientLeavesBlockSoundPlayer noAmbientSound() {
        return (level, pos, random) -> { };
    }
}
