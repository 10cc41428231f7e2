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
    @Test
    void closedRoomIsFilled() {
        for (int x = 1350; x <= 1354; x++) {
            for (int y = 70; y <= 74; y++) {
                for (int z = 0; z <= 4; z++) {
                    boolean inside = x > 1350 && x < 1354 && y > 70 && y < 74 && z > 0 && z < 4;
                    run("setblock " + x + " " + y + " " + z + " " + (inside ? "minecraft:air" : "minecraft:stone"));
                }
            }
        }
        run("setblock 1352 70 2 belvatix:creative_energy_source", "setblock 1352 71 2 belvatix:oxygen_distributor");
        OxygenDistributorBlockEntity distributor = TestHost.blockEntity(1352, 71, 2);
        distributor.tank().fill(ModFluids.get(FluidKind.OXYGEN), 1000);
        run("tick step 40");
        assertTrue(distributor.roomSize() == 26, "room " + distributor.roomSize());
        assertTrue(OxygenRooms.filled(TestHost.level(), new BlockPos(1352, 73, 3)));
        assertTrue(distributor.tank().amount() < 1000);
        run("setblock 1352 74 2 minecraft:air", "tick step 40");
        assertTrue(!OxygenRooms.filled(TestHost.level(), new BlockPos(1352, 73, 3)), "an open room leaks");
    }

    @Test
    void leakMessageGoesWhenThePowerDoes() {
        for (int x = 110000; x <= 110004; x++) {
            for (int y = 70; y <= 74; y++) {
                for (int z = 0; z <= 4; z++) {
                    boolean inside = x > 110000 && x < 110004 && y > 70 && y < 74 && z > 0 && z < 4;
                    run("setblock " + x + " " + y + " " + z + " " + (inside ? "minecraft:air" : "minecraft:stone"));
                }
            }
        }
        run("setblock 110002 70 2 belvatix:creative_energy_source", "setblock 110002 71 2 belvatix:oxygen_distributor");
        OxygenDistributorBlockEntity distributor = TestHost.blockEntity(110002, 71, 2);
        distributor.tank().fill(ModFluids.get(FluidKind.OXYGEN), 1000);
        run("setblock 110002 74 2 minecraft:air", "tick step 40");
        List<Component> lines = new ArrayList<>();
        distributor.addInfo(lines);
        assertTrue(lines.getLast().getString().contains("leaks"), lines.getLast().getString());
        run("setblock 110002 70 2 minecraft:stone", "tick step 40");
        lines.clear();
        distributor.addInfo(lines);
        assertEquals("Idle", lines.getLast().getString());
    }
}
