/*
 * Builds sealed 5x5x5 stone rooms with commands. A creative energy source sits under an oxygen
 * distributor filled with 1000 mB oxygen. The tests then step ticks and check room size, whether a
 * point counts as filled, tank use and the distributor's last info line. Each test uses its own x
 * origin so the rooms never overlap. Opening a roof block makes the room leak, and turning the
 * energy source into stone takes the power away.
 */
package com.belvatix.lifesupport;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** A powered oxygen distributor with oxygen fills the closed room around it, spending oxygen each second. */
class OxygenDistributorTest {
    /** A closed 5x5x5 stone room from x0, y 70, z 0, with a powered distributor holding 1000 mB oxygen at its centre. */
    private static OxygenDistributorBlockEntity poweredRoom(int x0) {
        for (int x = x0; x <= x0 + 4; x++) {
            for (int y = 70; y <= 74; y++) {
                for (int z = 0; z <= 4; z++) {
                    // Strict bounds leave a 3x3x3 interior of air; every other cell of the 5-cube
                    // is a stone wall, floor or roof.
                    boolean inside = x > x0 && x < x0 + 4 && y > 70 && y < 74 && z > 0 && z < 4;
                    run("setblock " + x + " " + y + " " + z + " " + (inside ? "minecraft:air" : "minecraft:stone"));
                }
            }
        }
        int cx = x0 + 2;
        // The energy source replaces the floor stone under the distributor, so the room stays
        // closed. The distributor at y 71 sits in the interior's bottom layer.
        run("setblock " + cx + " 70 2 belvatix:creative_energy_source", "setblock " + cx + " 71 2 belvatix:oxygen_distributor");
        OxygenDistributorBlockEntity distributor = TestHost.blockEntity(cx, 71, 2);
        distributor.tank().fill(ModFluids.get(FluidKind.OXYGEN), 1000);
        return distributor;
    }

    @Test
    void closedRoomIsFilled() {
        OxygenDistributorBlockEntity distributor = poweredRoom(1350);
        run("tick step 40");
        // 27 interior cells minus the one the distributor takes gives 26.
        assertTrue(distributor.roomSize() == 26, "room " + distributor.roomSize());
        assertTrue(OxygenRooms.filled(TestHost.level(), new BlockPos(1352, 73, 3)));
        assertTrue(distributor.tank().amount() < 1000);
        // Opening the roof above the centre makes the room open, so the filled check at 1352 73 3
        // must fail.
        run("setblock 1352 74 2 minecraft:air", "tick step 40");
        assertTrue(!OxygenRooms.filled(TestHost.level(), new BlockPos(1352, 73, 3)), "an open room leaks");
    }

    @Test
    void leakMessageGoesWhenThePowerDoes() {
        OxygenDistributorBlockEntity distributor = poweredRoom(110000);
        run("setblock 110002 74 2 minecraft:air", "tick step 40");
        List<Component> lines = new ArrayList<>();
        distributor.addInfo(lines);
        assertTrue(lines.getLast().getString().contains("leaks"), lines.getLast().getString());
        // Stone over the energy source's spot removes power, and the last line changes from the
        // leak message to Idle.
        run("setblock 110002 70 2 minecraft:stone", "tick step 40");
        lines.clear();
        distributor.addInfo(lines);
        assertEquals("Idle", lines.getLast().getString());
    }
}
