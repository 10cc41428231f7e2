/*
 * A crucible set over a burning box fuelled with coal melts ingots into its molten map, which is
 * keyed by metal name and holds 144 units per ingot. A ceramic ingot mold used on the crucible
 * then takes out one ingot's worth and gives the player one ingot. With no heat, nothing melts and
 * the pour is refused with a message.
 */
package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.CrucibleBlockEntity;

import org.junit.jupiter.api.Test;

/** A crucible set on a burning box melts what is put in, and a fired mold casts it. */
class CrucibleTest {
    @Test
    void meltsTinAndPoursAnIngot() {
        run("setblock 110 64 0 belvatix:burning_box", "setblock 110 65 0 belvatix:crucible",
                "item replace block 110 64 0 container.0 with minecraft:coal 16",
                "give belvatix:tin_ingot 4", "use 110 65 0 up", "tick step 1200");
        CrucibleBlockEntity crucible = TestHost.blockEntity(110, 65, 0);
        // Four ingots give 4 × 144 = 576 units of molten tin.
        assertEquals(4 * 144, crucible.molten().get("tin"));

        // The player's count is taken first, because the check afterwards is relative to it.
        int before = TestHost.count("belvatix:tin_ingot");
        run("give belvatix:ceramic_ingot_mold", "use 110 65 0 up");
        // One pour leaves 576 − 144 = 432.
        assertEquals(3 * 144, crucible.molten().get("tin"));
        assertEquals(before + 1, TestHost.count("belvatix:tin_ingot"));
    }

    @Test
    void coldPotRefusesToPour() {
        // With no burning box under this crucible, the inserted ingot never melts.
        run("setblock 114 65 0 belvatix:crucible", "give belvatix:tin_ingot 1", "use 114 65 0 up",
                "give belvatix:ceramic_ingot_mold");
        String out = run("use 114 65 0 up");
        CrucibleBlockEntity crucible = TestHost.blockEntity(114, 65, 0);
        assertTrue(crucible.molten().isEmpty(), out);
        assertTrue(out.contains("The crucible is empty"), out);
    }
}
