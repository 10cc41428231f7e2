package com.belvatix.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.nature.NatureBlocks;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** With rocks in both hands, the chosen head (pick head: 3 rocks) is knapped by holding use until the strikes finish; the off hand pays first; the last two rocks' hammerstone is kept. */
class KnappingTest {
    @Test
    void knapsAPickHeadFromRocksInBothHands() {
        ServerPlayer player = TestHost.player();
        run("setblock 210 64 0 minecraft:stone");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NatureBlocks.ROCK.get(), 3));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
        // What the knapping menu sends when the pick head is chosen.
        Knapping.choose(player, Optional.of(Identifier.parse("belvatix:knapping/rock_pick_head")));
        int heads = TestHost.count("belvatix:rock_pick_head");
        String out = run("use 210 64 0 up", "tick step 10");
        assertTrue(player.isUsingItem(), out);
        assertEquals(heads, TestHost.count("belvatix:rock_pick_head"), "not before the strikes finish");
        run("tick step 30");
        assertEquals(heads + 1, TestHost.count("belvatix:rock_pick_head"));
        assertTrue(player.getOffhandItem().isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (ItemStack stack : player.getInventory()) if (stack.is(Knapping.ROCK_PICK_HEAD.get())) stack.setCount(0);
    }

    @Test
    void theLastTwoRocksKnapAHammerstoneThatIsKept() {
        ServerPlayer player = TestHost.player();
        // The held slot is the first empty one, where the hammerstone lands once both hands are used up.
        run("setblock 30000 64 0 minecraft:stone", "give minecraft:air");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
        Knapping.choose(player, Optional.of(Identifier.parse("belvatix:knapping/hammerstone")));
        int stones = TestHost.count("belvatix:hammerstone");
        String out = run("use 30000 64 0 up", "tick step 40");
        assertEquals(stones + 1, TestHost.count("belvatix:hammerstone"), out);
        assertTrue(player.getOffhandItem().isEmpty());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (ItemStack stack : player.getInventory()) if (stack.is(Knapping.HAMMERSTONE.get())) stack.setCount(0);
    }
}
