package com.belvatix.prospect;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.ProspectorItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Prospecting: a charged prospector's scan reports the veins around and pins them in the prospect log; an ore sample names its vein. */
class ProspectTest {
    @Test
    void scanPinsVeinsInTheLog() {
        TestHost.console(); // the registries are filled when the host starts
        ItemStack prospector = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:prospector")));
        ProspectorItem item = (ProspectorItem) prospector.getItem();
        item.setEnergy(prospector, item.capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, prospector);
        int before = ProspectLog.marks(TestHost.player()).size();
        String out = run("setblock 1560 63 216 minecraft:stone", "use 1560 63 216 up");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(out.contains(" blocks away"), out);
        assertTrue(ProspectLog.marks(TestHost.player()).stream().anyMatch(m -> m.kind() == ProspectLog.Kind.ORE && m.what().equals("SALTS")), out);
        assertTrue(ProspectLog.marks(TestHost.player()).size() > before, out);
    }

    @Test
    void oreSampleNamesItsVein() {
        // Chunk (97, 13) holds a salts vein; a rock salt sample lies near it.
        String out = run("setblock 1556 63 212 minecraft:stone", "setblock 1556 64 212 belvatix:rock_salt_ore_sample", "give minecraft:air",
                "use 1556 64 212 up");
        assertTrue(out.contains("[overlay] Ore sample: Salt Vein"), out);
    }
}
