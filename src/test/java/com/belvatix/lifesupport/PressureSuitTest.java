/*
 * Dresses the shared test player in the four pressure suit pieces, gives an oxygen tank set to
 * 1000, moves the player to the Moon dimension for 100 ticks, and checks that air stayed at 300
 * while the tank fell below 1000. The finally block sends the player home, strips the armour,
 * clears the inventory and restores air to 300. It runs even when an assertion fails, so the next
 * test starts from a known player state.
 */
package com.belvatix.lifesupport;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.space.SpaceDestinations;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** A sealed pressure suit lets a player breathe on the Moon from a carried oxygen tank, which it drains. */
class PressureSuitTest {
    @Test
    void suitBreathesFromTheTank() {
        ServerPlayer player = TestHost.player();
        ServerLevel home = player.level();
        ServerLevel moon = home.getServer().getLevel(SpaceDestinations.MOON.dimension());
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        try {
            for (int i = 0; i < 4; i++) {
                // Item ids are built from the piece names, so HEAD pairs with
                // pressure_suit_helmet; slots and pieces must stay in the same order.
                player.setItemSlot(slots[i], new ItemStack(BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("belvatix", "pressure_suit_" + pieces[i]))));
            }
            run("give belvatix:oxygen_tank");
            // The tank is read from the main hand, so the test relies on the give command placing
            // it there.
            ItemStack tank = player.getMainHandItem();
            OxygenTankItem.setOxygen(tank, 1000);
            player.teleportTo(moon, 1331.5, 80, 0.5, java.util.Set.of(), 0, 0, false);
            run("tick step 100");
            // 300 is the same value the cleanup restores; any lower reading means the suit did not
            // supply breath.
            assertTrue(player.getAirSupply() == 300, "air " + player.getAirSupply());
            assertTrue(OxygenTankItem.oxygen(tank) < 1000, "tank " + OxygenTankItem.oxygen(tank));
        } finally {
            player.teleportTo(home, 0, 64, 0, java.util.Set.of(), 0, 0, false);
            for (EquipmentSlot slot : slots) player.setItemSlot(slot, ItemStack.EMPTY);
            player.getInventory().clearContent();
            player.setAirSupply(300);
        }
    }
}
