/*
 * Runs battery buffer and charger blocks in a live world. One test charges a buffer from a coal
 * generator, removes the generator, and checks the stored charge drives a macerator. The other
 * opens a charger's screen and compares its title with the charger's translated name, closing the
 * screen and restoring the selected slot afterwards.
 */
package com.belvatix.energy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.blockentity.ElectricMachineBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/**
 * A battery buffer charges its battery from a generator behind it, then runs a machine in front from that charge; a
 * charger's screen bears the charger's own name.
 */
class BatteryBufferTest {
    @Test
    void bufferChargesThenDischargesIntoMacerator() {
        // The buffer faces north: it takes EU on its other sides and sends from its front.
        run("setblock 1008 64 1 belvatix:lv_combustion_generator", "setblock 1008 64 0 belvatix:lv_battery_buffer",
                "setblock 1008 64 -1 belvatix:tin_cable", "setblock 1008 64 -2 belvatix:lv_macerator",
                "item replace block 1008 64 0 container.0 with belvatix:lv_battery",
                "item replace block 1008 64 1 container.0 with minecraft:coal 2", "tick step 400");
        BatteryBufferBlockEntity buffer = TestHost.blockEntity(1008, 64, 0);
        // The charge after 400 ticks is kept, so the discharge check can compare against it.
        long charged = buffer.storedEnergy();
        // More than 5000 EU shows the generator filled the battery well beyond a trace.
        assertTrue(charged > 5000, "charged " + charged);

        // Removing the generator leaves the buffer's stored charge as the only power for the
        // macerator.
        run("setblock 1008 64 1 minecraft:air", "item replace block 1008 64 -2 container.0 with belvatix:tin_ingot 2",
                "tick step 200");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(1008, 64, -2);
        // Two tin ingots in must give two dust out, so both operations completed on buffer power.
        assertEquals(2, macerator.getItem(ElectricMachineBlockEntity.OUTPUT).getCount());
        // A lower charge than before proves the macerator's energy came out of the buffer.
        assertTrue(buffer.storedEnergy() < charged, "discharged to " + buffer.storedEnergy());
    }

    @Test
    void chargerScreenIsTitledWithItsOwnName() {
        // The selected slot is saved here and restored in finally so the give and use leave the
        // player's selection as found.
        int selected = TestHost.player().getInventory().getSelectedSlot();
        String out = run("setblock 1008 70 0 belvatix:lv_battery_charger", "give minecraft:air", "use 1008 70 0 up", "screen");
        try {
            var screen = Minecraft.getInstance().gui.screen();
            assertTrue(screen != null, out);
            assertEquals(Component.translatable("block.belvatix.lv_battery_charger").getString(), screen.getTitle().getString());
        } finally {
            // Closing the screen in finally keeps an open charger screen from reaching the next
            // test even when an assertion fails.
            if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
            TestHost.player().getInventory().setSelectedSlot(selected);
        }
    }
}
