/*
 * Puts 8 steel plates in a tagged crate and opens a powered drafting desk. It sends an index
 * recipe transfer for the LV hull, and checks that the result shows in slot 0 and that the plates
 * came out of the crate. After cleanup, the player's steel plate count must equal its starting
 * value.
 */
package com.belvatix.depot;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.index.IndexTransferMessage;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A recipe transfer into the drafting desk fills its crafting grid from the depot, and the result shows. */
class DraftingDeskTest {
    @Test
    void transferFillsTheGridFromTheDepot() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        // The player's steel plate count before the test; the check after the finally block
        // compares against it.
        int plates = TestHost.count("belvatix:steel_plate");
        try {
            run("setblock 1480 64 4 belvatix:steel_crate", "item replace block 1480 64 4 container.0 with belvatix:steel_plate 8");
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_depot_tag_cover"))));
            run("use 1480 64 4 up");
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Source at z 2, cable at z 1 and desk at z 0 power the desk. The use opens its menu,
            // and the 25 ticks let it see the depot.
            run("setblock 1482 64 2 belvatix:creative_energy_source", "setblock 1482 64 1 belvatix:tin_cable",
                    "setblock 1482 64 0 belvatix:drafting_desk", "use 1482 64 0 up", "tick step 25");
            // The cast fails the test if the use did not open a drafting desk menu.
            var menu = (DraftingDeskMenu) player.containerMenu;
            // The transfer names the open menu by its container id and asks for the lv_hull
            // recipe. The false flag is passed as the test sets it.
            IndexTransferMessage.TRANSFER.sendToServer(new IndexTransferMessage(menu.containerId, Identifier.parse("belvatix:lv_hull"), false));
            // One tick lets the server handle the transfer message before the slots are read.
            run("tick step 1");
            // Slot 0 shows the crafting result once the grid has been filled.
            assertEquals("belvatix:lv_hull", BuiltInRegistries.ITEM.getKey(menu.getSlot(0).getItem().getItem()).toString());
            // An empty crate shows that the grid was filled from the depot's plates.
            assertTrue(((Container) TestHost.blockEntity(1480, 64, 4)).isEmpty());
        } finally {
            // Closing the menu is what sends the grid contents back to the depot, and the tick
            // after it lets that happen before the crate is cleared.
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            run("tick step 1");
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            ((Container) TestHost.blockEntity(1480, 64, 4)).clearContent();
            run("setblock 1480 64 4 minecraft:air");
        }
        // Closing stored the grid back in the depot, not in the inventory.
        assertEquals(plates, TestHost.count("belvatix:steel_plate"));
    }
}
