package com.belvatix.remote;

import com.belvatix.machine.MachineSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * The field terminal's memory of which player may read which position.
 *
 * Visibility is MachineSettings.mayEdit. A player online with the position loaded is
 * asked the real question every read and the answer remembered; otherwise the last
 * answer is reused, and a position never checked is trusted.
 * Memory is cleared when the server stops.
 */
public final class RemoteTrust {
    private record Seen(UUID player, GlobalPos pos) {}

    private static final Map<Seen, Boolean> LAST = new HashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> LAST.clear());
    }

    /** the live rule, for callers that already hold the player and level. */
    public static boolean mayRead(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return MachineSettings.mayEdit(player, level, pos);
    }

    /** the live rule when the player is here, else the last remembered answer.
     *  a position never checked stays readable. */
    public static boolean mayRead(MinecraftServer server, UUID player, GlobalPos pos) {
        ServerPlayer online = server.getPlayerList().getPlayer(player);
        ServerLevel level = server.getLevel(pos.dimension());
        Seen seen = new Seen(player, pos);
        if (online != null && level != null && level.isLoaded(pos.pos())) {
            boolean allowed = mayRead(online, level, pos.pos());
            LAST.put(seen, allowed);
            return allowed;
        }
        return LAST.getOrDefault(seen, true);
    }

    // player-free seam for tests that can't own a ServerPlayer
    public static void rememberForTesting(UUID player, GlobalPos pos, boolean allowed) {
        LAST.put(new Seen(player, pos), allowed);
    }

    private RemoteTrust() {}
}
