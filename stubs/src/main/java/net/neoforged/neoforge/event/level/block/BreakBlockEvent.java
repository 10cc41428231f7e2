// Stand-in for the host: posted before a player breaks a block; cancelling keeps the block.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

// The older name's listeners (BlockEvent.BreakEvent) hear it too.
public class BreakBlockEvent extends BlockEvent.BreakEvent {
    public BreakBlockEvent(Level level, BlockPos pos, BlockState state, Player player) {
        super(level, pos, state, player);
    }
}
