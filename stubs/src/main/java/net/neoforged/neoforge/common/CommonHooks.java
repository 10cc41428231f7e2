// Stand-in for the host: hooks the mod calls around crafting and crop growth.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public final class CommonHooks {
    private static final ThreadLocal<Player> CRAFTING_PLAYER = new ThreadLocal<>();

    public static void setCraftingPlayer(Player player) {
        CRAFTING_PLAYER.set(player);
    }

    /**
     * Always returns def here; NeoForge lets a posted crop-grow event override it.
     */
    public static boolean canCropGrow(ServerLevel level, BlockPos pos, BlockState state, boolean def) {
        return def;
    }

    public static void fireCropGrowPost(ServerLevel level, BlockPos pos, BlockState state) {
    }

    private CommonHooks() {}
}
