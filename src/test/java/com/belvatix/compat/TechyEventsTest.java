/*
 * Checks that each TechyEvents helper posts its event on the NeoForge game bus and honours what a
 * listener does to it. Each test adds a listener and then calls a helper directly. The helper's
 * return value, or the world, must show a cancel or a changed field. No listener is ever removed,
 * so each one filters on values its own test alone uses: a position, tier, radiation amount or
 * vein id.
 */
package com.belvatix.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.event.HazardEvent;
import com.belvatix.api.event.MachineExplosionEvent;
import com.belvatix.api.event.MachineRecipeEvent;
import com.belvatix.api.event.MultiblockEvent;
import com.belvatix.api.event.OreVeinEvent;
import com.belvatix.api.event.RocketLaunchEvent;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The addon events posted through TechyEvents, each watched by a listener on the game bus. */
class TechyEventsTest {
    private static <E extends net.neoforged.bus.api.Event> void listen(Class<E> type, java.util.function.Consumer<E> l) {
        // The false argument means the listener is not called for events that are already
        // cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, l);
    }

    @Test
    void explosionCarriesScaledPowerAndListenerCanCancelOrChange() {
        BlockPos kept = new BlockPos(2000, 64, 0), blown = new BlockPos(2004, 64, 0);
        List<Float> seen = new ArrayList<>();
        listen(MachineExplosionEvent.class, e -> {
            if (e.getPos().equals(kept)) e.setCanceled(true);
            // The power is recorded before it is changed, so seen holds the value the helper
            // posted.
            if (e.getPos().equals(blown)) { seen.add(e.getPower()); e.setPower(0.5F); }
        });
        TestHost.run("setblock 2000 64 0 minecraft:stone", "setblock 2004 64 0 minecraft:stone");
        // A cancelled explosion makes blowUp return false, and the stone stays.
        assertFalse(TechyEvents.blowUp(TestHost.level(), kept, 4F));
        assertFalse(TestHost.level().getBlockState(kept).isAir());
        assertTrue(TechyEvents.blowUp(TestHost.level(), blown, 4F));
        // The posted power is the requested 4 times the EXPLOSION_POWER balance value; a factor of
        // 1.5, for example, would post 6.
        assertEquals((float) (4 * TechyBalance.get(TechyBalance.Key.EXPLOSION_POWER)), seen.getFirst());
        // Even at the listener's reduced power of 0.5, the stone at the blown position is gone.
        assertTrue(TestHost.level().getBlockState(blown).isAir());
    }

    @Test
    void recipeStartCanBeRefusedAndFinishShowsOutputs() {
        BlockPos pos = new BlockPos(2008, 64, 0);
        List<ItemStack> outs = new ArrayList<>();
        listen(MachineRecipeEvent.Start.class, e -> { if (e.getPos().equals(pos)) e.setCanceled(true); });
        listen(MachineRecipeEvent.Finish.class, e -> { if (e.getPos().equals(pos)) outs.addAll(e.getOutputs()); });
        assertTrue(TechyEvents.recipeStartCancelled(TestHost.level(), pos, null));
        // One block east the listener does not match, so the start goes ahead.
        assertFalse(TechyEvents.recipeStartCancelled(TestHost.level(), pos.east(), null));
        TechyEvents.recipeFinished(TestHost.level(), pos, null, List.of(new ItemStack(Items.IRON_INGOT, 2), ItemStack.EMPTY));
        // Two stacks went in, one of them ItemStack.EMPTY; one output reached the listener, so the
        // empty stack is left out of the event.
        assertEquals(1, outs.size());
        assertEquals(2, outs.getFirst().getCount());
    }

    @Test
    void multiblockFormedAndBrokenArePosted() {
        BlockPos pos = new BlockPos(2012, 64, 0);
        List<String> seen = new ArrayList<>();
        listen(MultiblockEvent.Formed.class, e -> { if (e.getController().equals(pos)) seen.add("Formed " + e.getStructure()); });
        listen(MultiblockEvent.Broken.class, e -> { if (e.getController().equals(pos)) seen.add("Broken " + e.getStructure()); });
        TechyEvents.multiblock(TestHost.level(), pos, "blast_furnace", true);
        TechyEvents.multiblock(TestHost.level(), pos, "blast_furnace", false);
        // Formed and broken are posted in call order, each with the structure name.
        assertEquals(List.of("Formed blast_furnace", "Broken blast_furnace"), seen);
    }

    @Test
    void hazardListenerChangesOrCancels() {
        // 2017 and 2018 are marker amounts: the first is rewritten to 1 and the second is
        // cancelled.
        listen(HazardEvent.class, e -> { if (e.getRadiation() == 2017) e.setRadiation(1); if (e.getRadiation() == 2018) e.setCanceled(true); });
        assertEquals(1, TechyEvents.hazard(TestHost.player(), 2017, false).getRadiation());
        // A cancelled hazard makes the helper return null instead of the event.
        assertEquals(null, TechyEvents.hazard(TestHost.player(), 2018, false));
    }

    @Test
    void veinRadiusListenerChangesOrSkips() {
        Identifier vein = Identifier.fromNamespaceAndPath("belvatix", "test_vein_2020");
        // A radius of 3 is cancelled and any other radius becomes 9.
        listen(OreVeinEvent.class, e -> { if (e.getVein().equals(vein)) { if (e.getRadius() == 3) e.setCanceled(true); else e.setRadius(9); } });
        assertEquals(9, TechyEvents.veinRadius(TestHost.level(), vein, new BlockPos(2020, 64, 0), 5));
        // The cancelled case returns -1 instead of a radius.
        assertEquals(-1, TechyEvents.veinRadius(TestHost.level(), vein, new BlockPos(2020, 64, 0), 3));
    }

    @Test
    void rocketLaunchCanBeRefused() {
        // Only tier 2024 is refused, so 2025 goes through.
        listen(RocketLaunchEvent.class, e -> { if (e.getTier() == 2024) e.setCanceled(true); });
        GlobalPos dest = GlobalPos.of(TestHost.level().dimension(), new BlockPos(2024, 64, 0));
        assertTrue(TechyEvents.launchCancelled(TestHost.player(), null, 2024, dest));
        assertFalse(TechyEvents.launchCancelled(TestHost.player(), null, 2025, dest));
    }
}
