/*
 * Builds one depot listing with an item entry, a fluid entry, a channel and combined flags. It
 * sends the listing through the VIEW codec's round trip with the level's registry access, then
 * compares every field of the result with what was sent.
 */
package com.belvatix.depot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import org.junit.jupiter.api.Test;

/** The depot viewer's listing payload survives encode/decode through its StreamCodec. */
class DepotNetTest {
    @Test
    void viewRoundTrips() {
        ItemStack dust = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:tin_dust")), 7);
        Fluid steam = BuiltInRegistries.FLUID.getValue(Identifier.parse("belvatix:steam"));
        // The live count of 5_000_000_000 is beyond the int range, so the round trip must keep it
        // as a full long. The flags are two bits combined with OR.
        DepotNet.View sent = new DepotNet.View(true, List.of(new DepotNet.Entry(dust, 5_000_000_000L, 3)),
                List.of(new DepotNet.FluidEntry(steam, 64_000, 0)), 2, DepotNet.POWERED | DepotNet.AWAY_UNLOADED);

        // Registry access is needed because item stacks and fluids are encoded by their registry
        // entries.
        DepotNet.View got = DepotNet.VIEW.roundTrip(sent, TestHost.level().registryAccess());

        assertTrue(got.reset());
        assertEquals(1, got.items().size());
        assertTrue(ItemStack.isSameItemSameComponents(dust, got.items().get(0).item()));
        assertEquals(7, got.items().get(0).item().getCount());
        assertEquals(5_000_000_000L, got.items().get(0).live());
        assertEquals(3, got.items().get(0).away());
        // The fluid entries are compared as whole values, so the fluid, the amount and the last
        // number must all match.
        assertEquals(List.of(new DepotNet.FluidEntry(steam, 64_000, 0)), got.fluids());
        assertEquals(2, got.channel());
        assertEquals(DepotNet.POWERED | DepotNet.AWAY_UNLOADED, got.flags());
    }
}
