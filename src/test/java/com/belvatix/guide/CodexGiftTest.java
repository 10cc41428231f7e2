/*
 * Checks the Codex gift and its keeping over death. The first-login flag must already be set and a
 * second gift refused. Then the death, drops and respawn events are posted in the order the host
 * uses, checking the book count after each. Last, the added and returned books are removed again.
 */
package com.belvatix.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The first login gives the Codex once; a death keeps the player's Codex books and the respawn gives them back. */
class CodexGiftTest {
    @Test
    void firstLoginGiftAndKeptOnDeath() {
        var player = TestHost.player();
        TestHost.console();
        // The flag set by the first login must already be true for this player.
        assertTrue(player.getData(CodexGift.RECEIVED));
        // A false return shows a second call gives nothing.
        assertFalse(CodexGift.giveFirstCodex(player), "given once only");

        // Books already held are counted so later totals can be checked relative to them.
        int before = TestHost.count("belvatix:guide_book");
        player.getInventory().add(new ItemStack(ModItems.GUIDE_BOOK.get(), 2));
        int books = before + 2;
        // The host's death of the player: the death event, then the drops (one dropped book), then the respawn.
        DamageSource source = player.damageSources().drown();
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, source));
        // After the death event the player holds no guide books, so they are set aside for the
        // respawn.
        assertEquals(0, TestHost.count("belvatix:guide_book"));
        var drops = new ArrayList<ItemEntity>();
        drops.add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), new ItemStack(ModItems.GUIDE_BOOK.get())));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player, source, drops));
        // An empty drop list shows the dropped book was taken out of the world drops.
        assertTrue(drops.isEmpty());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        // The respawn returns the held books plus the one pulled from the drops: before + 3.
        assertEquals(books + 1, TestHost.count("belvatix:guide_book"));

        // Leave the inventory as found.
        int extra = 3;
        // Three books are removed: the two added above and the one kept from the drops.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && extra > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ModItems.GUIDE_BOOK.get())) {
                // Takes no more than a stack holds; with 3 to remove and a stack of 2, it takes 2
                // and goes on for 1 more.
                int take = Math.min(extra, stack.getCount());
                stack.shrink(take);
                extra -= take;
            }
        }
    }
}
