/*
 * Each test builds a multiblock at its own x with Structures.build and puts hatches, buses and a
 * power source against its back wall. It waits 25 ticks, loads the inputs, ticks again, then reads
 * an output block's data or the player's held item from the output. Structures.emptyPockets runs
 * before each test and Structures.refillPockets after it.
 */
package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.Structures;
import com.belvatix.registry.MachineMultiblocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Formed multiblocks do their work: coke oven, steam plant, processing array, blast furnace, large boiler, mixer, vacuum
 * freezer.
 */
class MultiblockMachineTest {
    @BeforeEach
    void emptyPockets() {
        Structures.emptyPockets();
    }

    @AfterEach
    void refillPockets() {
        Structures.refillPockets();
    }

    /** Hatches in the middle of the back wall of a hollow cube whose controller is at (x, y, 0); energy fed from behind. */
    private static void backWall(int x, int y, String left, String middle, String right, int tierUses) {
        // For example, backWall(1265, 64, …) puts the input bus at 1265 64 2 and the output bus at
        // 1264 64 2, which is the block the mixer test reads. The source sits behind the left
        // hatch at z 3.
        run("setblock " + (x + 1) + " " + y + " 2 belvatix:" + left, "setblock " + x + " " + y + " 2 belvatix:" + middle,
                "setblock " + (x - 1) + " " + y + " 2 belvatix:" + right,
                "setblock " + x + " " + (y + 1) + " 2 belvatix:self_servicing_maintenance_port",
                "setblock " + (x + 1) + " " + y + " 3 belvatix:creative_energy_source");
        // The tests pass 0 for LV, 1 for MV and 2 for HV.
        for (int i = 0; i < tierUses; i++) run("use " + (x + 1) + " " + y + " 3 up");
    }

    @Test
    void cokeOvenTurnsCoalIntoCokeAndCreosote() {
        // The last argument names a casing block. It is null here and
        // "belvatix:solid_steel_casing" in the steam plant test.
        Structures.build(Multiblocks.COKE_OVEN, 1210, 64, 0, null);
        // After 3650 ticks, using a bucket on the controller's north face fills it with creosote,
        // which the "held now:" line reports.
        String out = run("tick step 25", "item replace block 1210 64 0 container.0 with minecraft:coal 4", "tick step 3650",
                "give minecraft:bucket", "use 1210 64 0 north", "data get block 1210 64 0");
        // Four coal make four coke.
        assertTrue(out.contains("{id:\"belvatix:coal_coke\",count:4}"), out);
        assertTrue(out.contains("held now: 1 belvatix:creosote_bucket"), out);
    }

    @Test
    void cokeOvenStartsOverWhenItsInputTurnsToAnotherRecipe() {
        Structures.build(Multiblocks.COKE_OVEN, 100100, 64, 0, null);
        // The oven spends 800 ticks on an oak log before coal replaces it. After 200 more ticks no
        // coke may exist yet.
        String out = run("tick step 25", "item replace block 100100 64 0 container.0 with minecraft:oak_log 1", "tick step 800",
                "item replace block 100100 64 0 container.0 with minecraft:coal 1", "tick step 200", "data get block 100100 64 0");
        assertFalse(out.contains("belvatix:coal_coke"), out);
        // 750 more ticks, 950 in all on coal, finish the coke.
        out = run("tick step 750", "data get block 100100 64 0");
        // With no count field, this matches a single coke.
        assertTrue(out.contains("{id:\"belvatix:coal_coke\"}"), out);
    }

    @Test
    void steamPlantOfSolidSteelRunsTwiceAsMany() {
        Structures.build(MachineMultiblocks.pattern(IndustrialKind.STEAM_SQUASHER), 1220, 64, 0, null);
        Structures.build(MachineMultiblocks.pattern(IndustrialKind.STEAM_SQUASHER), 1225, 64, 0, "belvatix:solid_steel_casing");
        // Both plants get the same setup: steam hatch at x + 1, input bus at x, output bus at x −
        // 1, and 32 tin dust.
        for (int x : new int[]{1220, 1225}) {
            run("setblock " + (x + 1) + " 64 2 belvatix:steam_hatch", "setblock " + x + " 64 2 belvatix:input_bus",
                    "setblock " + (x - 1) + " 64 2 belvatix:output_bus", "tick step 25",
                    "item replace block " + x + " 64 2 container.0 with belvatix:tin_dust 32");
            FluidHatchBlockEntity steam = TestHost.blockEntity(x + 1, 64, 2);
            // The steam tank is filled to capacity directly.
            steam.tank().setContents(ModFluids.STEAM.get(), steam.tank().capacity());
        }
        String out = run("tick step 205", "data get block 1219 64 2", "data get block 1224 64 2");
        // In 205 ticks the plant at 1220 makes 8 plates and the solid steel one at 1225 makes 16.
        assertTrue(out.contains("{id:\"belvatix:tin_plate\",count:8}"), out);
        assertTrue(out.contains("{id:\"belvatix:tin_plate\",count:16}"), out);
    }

    @Test
    void processingArrayRunsItsLoadedMachines() {
        Structures.build(Multiblocks.PROCESSING_ARRAY, 1235, 64, 0, null);
        backWall(1235, 64, "lv_energy_hatch", "input_bus", "output_bus", 0);
        // Four macerators go into the array through its controller, then 8 tin ingots go into the
        // bus.
        run("give belvatix:lv_macerator 4", "use 1235 64 0 north", "tick step 25",
                "item replace block 1235 64 2 container.0 with belvatix:tin_ingot 8");
        // Using the crowbar on the controller afterwards gives the four macerators back.
        String out = run("tick step 205", "data get block 1234 64 2", "give belvatix:crowbar", "use 1235 64 0 north");
        assertTrue(out.contains("{id:\"belvatix:tin_dust\",count:8}"), out);
        assertEquals(4, TestHost.count("belvatix:lv_macerator"));
    }

    @Test
    void electricBlastFurnaceMakesSteel() {
        Structures.build(Multiblocks.ELECTRIC_BLAST_FURNACE, 1245, 64, 0, null);
        // The blast furnace needs an input hatch and the maintenance port beside the buses, so
        // this layout is placed by hand. The MV hatch gets one use of the source.
        run("setblock 1246 64 2 belvatix:mv_energy_hatch", "setblock 1245 64 2 belvatix:input_bus",
                "setblock 1244 64 2 belvatix:output_bus", "setblock 1244 64 1 belvatix:self_servicing_maintenance_port",
                "setblock 1246 64 1 belvatix:input_hatch", "setblock 1246 64 3 belvatix:creative_energy_source",
                "use 1246 64 3 up", "tick step 25", "item replace block 1245 64 2 container.0 with belvatix:iron_dust 2");
        FluidHatchBlockEntity oxygen = TestHost.blockEntity(1246, 64, 1);
        // 2000 units of oxygen go straight into the input hatch.
        oxygen.tank().setContents(ModFluids.get(FluidKind.OXYGEN), 2000);
        String out = run("tick step 900", "data get block 1244 64 2");
        // Two iron dust make two steel ingots within 900 ticks.
        assertTrue(out.contains("{id:\"belvatix:steel_ingot\",count:2}"), out);
    }

    @Test
    void largeBoilerBurnsCoalIntoSteam() {
        Structures.build(Multiblocks.largeBoiler(LargeBoilerKind.BRONZE), 1255, 64, 0, null);
        // Coal goes into the bus at 1256, water goes into the hatch at 1255 from a bucket, and
        // steam is read from the output hatch three blocks up at 1255 67 1.
        String out = run("setblock 1256 64 2 belvatix:input_bus", "setblock 1255 64 2 belvatix:input_hatch",
                "setblock 1255 67 1 belvatix:output_hatch", "tick step 25",
                "item replace block 1256 64 2 container.0 with minecraft:coal 16",
                "give minecraft:water_bucket", "use 1255 64 2 up", "tick step 400", "data get block 1255 67 1");
        assertTrue(out.contains("fluid:\"belvatix:steam\""), out);
    }

    @Test
    void industrialMixerRunsMixerRecipes() {
        Structures.build(MachineMultiblocks.pattern(IndustrialKind.MIXER), 1265, 64, 0, null);
        backWall(1265, 64, "hv_energy_hatch", "input_bus", "output_bus", 2);
        // 6 copper and 2 tin, a 3 : 1 ratio, make 8 bronze dust.
        String out = run("tick step 25", "item replace block 1265 64 2 container.0 with belvatix:copper_dust 6",
                "item replace block 1265 64 2 container.1 with belvatix:tin_dust 2", "tick step 250",
                "data get block 1264 64 2");
        assertTrue(out.contains("{id:\"belvatix:bronze_dust\",count:8}"), out);
    }

    @Test
    void vacuumFreezerFreezesWaterIntoIce() {
        Structures.build(Multiblocks.VACUUM_FREEZER, 70030, 64, 0, null);
        backWall(70030, 64, "mv_energy_hatch", "input_hatch", "output_bus", 1);
        // The water bucket fills the input hatch in the middle. The output bus at 70029 receives
        // the ice.
        String out = run("tick step 25", "give minecraft:water_bucket", "use 70030 64 2 up", "tick step 150",
                "data get block 70029 64 2");
        assertTrue(out.contains("{id:\"minecraft:ice\"}"), out);
    }
}
