package com.belvatix.magic;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.guide.CodexSecrets;
import com.belvatix.nature.NatureBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Loose rocks dropped onto stone strike the spark where they come to rest, using up one rock; a rock the player dropped
 * awards that player the Spark of Man, which the Codex's advancements page then shows. */
class SparkOfManTest {
    @Test
    void rockDroppedOnStoneStrikesTheSpark() {
        run("setblock 200 64 0 minecraft:stone", "setblock 200 65 0 minecraft:air");
        ItemEntity rock = new ItemEntity(TestHost.level(), 200.5, 66.0, 0.5, new ItemStack(NatureBlocks.ROCK.get(), 2));
        TestHost.level().addFreshEntity(rock);
        run("tick step 20");
        assertEquals("belvatix:spark_of_man",
                BuiltInRegistries.BLOCK.getKey(TestHost.level().getBlockState(new BlockPos(200, 65, 0)).getBlock()).toString());
        assertEquals(1, rock.getItem().getCount());
    }

    @Test
    void aRockThePlayerDropsOnStoneAwardsTheSparkOfMan() {
        var player = TestHost.player();
        player.setYRot(0);
        player.setXRot(0);
        String out = run("setblock 30010 64 0 minecraft:stone", "setblock 30010 64 1 minecraft:stone", "setblock 30010 64 2 minecraft:stone",
                "setblock 30010 64 3 minecraft:stone", "setblock 30010 64 4 minecraft:stone", "tp 30010.5 65 0.5",
                "give belvatix:rock", "drop", "tick step 40");
        var spark = TestHost.level().getServer().getAdvancements().get(CodexSecrets.SPARK_ADVANCEMENT);
        assertTrue(player.getAdvancements().getOrStartProgress(spark).isDone(), out);
        // The Codex's advancements page (the advancements key) shows it done under the Lore tab, the fifth.
        out = run("key l", "click 161 204", "screen", "close");
        assertTrue(out.contains("Advancements: Lore") && out.contains("Spark of Man (done)"), out);
    }
}
