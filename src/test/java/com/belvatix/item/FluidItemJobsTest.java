/*
 * Drives hand-held fluid containers through the shared test host. Each test places blocks and
 * gives items with text commands passed to run, then checks the world and the held stack's fluid
 * content component. The before-each hook copies every inventory slot and the after-each hook
 * writes the copies back, so items given in one test don't reach the next. A second after-each
 * sets the player level again at the origin, since the bucket tests tilt the view straight down.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Fluid containers used by hand: a wooden bucket scoops and pours water; a bucket of a mod fluid places it; a fluid cell empties into a machine. */
class FluidItemJobsTest {
    /**
     * Slot copies in slot order, so list index equals inventory slot; JUnit's default per-test
     * instance gives each test an empty list.
     */
    private final java.util.List<ItemStack> carried = new java.util.ArrayList<>();

    @org.junit.jupiter.api.BeforeEach
    void noteInventory() {
        var inventory = TestHost.player().getInventory();
        // copy() is stored rather than the live stack, because later uses change the live stacks
        // in place.
        for (int i = 0; i < inventory.getContainerSize(); i++) carried.add(inventory.getItem(i).copy());
    }

    @org.junit.jupiter.api.AfterEach
    void restoreInventory() {
        var inventory = TestHost.player().getInventory();
        for (int i = 0; i < carried.size(); i++) inventory.setItem(i, carried.get(i));
    }

    @AfterEach
    void lookAhead() {
        // Pitch 90 set by a test would otherwise stay for the next one; 0 looks level again.
        TestHost.player().setXRot(0);
        TestHost.player().setPos(0, 64, 0);
    }

    @Test
    void woodenBucketScoopsAndPoursWater() {
        run("setblock 1990 62 0 minecraft:water", "setblock 1990 61 0 minecraft:stone", "give belvatix:wooden_bucket");
        // Pitch 90 faces the player straight down for the uses that follow.
        TestHost.player().setXRot(90);
        // The same stack object is read after each use, so the asserts see its component change in
        // place.
        ItemStack bucket = TestHost.player().getMainHandItem();
        // Using the water block's top face scoops it: 62 turns to air and the bucket holds water
        // at 1000, one full bucket.
        run("use 1990 62 0 up");
        assertTrue(TestHost.level().getBlockState(new BlockPos(1990, 62, 0)).isAir());
        SimpleFluidContent held = bucket.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        assertTrue(held.is(Fluids.WATER));
        assertEquals(1000, held.getAmount());
        // Clicking the stone's up face at 61 pours into 62 above it, leaving a water source there
        // and an empty bucket.
        run("use 1990 61 0 up");
        assertTrue(TestHost.level().getFluidState(new BlockPos(1990, 62, 0)).isSourceOfType(Fluids.WATER));
        assertTrue(bucket.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY).isEmpty());
    }

    @Test
    void oilBucketPlacesOil() {
        // Air at 62 makes sure the placed oil is the only fluid in that space.
        run("setblock 1993 61 0 minecraft:stone", "setblock 1993 62 0 minecraft:air", "give belvatix:oil_bucket");
        TestHost.player().setXRot(90);
        run("use 1993 61 0 up");
        assertTrue(TestHost.level().getFluidState(new BlockPos(1993, 62, 0)).isSourceOfType(com.belvatix.fluid.ModFluids.OIL.get()));
    }

    @Test
    void waterCellEmptiesIntoBoiler() {
        run("setblock 1996 64 5 belvatix:small_coal_boiler", "give belvatix:fluid_cell");
        ItemStack cell = TestHost.player().getMainHandItem();
        // The cell is filled with 1000 water directly, without a scoop step.
        cell.set(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.copyOf(new net.neoforged.neoforge.fluids.FluidStack(Fluids.WATER, 1000)));
        // The boiler's data dump is checked for a water stack of amount 1000, showing the whole
        // cell went into its tank.
        String out = run("use 1996 64 5 up", "data get block 1996 64 5");
        assertTrue(TestHost.player().getMainHandItem().getOrDefault(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.EMPTY).isEmpty(), out);
        assertTrue(out.contains("water:{stacks:[{id:\"minecraft:water\",amount:1000}"), out);
    }
}
