package com.belvatix.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

/** A knapped rock pick head set on a stick in a crafting grid makes the rock pick. */
class KnappedToolTest {
    @Test
    void headOnAStickMakesTheTool() {
        String out = run("setblock 454 64 4 belvatix:crafting_station",
                "item replace block 454 64 4 container.1 with belvatix:rock_pick_head",
                "item replace block 454 64 4 container.4 with minecraft:stick", "use 454 64 4 up");
        String made = BuiltInRegistries.ITEM.getKey(TestHost.player().containerMenu.getSlot(0).getItem().getItem()).toString();
        TestHost.player().closeContainer();
        assertEquals("belvatix:rock_pick", made, out);
    }
}
