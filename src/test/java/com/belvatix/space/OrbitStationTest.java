/*
 * Teleports the player into the orbit dimension and uses a station core on plating. It then checks
 * three things: the core block stands, OrbitStation records a station under the player's wireless
 * grid owner key, and laid plating appears 4 blocks out on a diagonal. Using the core with an
 * empty hand must then set a respawn point in orbit. The finally block returns the player home,
 * restores the respawn config saved at the start and refills air.
 */
package com.belvatix.space;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.wireless.WirelessGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** A station core placed in orbit anchors the player's station, lays plating around it, and sets respawn when used. */
class OrbitStationTest {
    @Test
    void coreAnchorsStation() {
        ServerPlayer player = TestHost.player();
        ServerLevel home = player.level();
        ServerLevel orbit = home.getServer().getLevel(SpaceDestinations.ORBIT.dimension());
        ServerPlayer.RespawnConfig respawn = player.getRespawnConfig();
        try {
            // Standing at y 81 above the plating at y 79 lets the core be placed at y 80.
            player.teleportTo(orbit, 1370.5, 81, 0.5, java.util.Set.of(), 0, 0, false);
            String out = run("setblock 1370 79 0 belvatix:station_plating", "give belvatix:station_core", "use 1370 79 0 up");
            assertTrue(orbit.getBlockState(new BlockPos(1370, 80, 0)).is(OrbitalBlocks.STATION_CORE.get()), out);
            assertTrue(OrbitStation.hasStation(home.getServer(), WirelessGrid.ownerOf(player)), out);
            // 1374 80 4 is 4 blocks from the core in both x and z, so plating is laid at least
            // that far around it.
            assertTrue(orbit.getBlockState(new BlockPos(1374, 80, 4)).is(OrbitalBlocks.LAID_STATION_PLATING.get()));
            run("give minecraft:air", "use 1370 80 0 up");
            assertTrue(player.getRespawnConfig() != null
                    && player.getRespawnConfig().respawnData().globalPos().dimension() == orbit.dimension());
        } finally {
            player.teleportTo(home, 0, 64, 0, java.util.Set.of(), 0, 0, false);
            // Restores the respawn config read before the trip, so the orbit respawn does not
            // carry into other tests.
            player.setRespawnPosition(respawn, false);
            player.setAirSupply(300);
        }
    }
}
