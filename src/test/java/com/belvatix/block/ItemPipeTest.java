/*
 * Each routing test builds a crate, a pipe that forks, and two macerators at different route
 * lengths. A conveyor cover on the first pipe's west face, which faces the crate, pulls the
 * crate's items into the pipe. After 40 ticks the test reads input slot 0 of each macerator. Each
 * test uses its own x so that the layouts stay apart.
 */
package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A conveyor cover pulls a crate's items into an item pipe, which carries them to the machine on its cheapest route. */
class ItemPipeTest {
    @AfterEach
    void emptyPockets() {
        // The tests give the player covers and a screwdriver, so the inventory is cleared after
        // each one.
        TestHost.player().getInventory().clearContent();
    }

    /** A crate at x, a pipe fork: one macerator two pipes east, one four pipes round; {@code near} is the pipe before the near one. */
    private static void build(int x, String near) {
        // Near route: x + 1 pipe, x + 2 pipe, then the macerator at x + 3. Far route: x + 1 at z
        // 0, 1, 2 and 3, then the macerator at x + 2, z 3. That is two pipes against four.
        run("setblock " + x + " 70 0 belvatix:wooden_crate",
                "item replace block " + x + " 70 0 container.0 with belvatix:tin_ingot 16",
                "setblock " + (x + 1) + " 70 0 belvatix:item_pipe", "setblock " + (x + 2) + " 70 0 " + near,
                "setblock " + (x + 3) + " 70 0 belvatix:lv_macerator",
                "setblock " + (x + 1) + " 70 1 belvatix:item_pipe", "setblock " + (x + 1) + " 70 2 belvatix:item_pipe",
                "setblock " + (x + 1) + " 70 3 belvatix:item_pipe", "setblock " + (x + 2) + " 70 3 belvatix:lv_macerator",
                "give belvatix:conveyor_cover", "use " + (x + 1) + " 70 0 west", "tick step 40");
    }

    private static int tin(int x, int y, int z) {
        // Reads the stack count in slot 0 of the macerator at that spot.
        return TestHost.<MachineBlockEntity>blockEntity(x, y, z).getItem(0).getCount();
    }

    @Test
    void itemsTakeTheShortestRoute() {
        build(1130, "belvatix:item_pipe");
        assertEquals(16, tin(1133, 70, 0));
        assertEquals(0, tin(1132, 70, 3));
        // An empty crate shows that all 16 ingots left within the 40 ticks.
        assertTrue(((net.minecraft.world.Container) TestHost.blockEntity(1130, 70, 0)).isEmpty());
    }

    @Test
    void aRestrictivePipeSendsThemTheLongWay() {
        build(1140, "belvatix:restrictive_item_pipe");
        // With a restrictive pipe on the near branch, the four-pipe route becomes the cheaper one.
        assertEquals(0, tin(1143, 70, 0));
        assertEquals(16, tin(1142, 70, 3));
    }

    @Test
    void aScrewdriverMakesThePipeShareItemsRoundRobin() {
        // One macerator sits beside the second pipe at 1117 75 1 and one at the end, past the
        // third pipe. The screwdriver is used on the covered pipe.
        run("setblock 1115 75 0 belvatix:wooden_crate", "item replace block 1115 75 0 container.0 with belvatix:tin_ingot 16",
                "setblock 1116 75 0 belvatix:item_pipe", "setblock 1117 75 0 belvatix:item_pipe",
                "setblock 1117 75 1 belvatix:lv_macerator", "setblock 1118 75 0 belvatix:item_pipe",
                "setblock 1119 75 0 belvatix:lv_macerator", "give belvatix:conveyor_cover", "use 1116 75 0 west",
                "give belvatix:screwdriver", "use 1116 75 0 up", "tick step 40");
        // The 16 ingots split evenly between the two macerators, 8 and 8.
        assertEquals(8, tin(1117, 75, 1));
        assertEquals(8, tin(1119, 75, 0));
    }
}
