package com.belvatix.tidy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.storage.CrateMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The sort button (middle click) on an open crate's screen packs its scattered stacks into the first slots, kind by kind. */
class SortTest {
    @AfterEach
    void closeMenu() {
        TestHost.player().closeContainer();
        run("tick step 1");
    }

    private static String slot(Container crate, int i) {
        ItemStack stack = crate.getItem(i);
        return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Test
    void middleClickSortsACrate() {
        String out = run("setblock 1195 70 0 belvatix:steel_crate",
                "item replace block 1195 70 0 container.4 with belvatix:tin_ingot 10",
                "item replace block 1195 70 0 container.9 with belvatix:lead_ingot 3",
                "item replace block 1195 70 0 container.20 with belvatix:tin_ingot 20", "use 1195 70 0 up", "screen");
        assertTrue(TestHost.player().containerMenu instanceof CrateMenu, out);
        // Middle button, off any slot: sorts the open crate, not the player's inventory.
        Minecraft.getInstance().gui.mouseClicked(new MouseButtonEvent(1, 1, 2));
        Container crate = TestHost.blockEntity(1195, 70, 0);
        // Both kinds end up in the first two slots (in registry order), the tin in one stack.
        String packed = slot(crate, 0) + ", " + slot(crate, 1);
        assertTrue(packed.equals("30 belvatix:tin_ingot, 3 belvatix:lead_ingot")
                || packed.equals("3 belvatix:lead_ingot, 30 belvatix:tin_ingot"), packed + "\n" + out);
        for (int i = 2; i < crate.getContainerSize(); i++) assertEquals("empty", slot(crate, i));
    }
}
