/*
 * Tests the crafting station's tool recipes. The craft helper places a station, lays items in its
 * container slots by command, opens it with a use and reads the result slot of the open menu.
 * Tests that take the result do so with a menu click, then close the container. They then read the
 * block's data to see which tool remained, and with what wear. The last test in this file builds
 * its grid through screen slot clicks instead.
 */
package com.belvatix.tool;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.qol.CraftingStationMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.ContainerInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The crafting tools' grid recipes: a forge hammer over two ingots beats a plate and stays, worn; a rolling pin rolls tin;
 * the result taken by clicking the screen's slots, right after laying the grid. */
class CraftingToolRecipesTest {
    /**
     * Runs both before and after each test, so crafted items from one test cannot be counted in
     * another.
     */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    /** Lays items in a crafting station's grid (slot, id pairs), opens it and returns what its result slot shows. */
    private static String craft(int x, String... grid) {
        run("setblock " + x + " 64 9 belvatix:crafting_station");
        // grid alternates slot index and item id, so the loop steps by two and reads grid[i] and
        // grid[i + 1]; an odd-length grid would make grid[i + 1] throw.
        for (int i = 0; i < grid.length; i += 2) run("item replace block " + x + " 64 9 container." + grid[i] + " with " + grid[i + 1]);
        // The use opens the station, making its menu the player's containerMenu, which the next
        // line reads.
        run("give minecraft:air", "use " + x + " 64 9 up");
        // An empty result slot reads as minecraft:air, which the saw test uses to show that no
        // recipe matched.
        return BuiltInRegistries.ITEM.getKey(TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem().getItem()).toString();
    }

    @Test
    void forgeHammerBeatsIngotsIntoAPlateAndWears() {
        // The hammer in slot 1 sits above the iron ingots in slots 4 and 7, one column of a
        // three-wide grid.
        assertEquals("belvatix:iron_plate", craft(5560, "1", "belvatix:forge_hammer", "4", "minecraft:iron_ingot", "7", "minecraft:iron_ingot"));
        TestHost.player().containerMenu.clicked(CraftingStationMenu.RESULT, 0, ContainerInput.QUICK_MOVE, TestHost.player());
        TestHost.player().closeContainer();
        assertEquals(1, TestHost.count("belvatix:iron_plate"));
        String out = run("data get block 5560 64 9");
        // After the craft, the hammer is still in the second stored slot with damage 1, and the
        // ingot slots are empty.
        assertTrue(out.contains("Items:[{}, {id:\"belvatix:forge_hammer\",components:{minecraft:damage:1}}, {}, {}, {}, {}"), out);
    }

    @Test
    void resultTakenByClickingTheScreensSlots() {
        // The first hotbar slot of the menu lies 27 slots after INV_START, past the main inventory
        // rows.
        int hotbar = CraftingStationMenu.INV_START + 27;
        run("setblock 7000 64 9 belvatix:crafting_station", "give belvatix:forge_hammer", "give minecraft:iron_ingot 2", "use 7000 64 9 up");
        // The clicks pick up the hammer and set it in the grid, pick up the ingots, and drop one
        // each into two grid slots with right clicks. They then take the result and put it down in
        // a hotbar slot before closing.
        String out = run("slot " + hotbar, "slot 1", "slot " + (hotbar + 1), "slot 4 right", "slot 7 right", "slot 0", "slot " + (hotbar + 2), "close");
        assertEquals(1, TestHost.count("belvatix:iron_plate"), out);
        out = run("data get block 7000 64 9");
        // The hammer, worn once, stays in the block's first stored slot, and nothing else remains.
        assertTrue(out.contains("Items:[{id:\"belvatix:forge_hammer\",components:{minecraft:damage:1}}, {}, {}, {}, {}"), out);
    }

    @Test
    void rollingPinRollsTinIntoAPlate() {
        // The rolling pin in slot 0 sits directly above the tin ingot in slot 3.
        String made = craft(5562, "0", "belvatix:steel_rolling_pin", "3", "belvatix:tin_ingot");
        TestHost.player().closeContainer();
        assertEquals("belvatix:tin_plate", made);
    }

    @Test
    void sawCutsAnOakLogIntoOakPlanksOnly() {
        String oak = craft(10520, "0", "belvatix:iron_saw", "3", "minecraft:oak_log");
        TestHost.player().closeContainer();
        String spruce = craft(10522, "0", "belvatix:iron_saw", "3", "minecraft:spruce_log");
        TestHost.player().closeContainer();
        // Both results are joined into one string, so a single failure message shows both; the
        // spruce log must give no result.
        assertEquals("minecraft:oak_planks oak, minecraft:air spruce", oak + " oak, " + spruce + " spruce");
    }
}
