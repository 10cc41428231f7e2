/*
 * Places two ruin structures from the console and inspects the world around them. The first test
 * scans a 61 by 41 by 61 box around the coke works for the first container that still has a loot
 * table. It uses that container with an empty hand and expects some non-player slot of the opened
 * menu to hold an item. The second test scans a larger box around the deepworks for any spawner.
 */
package com.belvatix.ruins;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A ruin placed from the console has loot chests (opening one with `use` fills it from its loot table) and mob spawners. */
class RuinChestLootTest {
    /**
     * Closing the menu and clearing the inventory keep the opened chest and its rolled items away
     * from the next test.
     */
    @AfterEach
    void closeAndEmpty() {
        TestHost.player().closeContainer();
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void openingARuinChestRollsItsLoot() {
        run("place structure belvatix:ferrant_coke_works 4100 64 200");
        BlockPos chest = null;
        for (BlockPos pos : BlockPos.betweenClosed(4070, 50, 170, 4130, 90, 230)) {
            // A non-null loot table marks a container that has not been rolled yet. The search
            // stops at the first one found.
            if (TestHost.level().getBlockEntity(pos) instanceof RandomizableContainer c && c.getLootTable() != null) {
                // The copy is needed because betweenClosed reuses one mutable position on every
                // iteration.
                chest = pos.immutable();
                break;
            }
        }
        assertNotNull(chest, "no loot container in the ruin");
        String out = run("give minecraft:air", "use " + chest.getX() + " " + chest.getY() + " " + chest.getZ() + " up");
        boolean filled = false;
        // Slots backed by the player's own inventory are skipped, so only the chest's slots count.
        for (Slot slot : TestHost.player().containerMenu.slots) filled |= slot.container != TestHost.player().getInventory() && slot.hasItem();
        assertTrue(filled, out);
    }

    @Test
    void deepworksHasASpawner() {
        String out = run("place structure belvatix:ferrant_deepworks 4300 64 1800");
        boolean spawner = false;
        for (BlockPos pos : BlockPos.betweenClosed(4220, -64, 1720, 4380, 100, 1880))
            spawner |= TestHost.level().getBlockEntity(pos) instanceof SpawnerBlockEntity;
        assertTrue(spawner, out);
    }
}
