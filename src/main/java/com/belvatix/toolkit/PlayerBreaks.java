package com.belvatix.toolkit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Marks breaks that a tool makes on the player's behalf (beam cutter, mining laser, charges), so
 * that the break listeners which would widen or surcharge a hand break leave them alone.
 */
public final class PlayerBreaks {
    private static int depth;

    private PlayerBreaks() {}

    public static void begin() {
        depth++;
    }

    public static void end() {
        depth--;
    }

    /** True between begin and end. */
    public static boolean active() {
        return depth > 0;
    }

    /** Whether the player may break the block at pos: asks protection through a break event, as a hand break would. */
    public static boolean mayBreak(ServerLevel level, BlockPos pos, Player player) {
        if (!level.mayInteract(player, pos)) return false;
        begin();
        try {
            return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled();
        } finally {
            end();
        }
    }
}
