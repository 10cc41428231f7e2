/*
 * Places a depot tag on a steel crate's top face and reads it back through DepotTags.at. A
 * screwdriver must step its channel by one, and a crowbar must remove it. The finally block
 * restores the held item and takes back only the tags above the starting count.
 */
package com.belvatix.depot;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A depot tag goes on a storage face; a screwdriver steps its channel and a crowbar takes it off again. */
class DepotTagTest {
    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    @Test
    void tagChannelAndRemoval() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        BlockPos crate = new BlockPos(1476, 64, 4);
        // This starting count of tags lets the cleanup remove only the tag the crowbar handed
        // back.
        int tags = TestHost.count("belvatix:lv_depot_tag_cover");
        try {
            run("setblock 1476 64 4 belvatix:steel_crate");
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:lv_depot_tag_cover"));
            run("use 1476 64 4 up");
            // The tag is looked up by the level, the crate position and the face. It is null when
            // that face has no tag.
            DepotTag tag = DepotTags.at(TestHost.level(), crate, Direction.UP);
            assertNotNull(tag);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:screwdriver"));
            run("use 1476 64 4 up");
            // The screwdriver moves the channel up by exactly one from the value read before.
            assertEquals(tag.channel() + 1, DepotTags.at(TestHost.level(), crate, Direction.UP).channel());
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:crowbar"));
            run("use 1476 64 4 up");
            // After the crowbar, the face reports no tag at all.
            assertNull(DepotTags.at(TestHost.level(), crate, Direction.UP));
        } finally {
            // Restoring the held stack first means the tag stack in the hand is not what the
            // cleanup loop below shrinks.
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            // The removed tag comes back to the player (or drops): take it away again.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
                if (TestHost.count("belvatix:lv_depot_tag_cover") > tags && player.getInventory().getItem(slot).is(stack("belvatix:lv_depot_tag_cover").getItem()))
                    player.getInventory().getItem(slot).shrink(1);
            run("setblock 1476 64 4 minecraft:air");
        }
    }
}
