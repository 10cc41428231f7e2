/*
 * Lays out a crate, two item pipes, an east-facing retriever and a second crate in a line, opens
 * the retriever's menu with a use command, and sets its filter by clicking the first ghost slot
 * while carrying a tin ingot. After 40 ticks it counts items by registry id in both crates: all 20
 * tin must reach the far crate, and all 20 lead must stay behind. The AfterEach hook drops any
 * carried stack, closes the menu and empties the inventory, so the shared player carries nothing
 * into the next test.
 */
package com.belvatix.logistics;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A retriever whose ghost filter is set to tin pulls tin (and only tin) out of a crate down a pipe and pushes it out its front. */
class LogisticsTest {
    @AfterEach
    void leaveAsFound() {
        TestHost.player().containerMenu.setCarried(ItemStack.EMPTY);
        TestHost.player().closeContainer();
        TestHost.player().getInventory().clearContent();
    }

    /**
     * Sums the stack counts of every slot whose item id string matches, so slots of 12 and 8 tin
     * give 20. Empty slots report the air id and so never match a mod id.
     */
    private static int count(Container crate, String id) {
        int n = 0;
        for (int i = 0; i < crate.getContainerSize(); i++)
            if (BuiltInRegistries.ITEM.getKey(crate.getItem(i).getItem()).toString().equals(id)) n += crate.getItem(i).getCount();
        return n;
    }

    @Test
    void retrieverPullsFilteredItemsThroughAPipe() {
        String out = run("setblock 1186 70 0 belvatix:wooden_crate",
                "item replace block 1186 70 0 container.0 with belvatix:tin_ingot 20",
                "item replace block 1186 70 0 container.1 with belvatix:lead_ingot 20",
                "setblock 1187 70 0 belvatix:item_pipe", "setblock 1188 70 0 belvatix:item_pipe",
                "setblock 1189 70 0 belvatix:retriever[facing=east]", "setblock 1190 70 0 belvatix:wooden_crate",
                "use 1189 70 0 up");
        // The command output becomes the failure message, showing why the menu did not open.
        assertTrue(TestHost.player().containerMenu instanceof LogisticsMenu, out);
        var menu = TestHost.player().containerMenu;
        int ghost = 0;
        while (!(menu.slots.get(ghost) instanceof LogisticsMenu.Ghost)) ghost++;
        menu.setCarried(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:tin_ingot"))));
        // A left-click pickup while holding tin sets the filter. The carried stack is then
        // cleared, so closing the menu has nothing to return to the player.
        menu.clicked(ghost, 0, ContainerInput.PICKUP, TestHost.player());
        menu.setCarried(ItemStack.EMPTY);
        TestHost.player().closeContainer();
        run("tick step 40");
        Container from = TestHost.blockEntity(1186, 70, 0), to = TestHost.blockEntity(1190, 70, 0);
        assertEquals(20, count(to, "belvatix:tin_ingot"));
        assertEquals(0, count(to, "belvatix:lead_ingot"));
        assertEquals(20, count(from, "belvatix:lead_ingot"));
    }
}
