/*
 * A small coal boiler gets water from a bucket and eight coal, then pipes steam to one steam
 * macerator. A second macerator stands three blocks away with nothing linking it. Both hold two
 * tin ingots, and after 600 ticks only the piped machine has made dust.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.SteamMachineBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A steam macerator fed steam from a boiler through a pipe grinds tin ingots to dust; one without steam does not. */
class SteamMaceratorTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        // Clearing before and after each test matters because the water bucket given below would
        // otherwise stay in the shared player's inventory.
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void boilerSteamThroughAPipeRunsIt() {
        // The pipe at x 511 joins the boiler at 510 to the macerator at 512; the gap up to 515
        // leaves the second macerator with no steam supply.
        run("setblock 510 64 0 belvatix:small_coal_boiler", "setblock 511 64 0 belvatix:bronze_fluid_pipe",
                "setblock 512 64 0 belvatix:steam_macerator", "setblock 515 64 0 belvatix:steam_macerator",
                "give minecraft:water_bucket", "use 510 64 0 up",
                "item replace block 510 64 0 container.0 with minecraft:coal 8",
                "item replace block 512 64 0 container.0 with belvatix:tin_ingot 2",
                "item replace block 515 64 0 container.0 with belvatix:tin_ingot 2", "tick step 600");
        SteamMachineBlockEntity fed = TestHost.blockEntity(512, 64, 0);
        ItemStack dust = fed.getItem(SteamMachineBlockEntity.OUTPUT);
        assertEquals("belvatix:tin_dust", BuiltInRegistries.ITEM.getKey(dust.getItem()).toString());
        assertEquals(2, dust.getCount());
        // Some steam left in the tank shows the boiler kept up with demand instead of only just
        // covering the two ingots.
        assertTrue(fed.steamTank().amount() > 0);
        SteamMachineBlockEntity dry = TestHost.blockEntity(515, 64, 0);
        assertTrue(dry.getItem(SteamMachineBlockEntity.OUTPUT).isEmpty());
        // The dry machine keeps both ingots, so nothing at all ran there without steam.
        assertEquals(2, dry.getItem(SteamMachineBlockEntity.INPUT).getCount());
    }
}
