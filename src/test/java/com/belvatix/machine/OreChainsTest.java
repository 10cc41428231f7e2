package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.qol.CraftingStationMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The guide's chains run on the shipped data: tin ore becomes tin dust by every route the guide names, tin ore in any
 * rock macerates and hammers like the stone one, a steel plate and an LV hull come out of the bender, the wiremill and
 * the assembler, the disassembler takes the hull apart, and steel plates become the extruder's ring die.
 */
@ExtendWith(KeptPockets.class)
class OreChainsTest {
    /** Places a machine at (x, 64, z) beside a creative energy source set {@code steps} tiers above LV, with an input. */
    private static void machine(int x, int z, String id, int steps, String input) {
        run("setblock " + (x - 1) + " 64 " + z + " belvatix:creative_energy_source", "setblock " + x + " 64 " + z + " " + id,
                "give minecraft:air");
        for (int i = 0; i < steps; i++) run("use " + (x - 1) + " 64 " + z + " up");
        run("item replace block " + x + " 64 " + z + " container.0 with " + input);
    }

    private static String slots(int x, int z) {
        return run("data get block " + x + " 64 " + z);
    }

    @Test
    void tinOreBecomesTinDustByEveryRoute() {
        machine(41001, 0, "belvatix:lv_macerator", 0, "belvatix:tin_ore 1");
        machine(41001, 2, "belvatix:lv_macerator", 0, "belvatix:raw_tin 1");
        machine(41001, 4, "belvatix:lv_macerator", 0, "belvatix:crushed_tin_ore 2");
        machine(41001, 6, "belvatix:lv_ore_washer", 0, "belvatix:crushed_tin_ore 2");
        run("give minecraft:water_bucket", "use 41001 64 6 up");
        machine(41001, 8, "belvatix:lv_chemical_bath", 0, "belvatix:crushed_tin_ore 2");
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(41001, 64, 8), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(200, tank.insert(FluidResource.of(ModFluids.get(FluidKind.SULFURIC_ACID)), 200, tx));
            tx.commit();
        }
        machine(41001, 10, "belvatix:lv_macerator", 0, "belvatix:purified_tin_ore 1");
        machine(41001, 12, "belvatix:lv_centrifuge", 0, "belvatix:purified_tin_ore 1");
        machine(41001, 14, "belvatix:lv_electromagnetic_separator", 0, "belvatix:purified_tin_ore 1");
        machine(41001, 16, "belvatix:mv_thermal_centrifuge", 1, "belvatix:purified_tin_ore 1");
        machine(41001, 18, "belvatix:lv_macerator", 0, "belvatix:centrifuged_tin_ore 1");
        machine(41001, 20, "belvatix:lv_electric_furnace", 0, "belvatix:centrifuged_tin_ore 1");
        run("tick step 450");

        assertTrue(slots(41001, 0).contains("{id:\"belvatix:crushed_tin_ore\",count:2}"));
        assertTrue(slots(41001, 2).contains("{id:\"belvatix:crushed_tin_ore\",count:2}"));
        assertTrue(slots(41001, 4).contains("{id:\"belvatix:tin_dust\",count:2}"));
        String washed = slots(41001, 6);
        assertTrue(washed.contains("{id:\"belvatix:purified_tin_ore\",count:2}"), washed);
        assertFalse(washed.contains("lead"), washed);
        assertTrue(slots(41001, 8).contains("{id:\"belvatix:purified_tin_ore\",count:2}"));
        for (int z = 10; z <= 14; z += 2) {
            String out = slots(41001, z);
            assertTrue(out.contains("Items:[{}, {id:\"belvatix:tin_dust\"") || out.contains("{}, {}, {id:\"belvatix:tin_dust\""), out);
        }
        // The thermal centrifuge gives tin's first byproduct, iron, every time.
        String thermal = slots(41001, 16);
        assertTrue(thermal.contains("{id:\"belvatix:centrifuged_tin_ore\"}, {id:\"belvatix:iron_dust\"}"), thermal);
        assertTrue(slots(41001, 18).contains("{id:\"belvatix:tin_dust\"}"));
        assertTrue(slots(41001, 20).contains("{id:\"belvatix:tin_ingot\"}"));

        // In the crafting grid a hammerstone over crushed ore beats it into dust.
        run("setblock 41003 64 0 belvatix:crafting_station", "item replace block 41003 64 0 container.1 with belvatix:hammerstone",
                "item replace block 41003 64 0 container.4 with belvatix:crushed_tin_ore", "give minecraft:air", "use 41003 64 0 up");
        assertEquals("belvatix:tin_dust", BuiltInRegistries.ITEM.getKey(
                TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem().getItem()).toString());
        TestHost.player().closeContainer();
    }

    /** Crafts in a crafting station at (x, 64, 0) from {@code slots} (pairs of grid slot and item) and returns the result's id. */
    private static String craft(int x, String... slots) {
        run("setblock " + x + " 64 0 belvatix:crafting_station");
        for (int i = 0; i < slots.length; i += 2) run("item replace block " + x + " 64 0 container." + slots[i] + " with " + slots[i + 1]);
        run("use " + x + " 64 0 up");
        String made = BuiltInRegistries.ITEM.getKey(TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem().getItem()).toString();
        TestHost.player().closeContainer();
        return made;
    }

    @Test
    void tinOreOfEveryRockMaceratesAndHammers() {
        machine(82001, 0, "belvatix:lv_macerator", 0, "belvatix:deepslate_tin_ore 1");
        assertTrue(run("tick step 150", "data get block 82001 64 0").contains("{id:\"belvatix:crushed_tin_ore\",count:2}"));
        assertEquals("belvatix:raw_tin", craft(82003, "1", "belvatix:forge_hammer", "4", "belvatix:granite_tin_ore"));
    }

    @Test
    void steelPlatesBecomeTheRingDieThatExtrudesTinRings() {
        // A hammer over two steel plates makes the empty shape; a file left of it in the middle row, the ring shape.
        assertEquals("belvatix:empty_extruder_shape",
                craft(82010, "1", "belvatix:forge_hammer", "4", "belvatix:steel_plate", "7", "belvatix:steel_plate"));
        assertEquals("belvatix:extruder_shape_ring", craft(82012, "3", "belvatix:iron_file", "4", "belvatix:empty_extruder_shape"));
        machine(82015, 0, "belvatix:lv_extruder", 0, "belvatix:tin_ingot 1");
        String out = run("item replace block 82015 64 0 container.1 with belvatix:extruder_shape_ring", "tick step 120",
                "data get block 82015 64 0");
        assertTrue(out.contains("{id:\"belvatix:extruder_shape_ring\"}, {id:\"belvatix:tin_ring\",count:4}"), out);
    }

    @Test
    void steelPlatesAndTinCablesMakeAnLvHull() {
        machine(41011, 0, "belvatix:lv_bender", 0, "belvatix:steel_ingot 6");
        machine(41011, 2, "belvatix:lv_wiremill", 0, "belvatix:tin_ingot 1");
        run("tick step 400");
        assertTrue(slots(41011, 0).contains("Items:[{}, {id:\"belvatix:steel_plate\",count:6}"));
        assertTrue(slots(41011, 2).contains("Items:[{}, {id:\"belvatix:tin_cable\",count:2}"));

        machine(41011, 4, "belvatix:lv_assembler", 0, "belvatix:steel_plate 6");
        String out = run("item replace block 41011 64 4 container.1 with belvatix:tin_cable 2", "tick step 150",
                "data get block 41011 64 4");
        assertTrue(out.contains("{id:\"belvatix:lv_hull\"}"), out);
    }

    @Test
    void anLvHullComesApartIntoWhatTheAssemblerTakes() {
        machine(70050, 0, "belvatix:lv_disassembler", 0, "belvatix:lv_hull 1");
        String out = run("tick step 250", "data get block 70050 64 0");
        assertTrue(out.contains("{id:\"belvatix:steel_plate\",count:6}, {id:\"belvatix:tin_cable\",count:2}"), out);
    }
}
