/*
 * Each test places a creative energy source, a tin cable and an LV processing machine in a row,
 * fills the input slots with commands, and ticks the world. The results are then read from the
 * machine's block entity through its slot constants, and the command output serves as the failure
 * message.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ProcessingMachineBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

/** Powered LV processing machines run their data recipes: an alloy smelter makes bronze, an ore washer washes ore. */
class ProcessingMachineTest {
    /**
     * Joins the stack count and the item's registry id into one string, so a single assertEquals
     * checks both what was made and how much.
     */
    private static String item(ProcessingMachineBlockEntity be, int slot) {
        return be.getItem(slot).getCount() + " " + BuiltInRegistries.ITEM.getKey(be.getItem(slot).getItem());
    }

    @Test
    void alloySmelterMakesBronze() {
        // The source at x 720 powers the smelter at 722 through the cable at 721; 3 copper dust
        // plus 1 tin dust should give 4 bronze ingots.
        run("setblock 720 64 0 belvatix:creative_energy_source", "setblock 721 64 0 belvatix:tin_cable",
                "setblock 722 64 0 belvatix:lv_alloy_smelter",
                "item replace block 722 64 0 container.0 with belvatix:copper_dust 3",
                "item replace block 722 64 0 container.1 with belvatix:tin_dust 1", "tick step 600");
        ProcessingMachineBlockEntity smelter = TestHost.blockEntity(722, 64, 0);
        assertEquals("4 belvatix:bronze_ingot", item(smelter, ProcessingMachineBlockEntity.FIRST_OUTPUT));
        // Both inputs must be fully used up, so the recipe ran exactly once on the whole batch.
        assertTrue(smelter.getItem(ProcessingMachineBlockEntity.INPUT_A).isEmpty());
        assertTrue(smelter.getItem(ProcessingMachineBlockEntity.INPUT_B).isEmpty());
    }

    @Test
    void oreWasherWashesCrushedOreWithWater() {
        String out = run("setblock 730 64 0 belvatix:creative_energy_source", "setblock 731 64 0 belvatix:tin_cable",
                "setblock 732 64 0 belvatix:lv_ore_washer", "give minecraft:water_bucket", "use 732 64 0 up",
                "item replace block 732 64 0 container.0 with belvatix:crushed_tin_ore 2", "tick step 600");
        // Holding an empty bucket again shows the washer took the water from the water bucket
        // before the ore went in.
        assertTrue(out.contains("held now: 1 minecraft:bucket"), out);
        ProcessingMachineBlockEntity washer = TestHost.blockEntity(732, 64, 0);
        assertEquals("2 belvatix:purified_tin_ore", item(washer, ProcessingMachineBlockEntity.FIRST_OUTPUT));
        assertTrue(washer.getItem(ProcessingMachineBlockEntity.INPUT_A).isEmpty());
    }

    @Test
    void wireAssemblerInsulatesFineTinWireIntoTinCable() {
        // The fluid extractor in front melts sticky resin into liquid rubber and pushes it out of its back.
        String out = run("setblock 10460 64 0 belvatix:creative_energy_source", "setblock 10461 64 0 belvatix:tin_cable",
                "setblock 10461 64 1 belvatix:tin_cable", "setblock 10462 64 0 belvatix:lv_fluid_extractor[facing=north]",
                "setblock 10462 64 1 belvatix:lv_wire_assembler[facing=north]",
                "item replace block 10462 64 0 container.0 with belvatix:sticky_resin 1",
                "item replace block 10462 64 1 container.0 with belvatix:fine_tin_wire 4", "tick step 400");
        // The extractor at z 0 and the assembler at z 1 both face north, so the extractor's rubber
        // reaches the assembler; 4 fine wire should make 2 cables.
        ProcessingMachineBlockEntity assembler = TestHost.blockEntity(10462, 64, 1);
        assertEquals("2 belvatix:tin_cable", item(assembler, ProcessingMachineBlockEntity.FIRST_OUTPUT), out);
    }

    @Test
    void rockBreakerNeedsWaterAndLavaAndKeepsItsSample() {
        // At first there is no water or lava next to the breaker, so after 100 ticks its output
        // has to stay empty.
        String out = run("setblock 5070 64 0 belvatix:creative_energy_source", "setblock 5071 64 0 belvatix:tin_cable",
                "setblock 5072 64 0 belvatix:lv_rock_breaker",
                "item replace block 5072 64 0 container.0 with belvatix:basalt_dust 1", "tick step 100");
        ProcessingMachineBlockEntity breaker = TestHost.blockEntity(5072, 64, 0);
        assertTrue(breaker.getItem(ProcessingMachineBlockEntity.FIRST_OUTPUT).isEmpty(), out);
        // Water beside it and lava above it give the breaker what it needs, and the same 100 ticks
        // run again.
        out = run("setblock 5072 64 1 minecraft:water", "setblock 5072 65 0 minecraft:lava", "tick step 100");
        // The basalt dust sample stays at a count of 1 in the input slot, and more than one item
        // comes out.
        assertEquals("1 belvatix:basalt_dust", item(breaker, ProcessingMachineBlockEntity.INPUT_A), out);
        assertTrue(breaker.getItem(ProcessingMachineBlockEntity.FIRST_OUTPUT).getCount() > 1, out);
    }
}
