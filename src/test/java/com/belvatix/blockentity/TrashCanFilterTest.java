package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.junit.jupiter.api.Test;

/** A trash can saved with a filter item that no longer exists loads with no filter and takes anything. */
class TrashCanFilterTest {
    @Test
    void unknownFilterItemLoadsAsNoFilter() {
        run("setblock 1754 64 0 belvatix:trash_can");
        TrashCanBlockEntity can = TestHost.blockEntity(1754, 64, 0);
        var registries = TestHost.level().registryAccess();
        CompoundTag tag = can.saveCustomOnly(registries);
        tag.putString("filter_item", "belvatix:no_such_item");
        can.loadCustomOnly(tag, registries);
        assertTrue(can.takes(ItemResource.of(Items.STONE)));
    }
}
