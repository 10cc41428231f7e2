/*
 * Builds small pipe layouts with host commands and checks conduit bundles. The first test merges a
 * fluid pipe into item pipes and puts a conveyor cover on the bundle's west arm. Water from a tank
 * and tin from a crate must both reach an ore washer. The second closes one pipe side with a
 * wrench, then wrenches it round to open again. The third picks the item pipe out of a bundle
 * through the removal screen.
 */
package com.belvatix.conduit;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.ConduitRemovalScreen;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.CoverType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Conduit bundles carry a fluid pipe and an item pipe side by side; a wrench closes a pipe side, or picks one pipe out. */
class ConduitTest {
    @AfterEach
    void emptyPockets() {
        // Empties the inventory after every test, so given items do not pile up into the next.
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void aBundleCarriesWaterAndItemsToOneMachine() {
        // The tank is filled by a bucket use and feeds down through the fluid pipe at y 71. Using
        // fluid pipes on the two item pipes at y 70 merges them into bundles. The crate with 4 tin
        // is west and the washer is east.
        run("setblock 1160 72 0 belvatix:steel_tank", "give minecraft:water_bucket", "use 1160 72 0 up",
                "setblock 1160 71 0 belvatix:bronze_fluid_pipe", "setblock 1160 70 0 belvatix:item_pipe",
                "setblock 1161 70 0 belvatix:item_pipe", "give belvatix:bronze_fluid_pipe 2", "use 1160 70 0 east",
                "use 1161 70 0 east", "setblock 1159 70 0 belvatix:wooden_crate",
                "item replace block 1159 70 0 container.0 with belvatix:tin_ingot 4",
                "setblock 1162 70 0 belvatix:lv_ore_washer", "give belvatix:conveyor_cover");
        BlockPos pos = new BlockPos(1160, 70, 0);
        ConduitBundleBlockEntity bundle = TestHost.blockEntity(1160, 70, 0);
        assertEquals(2, bundle.conduits().size());
        // The player aims at the item pipe's west arm, which runs at its place in the bundle.
        int[] at = Conduits.point(bundle.conduits().indexOf(com.belvatix.registry.ModBlocks.ITEM_PIPE.get()));
        // x is the block's own x, its west face, so the hit lands on the west arm.
        Vec3 hit = new Vec3(pos.getX(), pos.getY() + at[1] / 16.0, pos.getZ() + at[2] / 16.0);
        // Calls the interaction directly with the held conveyor cover, not through a use command.
        InteractionResult used = ConduitInteractions.use(TestHost.player().getMainHandItem(), TestHost.level(), pos,
                TestHost.player(), hit);
        assertEquals(InteractionResult.SUCCESS, used);
        // The cover must sit on the west side, which faces the crate.
        assertEquals(CoverType.CONVEYOR, bundle.cover(Direction.WEST).type);
        String out = run("tick step 40", "data get block 1162 70 0");
        assertTrue(out.contains("input_fluid:\"minecraft:water\",input_amount:1000"), out);
        // All 4 ingots have reached the washer's first slot after 40 ticks.
        assertEquals(4, TestHost.<MachineBlockEntity>blockEntity(1162, 70, 0).getItem(0).getCount(), out);
    }

    @Test
    void aWrenchedShutPipeSideStopsTheFlow() {
        // The wrench is used on the east face of the middle pipe, which leads to the boiler at
        // 1182.
        String out = run("setblock 1180 72 0 belvatix:steel_tank", "give minecraft:water_bucket", "use 1180 72 0 up",
                "setblock 1180 71 0 belvatix:bronze_fluid_pipe", "setblock 1180 70 0 belvatix:bronze_fluid_pipe",
                "setblock 1181 70 0 belvatix:bronze_fluid_pipe", "setblock 1182 70 0 belvatix:small_coal_boiler",
                "give belvatix:iron_wrench", "use 1181 70 0 east", "tick step 20", "data get block 1182 70 0");
        assertTrue(out.contains("side: Closed"), out);
        // The boiler's water stays empty while that side is shut.
        assertTrue(out.contains("water:{stacks:[{id:\"minecraft:empty\",amount:0}]}"), out);
        // Wrenched on round to open again, the water goes through.
        out = run("use 1181 70 0 east", "use 1181 70 0 east", "use 1181 70 0 east", "tick step 20", "data get block 1182 70 0");
        assertTrue(out.contains("water:{stacks:[{id:\"minecraft:water\",amount:1000}]}"), out);
    }

    @Test
    void aSneakingWrenchPicksOnePipeOutOfABundle() {
        // Using a fluid pipe on the item pipe makes a bundle, and a sneaking wrench use opens the
        // removal screen.
        String out = run("setblock 1104 90 0 belvatix:item_pipe", "give belvatix:bronze_fluid_pipe", "use 1104 90 0 up",
                "give belvatix:iron_wrench", "use 1104 90 0 up sneak", "screen");
        var screen = Minecraft.getInstance().gui.screen();
        assertTrue(screen instanceof ConduitRemovalScreen, out);
        String name = com.belvatix.registry.ModBlocks.ITEM_PIPE.get().getName().getString();
        // Finds the button labelled with the item pipe's name and presses it.
        Button item = (Button) screen.children().stream()
                .filter(w -> w instanceof Button b && b.getMessage().getString().equals(name)).findFirst().orElseThrow();
        item.onPress(null);
        // The fluid pipe is left alone, as a plain pipe block again.
        Block fluidPipe = BuiltInRegistries.BLOCK.getValue(Identifier.parse("belvatix:bronze_fluid_pipe"));
        assertEquals(fluidPipe, TestHost.level().getBlockState(new BlockPos(1104, 90, 0)).getBlock());
        // The removed item pipe is counted once.
        assertEquals(1, TestHost.count("belvatix:item_pipe"));
        // One use of wear: the break probe costs none.
        assertEquals(1, TestHost.player().getMainHandItem().getDamageValue());
        // Closes the removal screen if it is still open.
        if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
    }
}
