package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.registry.ModBlocks;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Breaking a bundle of two conduits takes one conduit off and drops it; the other stays as a plain pipe. */
class ConduitBundleBreakTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        // break turns the player to the block; face south again, level.
        TestHost.player().setXRot(0);
        TestHost.player().setYRot(0);
    }

    @Test
    void oneBreakTakesOneConduit() {
        run("setblock 3010 64 0 belvatix:item_pipe", "give belvatix:bronze_fluid_pipe", "use 3010 64 0 up",
                "give minecraft:iron_pickaxe");
        String out = run("break 3010 64 0 up");
        BlockPos pos = new BlockPos(3010, 64, 0);
        assertEquals(ModBlocks.ITEM_PIPE.get(), TestHost.level().getBlockState(pos).getBlock(), out);
        List<ItemEntity> drops = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size(), out);
        assertEquals("belvatix:bronze_fluid_pipe", drops.get(0).getItem().getItem().toString());
    }
}
