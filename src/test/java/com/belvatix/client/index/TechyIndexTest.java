/*
 * Exercises the Techy Index overlay beside a machine screen in two tests. The first places an LV
 * macerator by hand so it counts as owned, searches the overlay for tin dust and opens tin dust's
 * recipes through RecipeViewers. It then sends an IndexTransferMessage that moves tin ingots from
 * the inventory into the machine's first slot. The second bookmarks a search result with the
 * bookmark key, folds the bookmark group with a click, then removes the bookmark. Both restore the
 * held item, the search query and the block in finally.
 */
package com.belvatix.client.index;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.index.IndexTransferMessage;
import com.belvatix.lib.integration.RecipeViewers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Techy Index beside a machine screen: search, the recipes of an item, owned machines, and a recipe's transfer. */
class TechyIndexTest {
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    @Test
    void searchRecipesOwnedAndTransfer() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        // The dust's display name is taken from the game, so the search check does not hard-code
        // the English name.
        String dust = new ItemStack(item("belvatix:tin_dust")).getHoverName().getString();
        // The starting ingot count lets the cleanup take back only the ingots this test added.
        int had = TestHost.count("belvatix:tin_ingot");
        try {
            run("tick step 100");
            // Placing a machine makes it owned, and the client's index knows it.
            run("setblock 1460 63 0 minecraft:stone");
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("belvatix:lv_macerator")));
            run("use 1460 63 0 up");
            assertTrue(TechyIndexClient.owned().contains(item("belvatix:lv_macerator")));

            // Search in the overlay of the machine's screen.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // An empty-handed use on the north face opens the machine's screen instead of placing
            // anything.
            run("use 1460 64 0 north");
            var machine = mc.gui.screen();
            EditBox search = (EditBox) machine.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            search.setValue("tin_dust");
            // The drawn item list holds entries as a count and a name, so a matching search result
            // shows as 1 followed by the dust's name.
            assertTrue(mc.gui.draw(0, 0).items.contains("1 " + dust));

            // The recipes of tin dust: first the crafting card, a hammer over crushed tin ore.
            assertTrue(RecipeViewers.show(new ItemStack(item("belvatix:tin_dust")), false));
            assertInstanceOf(IndexRecipeScreen.class, mc.gui.screen());
            // The recipe view's drawn items must include crushed tin ore, the input of the card
            // named above.
            assertTrue(mc.gui.draw(0, 0).items.contains("1 " + new ItemStack(item("belvatix:crushed_tin_ore")).getHoverName().getString()));
            // Puts the machine screen back, so the transfer below goes to the open machine menu.
            mc.gui.setScreen(machine);

            // Transfer: the recipe's inputs move from the inventory into the machine.
            player.getInventory().add(new ItemStack(item("belvatix:tin_ingot"), 3));
            // Carries the open menu's container id, so the server moves the recipe's inputs into
            // that menu's machine.
            IndexTransferMessage.TRANSFER.sendToServer(new IndexTransferMessage(player.containerMenu.containerId,
                    Identifier.parse("belvatix:macerating/tin_dust_from_ingot"), false));
            Container macerator = (Container) TestHost.blockEntity(1460, 64, 0);
            assertEquals(item("belvatix:tin_ingot"), macerator.getItem(0).getItem());
            // No ingots may be lost or duplicated: with 3 added and 1 in the machine's slot, the
            // inventory must hold had + 2.
            assertEquals(had + 3, TestHost.count("belvatix:tin_ingot") + macerator.getItem(0).getCount());
            // At least one ingot must really have left the inventory.
            assertTrue(TestHost.count("belvatix:tin_ingot") < had + 3);
        } finally {
            // The search query lives in shared client settings and outlasts the screen, so it is
            // cleared here.
            TechyIndexClient.settings().query = "";
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            run("tick step 1");
            // Removes only the ingots this test added. For example, with had 2 and 4 now, extra is
            // 2, taken slot by slot with min(extra, count) until none remain.
            int extra = TestHost.count("belvatix:tin_ingot") - had;
            for (int slot = 0; slot < player.getInventory().getContainerSize() && extra > 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (stack.is(item("belvatix:tin_ingot"))) {
                    int take = Math.min(extra, stack.getCount());
                    stack.shrink(take);
                    extra -= take;
                }
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            run("setblock 1460 64 0 minecraft:air");
        }
    }

    @Test
    void bookmarkKeyMarksTheHoveredItemAndGroupsFold() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        try {
            run("tick step 100", "setblock 1464 64 0 belvatix:lv_macerator");
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            run("use 1464 64 0 north");
            IndexOverlay.searchBox().setValue("tin_dust");
            var pane = IndexOverlay.pane();
            // The group count is read first, so the checks work by difference rather than assuming
            // there are no earlier bookmarks.
            int before = IndexBookmarks.groups().count();
            // Point at the first result and press the bookmark key (A); again to take it off.
            mc.gui.draw(pane.cellX(0) + 8, pane.cellY(0) + 8);
            // The draw just before placed the pointer on the first cell's centre, so this key
            // press applies to that cell's item.
            mc.gui.keyPressed(new KeyEvent(4, 0, 0));
            assertEquals(before + 1, IndexBookmarks.groups().count());
            // In the bookmarks view a left click on the group's heading folds it.
            TechyIndexClient.settings().bookmarksShown = true;
            mc.gui.draw(0, 0);
            // The fold state is read rather than assumed, so the check holds whether the group
            // starts open or folded.
            boolean folded = IndexBookmarks.groups().group(0).collapsed();
            mc.gui.mouseClicked(new MouseButtonEvent(pane.cellX(0) + 8, pane.cellY(0) + 8, 1));
            assertEquals(!folded, IndexBookmarks.groups().group(0).collapsed());
            // A second click gives the group back the fold state it had.
            mc.gui.mouseClicked(new MouseButtonEvent(pane.cellX(0) + 8, pane.cellY(0) + 8, 1));
            TechyIndexClient.settings().bookmarksShown = false;
            // Back in the results view, drawing at the first cell points at the same item again,
            // so the next press removes the bookmark.
            mc.gui.draw(pane.cellX(0) + 8, pane.cellY(0) + 8);
            mc.gui.keyPressed(new KeyEvent(4, 0, 0));
            assertEquals(before, IndexBookmarks.groups().count());
        } finally {
            TechyIndexClient.settings().query = "";
            // Shared client settings are reset, so later tests see the results view with an empty
            // query.
            TechyIndexClient.settings().bookmarksShown = false;
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            run("tick step 1", "setblock 1464 64 0 minecraft:air");
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }
}
