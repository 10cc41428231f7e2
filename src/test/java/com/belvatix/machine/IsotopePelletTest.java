/*
 * A radioisotope generator is placed, given a curium isotope pellet in its fuel slot, and ticked;
 * the test then reads its output rate and stored energy straight from the block entity.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.IsotopeGeneratorBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A radioisotope generator burns a curium isotope pellet at 96 EU/t, as the isotope fuels data map and the guide have it. */
class IsotopePelletTest {
    @Test
    void curiumPelletFuelsTheGenerator() {
        run("setblock 1800 64 0 belvatix:radioisotope_generator");
        IsotopeGeneratorBlockEntity gen = TestHost.blockEntity(1800, 64, 0);
        ItemStack pellet = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:curium_isotope_pellet")));
        // Checking canPlaceItem first means a pellet refused by the fuel slot fails here with a
        // clear message, not later as a missing power reading.
        assertTrue(gen.canPlaceItem(IsotopeGeneratorBlockEntity.FUEL, pellet), "pellet refused as fuel");
        gen.setItem(IsotopeGeneratorBlockEntity.FUEL, pellet);
        // Twenty ticks give the generator time to start burning the pellet; the command output is
        // kept as the failure message below.
        String out = run("tick step 20");
        assertEquals(96, gen.euPerTick(), out);
        assertTrue(gen.energy() > 0, out);
        // Setting the block to air removes the generator and its pellet from this spot.
        run("setblock 1800 64 0 air");
    }
}
