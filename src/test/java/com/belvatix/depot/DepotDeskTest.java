/*
 * Builds a steel crate holding 20 tin ingots and tags its top face with a depot tag on channel 0.
 * Next to it a depot desk is powered through a cable from a creative energy source, and is opened
 * with an empty hand. After the desk screen has loaded the listing, a click on the first grid
 * entry must move the crate's whole stack onto the cursor. The finally block puts the player, the
 * open menus and the crate back in their earlier state.
 */
package com.belvatix.depot;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.depot.DepotDeskScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A powered depot desk lists what a tagged crate holds, and a left click on the entry takes the stack onto the cursor. */
class DepotDeskTest {
    @Test
    void deskListsTaggedCrateAndTakesAStack() {
        var player = TestHost.player();
        // The held stack is copied so it can be restored in finally after the hand has been
        // replaced twice.
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        try {
            run("setblock 1440 64 0 belvatix:steel_crate", "item replace block 1440 64 0 container.0 with belvatix:tin_ingot 20");
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_depot_tag_cover"))));
            String placed = run("use 1440 64 0 up");
            // The overlay message confirms the tag was placed, on channel 0.
            assertTrue(placed.contains("[overlay] Depot tag placed on channel 0"), placed);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Source at z 2, cable at z 1 and desk at z 0, so the desk is powered through the
            // cable. The last command opens the desk.
            run("setblock 1442 64 2 belvatix:creative_energy_source", "setblock 1442 64 1 belvatix:tin_cable",
                    "setblock 1442 64 0 belvatix:depot_desk", "use 1442 64 0 up");
            // 25 ticks give the desk time to fill its listing before the screen text is dumped.
            String out = run("tick step 25", "screen");
            var desk = assertInstanceOf(DepotDeskScreen.class, mc.gui.screen(), out);
            // The listed entry's count must appear on a line of its own as 20.
            assertTrue(out.contains("\n  20\n"), out);

            // The first grid cell (9, 19 inside the frame), clicked with the left button.
            desk.mouseClicked(new MouseButtonEvent(desk.getLeftPos() + 9 + 8, desk.getTopPos() + 19 + 8, 1), false);
            // The click takes the whole stack of 20 onto the cursor, not part of it.
            assertEquals(20, player.containerMenu.getCarried().getCount());
            assertTrue(((net.minecraft.world.Container) TestHost.blockEntity(1440, 64, 0)).isEmpty());
        } finally {
            // The carried stack is emptied first, so closing the menu cannot return it to the
            // inventory.
            player.containerMenu.setCarried(ItemStack.EMPTY);
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            // A tick lets the server handle the close before the hand and the crate are reset.
            run("tick step 1");
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            ((net.minecraft.world.Container) TestHost.blockEntity(1440, 64, 0)).clearContent();
            run("setblock 1440 64 0 minecraft:air");
        }
    }
}
