package com.belvatix.client.guide;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The map's "add a waypoint where I stand" takes where the server last put the player; one added at a point of the map stands
 * on the blocks there. */
class MapWaypointHereTest {
    private static String dimension() {
        return Minecraft.getInstance().level.dimension().identifier().toString();
    }

    @AfterEach
    void backHome() {
        run("close", "tp 0 64 0");
        Waypoints.in(dimension()).forEach(Waypoints::remove);
    }

    @Test
    void waypointWhereIStandAfterATeleport() {
        String out = run("tp 9100 70 5", "key codex_map", "click 213 120 right", "click 200 138", "hover 213 120");
        Waypoints.Waypoint added = Waypoints.in(dimension()).getLast();
        assertEquals(9100, added.x, out);
        assertEquals(70, added.y, out);
        assertEquals(5, added.z, out);
    }

    @Test
    void waypointAtAPointOfTheMapStandsOnTheBlocksThere() {
        String out = run("setblock 30020 64 -2 minecraft:stone", "tp 30020.5 65 0.5", "key codex_map", "click 213 120 right",
                "click 200 126");
        Waypoints.Waypoint added = Waypoints.in(dimension()).getLast();
        assertEquals(-2, added.z, out);
        assertEquals(65, added.y, out);
    }
}
