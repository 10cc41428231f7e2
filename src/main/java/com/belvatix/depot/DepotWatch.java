package com.belvatix.depot;

import com.belvatix.storage.Stocked;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;

/**
 * Periodically refreshes a channel's loaded, owner-held members: every stocked member on each
 * turn, and one of the other members per turn in rotation. Bus links are skipped.
 */
public final class DepotWatch {
    /** Game ticks between two turns of the same channel. */
    public static final int LOOK_TICKS = 20;

    private DepotWatch() {}

    /** Drop every channel's cadence state. */
    public static void forget(MinecraftServer server) {
        DepotNetwork.get(server).forgetWatches();
    }

    /** One channel's turn: refresh its members if its time is up. */
    public static void look(MinecraftServer server, DepotChannel channel) {
        DepotNetwork network = DepotNetwork.get(server);
        long now = server.overworld().getGameTime();
        long[] state = network.watchState(channel);
        // state[0] is the last turn's time (MIN_VALUE for never), state[1] the rotation cursor;
        // a clock that went backwards counts as due
        if (state[0] != Long.MIN_VALUE && now - state[0] < LOOK_TICKS && now >= state[0]) return;
        state[0] = now;
        ServerScoreboard scoreboard = server.getScoreboard();
        List<DepotNetwork.Link> autos = new ArrayList<>();
        // Iterates a copy of the member list, so the loop never walks the live list while
        // refreshing.
        for (DepotNetwork.Link link : new ArrayList<>(network.members(channel))) {
            // Members held by anyone other than the channel owner at this moment are left alone.
            if (DepotBusLinks.isBus(link) || !channel.owner().equals(link.ownerNow(scoreboard))) continue;
            ServerLevel level = Depot.loaded(server, link);
            if (level == null) continue; // unloaded
            if (level.getBlockEntity(link.id.pos()) instanceof Stocked) {
                // stocked members are refreshed on every turn
                Depot.refresh(server, link);
                continue;
            }
            autos.add(link);
        }
        if (autos.isEmpty()) return;
        // The cursor grows by one per turn. floorMod keeps it inside the list even when the list's
        // size changes, so cursor 7 with 3 members picks index 1.
        Depot.refresh(server, autos.get((int) Math.floorMod(state[1]++, (long) autos.size())));
    }
}
