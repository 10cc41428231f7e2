/*
 * Fits covers by hand on LV macerator faces and checks what each cover does. The conveyor is
 * checked by moving items, and the item filter and bare faces through the item capability. The
 * detector and readout are checked through the machine's cover signals, and the crafting table and
 * storage covers through the menus they open. Each test places its own machine at its own x
 * coordinate, so the tests do not share blocks.
 */
package com.belvatix.cover;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.remote.ReadoutCover;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.minecraft.world.item.Item;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The main cover jobs, fitted by hand on a machine face: moving, filtering, signal readout, menus and facades. */
class CoverJobsTest {
    /**
     * Pushes one of the given item into the block's item capability on that side and returns how
     * many were accepted: 0 when the face refuses the item, 1 when it takes it.
     */
    private static int insert(BlockPos pos, Direction side, Item item) {
        var handler = TestHost.level().getCapability(Capabilities.Item.BLOCK, pos, side);
        // The root transaction must be committed before the try block closes it, or the insert
        // would be rolled back and the machine would never hold the item.
        try (Transaction tx = Transaction.openRoot()) {
            int moved = handler.insert(ItemResource.of(item), 1, tx);
            tx.commit();
            return moved;
        }
    }

    /**
     * The conveyor goes on the west face of the machine at x 1911, which points at the second
     * macerator one block west at x 1910.
     */
    @Test
    void conveyorPushesOutputIntoTheNextMachine() {
        run("setblock 1911 64 0 belvatix:lv_macerator", "setblock 1910 64 0 belvatix:lv_macerator",
                "give belvatix:conveyor_cover", "use 1911 64 0 west");
        MachineBlockEntity from = TestHost.blockEntity(1911, 64, 0);
        MachineBlockEntity to = TestHost.blockEntity(1910, 64, 0);
        // Slot 1 is treated as the source machine's output, and the test expects the conveyor to
        // carry it into slot 0, the input of the next machine.
        from.setItem(1, new ItemStack(Items.COBBLESTONE, 10));
        // The output of the block data dump only serves as the assertion message, so a failure
        // shows what the receiving machine held.
        String out = run("tick step 40", "data get block 1910 64 0");
        assertTrue(from.getItem(1).getCount() < 10, out);
        assertTrue(to.getItem(0).is(Items.COBBLESTONE), out);
    }

    /**
     * After the filter is fitted, using it again while holding cobblestone sets cobblestone as the
     * filter, so the filtered west face takes cobblestone and refuses dirt.
     */
    @Test
    void itemFilterLetsOnlyTheHeldItemIn() {
        run("setblock 1913 64 0 belvatix:lv_macerator", "give belvatix:item_filter_cover", "use 1913 64 0 west",
                "give minecraft:cobblestone");
        String out = run("use 1913 64 0 west");
        // Emptying the hand keeps the held cobblestone out of the inventory state that later tests
        // see.
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockPos pos = new BlockPos(1913, 64, 0);
        assertEquals(0, insert(pos, Direction.WEST, Items.DIRT), out);
        assertEquals(1, insert(pos, Direction.WEST, Items.COBBLESTONE), out);
    }

    @Test
    void detectorAndReadoutReadHowFullTheMachineIs() {
        // The detector goes on the west face and the readout on the east face. The screwdriver is
        // then used on the readout, which steps its reading to INPUT_ITEMS, as the next assertion
        // checks.
        run("setblock 1915 64 0 belvatix:lv_macerator", "give belvatix:item_detector_cover", "use 1915 64 0 west",
                "give belvatix:readout_cover", "use 1915 64 0 east", "give belvatix:screwdriver");
        String out = run("use 1915 64 0 east");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        MachineBlockEntity machine = TestHost.blockEntity(1915, 64, 0);
        assertEquals(ReadoutCover.Reading.INPUT_ITEMS, ReadoutCover.reading(machine.cover(Direction.EAST)), out);
        run("tick step 20");
        // With an empty machine, the detector's signal is 0.
        assertEquals(0, machine.coverSignal(Direction.WEST));
        machine.setItem(1, new ItemStack(Items.COBBLESTONE, 64));
        run("tick step 20");
        // One full slot of 64 cobblestone counts as one slot's share of 15. For example, with 3
        // slots the expected value is round(15 / 3) = 5.
        assertEquals(Math.round(15f / machine.getContainerSize()), machine.coverSignal(Direction.WEST));
        assertTrue(machine.coverSignal(Direction.EAST) > 0);
    }

    @Test
    void craftingCoverCraftsAFacadeAndStorageCoverKeepsItems() {
        // The crafting table cover goes on the west face and the storage cover on the east face.
        // Both are used with an empty hand, so they open their menus instead of taking an item.
        run("setblock 1917 64 0 belvatix:lv_macerator", "give belvatix:crafting_table_cover", "use 1917 64 0 west",
                "give belvatix:storage_cover", "use 1917 64 0 east");
        var player = TestHost.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        MachineBlockEntity machine = TestHost.blockEntity(1917, 64, 0);
        try {
            run("use 1917 64 0 west");
            CoverCraftingMenu crafting = assertInstanceOf(CoverCraftingMenu.class, player.containerMenu);
            // A facade item without a block in slot 1 and stone in slot 2 should produce a stone
            // facade in result slot 0.
            crafting.getSlot(1).set(Facades.item(null));
            crafting.getSlot(2).set(new ItemStack(Items.STONE));
            assertEquals(Blocks.STONE.defaultBlockState(), Facades.block(crafting.getSlot(0).getItem()));
            // Clearing the input slots before closing keeps the menu from handing them back to the
            // player's inventory.
            crafting.getSlot(1).set(ItemStack.EMPTY);
            crafting.getSlot(2).set(ItemStack.EMPTY);
            player.closeContainer();
            run("use 1917 64 0 east");
            // The check compares menu identity: if the storage cover opened nothing, the open menu
            // is still the player's own inventory menu.
            assertFalse(player.containerMenu == player.inventoryMenu, "storage cover opened no menu");
            player.containerMenu.getSlot(0).set(new ItemStack(Items.COBBLESTONE, 5));
            // Setting slot 0 of the open menu writes straight into the east cover's storage list,
            // so both show the same count of 5.
            assertEquals(5, machine.cover(Direction.EAST).storage.get(0).getCount());
            player.containerMenu.getSlot(0).set(ItemStack.EMPTY);
        } finally {
            // Closing again in finally makes sure no menu is left open for later tests, even when
            // an assertion fails halfway through.
            player.closeContainer();
        }
    }

    @Test
    void facadeCoverWearsTheBlockItCarries() {
        // The facade item carrying stone is used on a bare face: it becomes a FACADE cover wearing
        // that block, and the held stack is used up.
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, Facades.item(Blocks.STONE.defaultBlockState()));
        String out = run("setblock 1919 64 0 belvatix:lv_macerator", "use 1919 64 0 west");
        MachineBlockEntity machine = TestHost.blockEntity(1919, 64, 0);
        assertEquals(CoverType.FACADE, machine.cover(Direction.WEST).type, out);
        assertEquals(Blocks.STONE.defaultBlockState(), machine.cover(Direction.WEST).facade, out);
        assertTrue(TestHost.player().getMainHandItem().isEmpty(), out);
    }
}
