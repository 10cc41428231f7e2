package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bronze steam alloy smelter, at ULV, makes bronze from 3 copper and 1 tin, dusts or ingots, on a boiler's steam. */
class SteamAlloySmelterTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    /** A boiler at x feeds the smelter at x + 2, which is given the two inputs and run. */
    private static void smeltsBronze(int x, String first, String second) {
        String out = run("setblock " + x + " 64 0 belvatix:small_coal_boiler", "setblock " + (x + 1) + " 64 0 belvatix:bronze_fluid_pipe",
                "setblock " + (x + 2) + " 64 0 belvatix:steam_alloy_smelter", "give minecraft:water_bucket", "use " + x + " 64 0 up",
                "item replace block " + x + " 64 0 container.0 with minecraft:coal 16",
                "item replace block " + (x + 2) + " 64 0 container.0 with " + first,
                "item replace block " + (x + 2) + " 64 0 container.1 with " + second, "tick step 1600");
        ItemStack made = ((SteamAlloySmelterBlockEntity) TestHost.blockEntity(x + 2, 64, 0))
                .getItem(ProcessingMachineBlockEntity.FIRST_OUTPUT);
        assertEquals("belvatix:bronze_ingot", BuiltInRegistries.ITEM.getKey(made.getItem()).toString(), out);
        assertEquals(4, made.getCount());
    }

    @Test
    void smeltsBronzeOnSteam() {
        smeltsBronze(5050, "belvatix:copper_dust 3", "belvatix:tin_dust 1");
        smeltsBronze(10100, "minecraft:copper_ingot 3", "belvatix:tin_ingot 1");
    }
}
