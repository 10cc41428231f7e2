package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bronze steam alloy smelter, at ULV, makes bronze from 3 copper and 1 tin on a boiler's steam. */
class SteamAlloySmelterTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void smeltsBronzeOnSteam() {
        String out = run("setblock 5050 64 0 belvatix:small_coal_boiler", "setblock 5051 64 0 belvatix:bronze_fluid_pipe",
                "setblock 5052 64 0 belvatix:steam_alloy_smelter", "give minecraft:water_bucket", "use 5050 64 0 up",
                "item replace block 5050 64 0 container.0 with minecraft:coal 16",
                "item replace block 5052 64 0 container.0 with belvatix:copper_dust 3",
                "item replace block 5052 64 0 container.1 with belvatix:tin_dust 1", "tick step 1600");
        ItemStack made = ((SteamAlloySmelterBlockEntity) TestHost.blockEntity(5052, 64, 0))
                .getItem(ProcessingMachineBlockEntity.FIRST_OUTPUT);
        assertEquals("belvatix:bronze_ingot", BuiltInRegistries.ITEM.getKey(made.getItem()).toString(), out);
        assertEquals(4, made.getCount());
    }
}
