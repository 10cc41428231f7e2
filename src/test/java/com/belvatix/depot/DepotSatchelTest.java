/*
 * Puts 12 lead ingots in a tagged steel crate and gives the player a depot satchel charged with
 * 100000 energy. Using the satchel opens the depot screen, which must list the 12 ingots. A
 * shift-click on the first entry must move them into the inventory and draw down the charge. The
 * test counts lead ingots before it starts, and finally removes only the extra ones.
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

/** A charged depot satchel used in hand lists the tagged crate, a shift-click takes a stack into the inventory, and it draws charge. */
class DepotSatchelTest {
    @Test
    void satchelTakesIntoTheInventory() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        // This baseline is the player's lead ingot count before the test, used both by the
        // assertion and by the cleanup.
        int had = TestHost.count("belvatix:lead_ingot");
        try {
            run("setblock 1444 64 8 belvatix:steel_crate", "item replace block 1444 64 8 container.0 with belvatix:lead_ingot 12");
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_depot_tag_cover"))));
            run("use 1444 64 8 up");
            ItemStack satchel = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_depot_satchel")));
            DepotSatchelItem item = (DepotSatchelItem) satchel.getItem();
            // The satchel is charged before the use, so the 100000 can later be compared with what
            // is left.
            item.setEnergy(satchel, 100_000);
            player.setItemInHand(InteractionHand.MAIN_HAND, satchel);
            // The use targets y 66, above the crate, and the depot screen must still open and list
            // the 12 ingots after 25 ticks.
            String out = run("use 1444 66 8 up", "tick step 25", "screen");
            var screen = assertInstanceOf(DepotDeskScreen.class, mc.gui.screen(), out);
            assertTrue(out.contains("\n  12\n"), out);

            // Modifier 1 holds shift for the next click, which turns the take into a transfer into
            // the inventory rather than onto the cursor.
            mc.setModifiers(1);
            screen.mouseClicked(new MouseButtonEvent(screen.getLeftPos() + 9 + 8, screen.getTopPos() + 19 + 8, 1), false);
            // The whole stack of 12 lands in the inventory: for example, a baseline of 3 becomes
            // 15.
            assertEquals(had + 12, TestHost.count("belvatix:lead_ingot"));
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            // The charge is read from the stack now in the main hand and must be below its
            // starting 100000.
            assertTrue(item.energy(player.getMainHandItem()) < 100_000);
        } finally {
            // Shift is released first, so later tests that click screens do not inherit the
            // modifier.
            mc.setModifiers(0);
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            run("tick step 1");
            // Only ingots above the baseline are removed. With a baseline of 3 and 15 now, 12 are
            // taken, spread over as many slots as needed and never below the player's own.
            int extra = TestHost.count("belvatix:lead_ingot") - had;
            for (int slot = 0; slot < player.getInventory().getContainerSize() && extra > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (stack.is(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lead_ingot")))) {
                    int take = Math.min(extra, stack.getCount());
                    stack.shrink(take);
                    extra -= take;
                }
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            ((net.minecraft.world.Container) TestHost.blockEntity(1444, 64, 8)).clearContent();
            run("setblock 1444 64 8 minecraft:air");
        }
    }
}
