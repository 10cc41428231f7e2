package com.belvatix.wireless;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.energy.VoltageTier;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A wireless transmitter the player placed banks EU in the player's grid, and a receiver the same player placed far
 * away draws it into a battery buffer; a receiver with no owner draws nothing.
 */
class WirelessEnergyTest {
    /** The one player is shared by every test: its pockets are put back as they were. */
    private final List<ItemStack> pockets = new ArrayList<>();
    private int selected;

    @BeforeEach
    void emptyHand() {
        Inventory inventory = TestHost.player().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) pockets.add(inventory.getItem(i).copy());
        selected = inventory.getSelectedSlot();
        run("give minecraft:air");
    }

    @AfterEach
    void restorePockets() {
        Inventory inventory = TestHost.player().getInventory();
        for (int i = 0; i < pockets.size(); i++) inventory.setItem(i, pockets.get(i));
        inventory.setSelectedSlot(selected);
    }

    @Test
    void transmitterBanksWhatSameOwnersReceiverDraws() {
        String key = WirelessGrid.ownerOf(TestHost.player());
        WirelessGrid.get(TestHost.level().getServer()).take(key, Long.MAX_VALUE);
        // The creative source steps from LV to UV in seven clicks; the placed receiver faces north.
        String out = run("setblock 1050 64 0 belvatix:creative_energy_source", "use 1050 64 0 up", "use 1050 64 0 up",
                "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up",
                "setblock 1051 63 0 minecraft:stone", "give belvatix:uv_wireless_transmitter", "use 1051 63 0 up",
                "setblock 1056 63 0 minecraft:stone", "give belvatix:uv_wireless_receiver", "use 1056 63 0 up",
                "setblock 1056 64 -1 belvatix:uv_battery_buffer[facing=north]",
                "item replace block 1056 64 -1 container.0 with belvatix:uv_battery",
                "setblock 1058 64 0 belvatix:uv_wireless_receiver",
                "setblock 1058 64 -1 belvatix:uv_battery_buffer[facing=north]",
                "item replace block 1058 64 -1 container.0 with belvatix:uv_battery", "tick step 20",
                "setblock 1050 64 0 minecraft:air", "setblock 1056 64 0 minecraft:air");
        WirelessEnergyBlockEntity transmitter = TestHost.blockEntity(1051, 64, 0);
        assertEquals(key, transmitter.owner(), out);
        BatteryBufferBlockEntity owned = TestHost.blockEntity(1056, 64, -1);
        BatteryBufferBlockEntity unowned = TestHost.blockEntity(1058, 64, -1);
        assertTrue(owned.storedEnergy() >= 15L * VoltageTier.UV.voltage, out + " drew " + owned.storedEnergy());
        assertEquals(0, unowned.storedEnergy());
    }
}
