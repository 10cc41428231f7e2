package com.belvatix.refining;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.qol.CraftingStationMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

/**
 * Refining multiblocks, formed and powered: the water filtration unit filters a batch of water, the ball mill grinds
 * crushed monazite in water with grinding balls crafted from steel, and the neutron activator's drivers build up neutron energy into its
 * recipe's window and activate uranium.
 */
class RefiningTest {
    @Test
    void filtrationUnitFiltersWater() {
        MultiblockPattern unit = RefiningBlocks.unitPattern(PurificationUnit.FILTRATION);
        int x = 1630;
        Built.keepingInventory(() -> {
            Built.build(unit, x, "0 0 2", "belvatix:iv_energy_hatch", "1 0 2", "belvatix:input_hatch",
                    "2 0 2", "belvatix:output_hatch", "2 0 1", "belvatix:maintenance_port", "0 0 3", "belvatix:creative_energy_source");
            String source = Built.at(unit, x, 0, 0, 3), water = Built.at(unit, x, 1, 0, 2);
            run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up");
            // A batch is 8000 mB of water, 7600 of it filtered: 400 ticks at the IV unit's 7680 EU/t, a tenth more for each
            // of the new port's maintenance problems.
            for (int i = 0; i < 8; i++) run("give minecraft:water_bucket", "use " + water + " up");
            String out = run("tick step 600", "data get block " + Built.at(unit, x, 2, 0, 2));
            assertTrue(out.contains("fluid:\"belvatix:filtered_water\",amount:7600}"), out);
        });
    }

    /** Builds a 3-wide unit {@code depth} deep at x with an IV energy hatch (fed from behind), input and output buses and a maintenance port in its floor. */
    private static void floorParts(MultiblockPattern pattern, int x, int depth, String... more) {
        List<String> swaps = new ArrayList<>(List.of("0 0 " + (depth - 1), "belvatix:iv_energy_hatch", "0 0 " + depth,
                "belvatix:creative_energy_source", "0 0 1", "belvatix:input_bus", "2 0 1", "belvatix:output_bus",
                "2 0 " + (depth - 1), "belvatix:maintenance_port"));
        swaps.addAll(List.of(more));
        Built.build(pattern, x, swaps.toArray(String[]::new));
        String source = Built.at(pattern, x, 0, 0, depth);
        run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up");
    }

    @Test
    void ballMillGrindsOreInWater() {
        MultiblockPattern mill = RefiningBlocks.BALL_MILL_PATTERN.get();
        int x = 1645;
        Built.keepingInventory(() -> {
            // Four steel ingots in the grid make a charge of balls.
            run("setblock 82060 64 0 belvatix:crafting_station", "give minecraft:air");
            for (int slot : new int[] {0, 1, 3, 4}) run("item replace block 82060 64 0 container." + slot + " with belvatix:steel_ingot");
            run("use 82060 64 0 up");
            Item balls = TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem().getItem();
            TestHost.player().closeContainer();
            assertEquals("belvatix:steel_grinding_balls", BuiltInRegistries.ITEM.getKey(balls).toString());
            floorParts(mill, x, 4, "1 0 3", "belvatix:input_hatch");
            String water = Built.at(mill, x, 1, 0, 3);
            String out = run("give minecraft:water_bucket", "use " + water + " up", "give minecraft:water_bucket", "use " + water + " up",
                    "item replace block " + Built.at(mill, x, 0, 0, 1) + " container.0 with belvatix:crushed_monazite_ore 16",
                    "item replace block " + Built.at(mill, x, 0, 0, 1) + " container.1 with belvatix:steel_grinding_balls 1",
                    "tick step 300", "data get block " + Built.at(mill, x, 2, 0, 1));
            assertTrue(out.contains("{id:\"belvatix:milled_monazite_ore\",count:16}"), out);
        });
    }

    @Test
    void neutronActivatorActivatesUranium() {
        MultiblockPattern activator = RefiningBlocks.ACTIVATOR_PATTERN.get();
        int x = 1635;
        floorParts(activator, x, 3);
        // Two amps: the drivers draw 4096 EU/t besides the overclocked recipe.
        Built.keepingInventory(() -> run("give minecraft:air", "use " + Built.at(activator, x, 0, 0, 3) + " up sneak"));
        String out = run("item replace block " + Built.at(activator, x, 0, 0, 1) + " container.0 with belvatix:uranium_dust 1",
                "tick step 800", "data get block " + Built.at(activator, x, 2, 0, 1));
        assertTrue(out.contains("id:\"belvatix:plutonium_dust\""), out);
    }
}
