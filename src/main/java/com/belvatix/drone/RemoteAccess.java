package com.belvatix.drone;

import com.belvatix.remote.RemoteNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Protection checks for things done to a block from afar (drones, terminals, the matter
 * manipulator): the player must be allowed to interact there, and no protection listener may
 * cancel a simulated click on the block. While that probe is posted, {@link #isProbe()} is true so
 * the mod's own click handlers ignore it.
 */
public final class RemoteAccess {
    private static int probes;

    private RemoteAccess() {}

    /** True while a simulated click is being posted. */
    public static boolean isProbe() {
        return probes > 0;
    }

    /** Whether the player may use the block at pos as if clicking it by hand. */
    public static boolean mayUse(Player player, ServerLevel level, BlockPos pos) {
        if (!level.mayInteract(player, pos)) return false;
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        probes++;
        try {
            return !NeoForge.EVENT_BUS.post(
                    new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled();
        } finally {
            probes--;
        }
    }

    /** Shows a message over the hotbar. */
    public static void tell(Player player, Component message) {
        RemoteNet.tell(player, message);
    }
}
