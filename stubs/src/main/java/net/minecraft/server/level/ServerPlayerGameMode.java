// Stand-in for the host: how a server player breaks blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * The game's break by the player: the break event, then (survival) the held tool's mineBlock, the block's own
     * removal (which may keep the block) and, when the tool harvests it, its drops rolled with the tool as it was.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0 && !player.getAbilities().instabuild) return false;
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        if (player.getAbilities().instabuild)
            return state.getBlock().onDestroyedByPlayer(state, level, pos, player, tool, false, level.getFluidState(pos));
        ItemStack used = tool.copy();
        boolean harvest = state.canHarvestBlock(level, pos, player);
        if (!tool.isEmpty()) tool.getItem().mineBlock(tool, level, state, pos, player);
        boolean removed = state.getBlock().onDestroyedByPlayer(state, level, pos, player, used, harvest, level.getFluidState(pos));
        if (removed && harvest) Block.dropResources(state, level, pos, be, player, used);
        return removed;
    }
}
