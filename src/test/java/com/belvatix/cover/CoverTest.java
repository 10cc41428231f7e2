/*
 * Fits covers by using their items on machine faces, then checks how the faces behave. The
 * machine's item capability is probed through a helper that inserts one item per call. The last
 * two tests fit conveyors on item buffers and check, after the given ticks, that items have left
 * the buffer or the neighbouring chest.
 */
package com.belvatix.cover;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** A cover item fits on the machine face it is used on, and the machine's item capability honours it. */
class CoverTest {
    /**
     * Looks up the item by its string id, then inserts one of it through the side's capability
     * inside a committed transaction, and returns the count accepted (0 or 1).
     */
    private static int insert(BlockPos pos, Direction side, String item) {
        var handler = TestHost.level().getCapability(Capabilities.Item.BLOCK, pos, side);
        // A machine face that exposes no item handler at all fails here, rather than with a null
        // pointer on the insert.
        assertNotNull(handler);
        try (Transaction tx = Transaction.openRoot()) {
            int moved = handler.insert(ItemResource.of(BuiltInRegistries.ITEM.getValue(Identifier.parse(item))), 1, tx);
            tx.commit();
            return moved;
        }
    }

    @Test
    void shutterFitsAndClosesItsFaceWithoutSignal() {
        // The same position is used both for the block commands and for the capability lookups
        // below.
        BlockPos pos = new BlockPos(140, 64, 0);
        run("setblock 140 64 0 belvatix:lv_macerator", "give belvatix:shutter_cover");
        MachineBlockEntity machine = TestHost.blockEntity(140, 64, 0);
        // The west face starts bare, so the cover found afterwards can only have come from the use
        // below.
        assertNull(machine.cover(Direction.WEST));
        String out = run("use 140 64 0 west");
        assertEquals(CoverType.SHUTTER, machine.cover(Direction.WEST).type, out);
        assertTrue(TestHost.player().getMainHandItem().isEmpty(), out);
        // The shuttered face refuses items; an open face takes them.
        assertEquals(0, insert(pos, Direction.WEST, "belvatix:tin_ingot"));
        // The east face has no cover, which shows that the refusal on the west comes from the
        // shutter rather than from the machine or the item.
        assertEquals(1, insert(pos, Direction.EAST, "belvatix:tin_ingot"));
    }

    @Test
    void conveyorOnAnItemBufferExportsItsItems() {
        // The buffer at x 5080 holds 32 tin ingots. The conveyor on its east face points at the
        // crate at x 5081, and the items should have left within 40 ticks.
        String out = run("setblock 5080 64 0 belvatix:lv_item_buffer[facing=north]", "setblock 5081 64 0 belvatix:wooden_crate",
                "item replace block 5080 64 0 container.0 with belvatix:tin_ingot 32", "give belvatix:conveyor_cover",
                "use 5080 64 0 east", "tick step 40");
        // An empty buffer means the whole stack was exported.
        assertTrue(((net.minecraft.world.Container) TestHost.blockEntity(5080, 64, 0)).isEmpty(), out);
    }

    @Test
    void importingConveyorOnAnItemBufferPullsFromAChest() {
        // The second use, with a screwdriver on the same face, switches the conveyor to importing,
        // so it pulls the chest's 16 ingots into the buffer.
        String out = run("setblock 10330 64 0 belvatix:lv_item_buffer[facing=north]", "setblock 10331 64 0 minecraft:chest",
                "item replace block 10331 64 0 container.0 with belvatix:tin_ingot 16", "give belvatix:conveyor_cover",
                "use 10330 64 0 east", "give belvatix:screwdriver", "use 10330 64 0 east", "tick step 60");
        // The screwdriver and anything else given here are cleared from the player's inventory, so
        // later tests start with an empty inventory.
        TestHost.player().getInventory().clearContent();
        assertTrue(((net.minecraft.world.Container) TestHost.blockEntity(10331, 64, 0)).isEmpty(), out);
    }
}
