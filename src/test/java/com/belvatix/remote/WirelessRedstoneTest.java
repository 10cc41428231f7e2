package com.belvatix.remote;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.remote.FrequencyScreen;
import com.belvatix.decor.LampBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * A wireless redstone transmitter sends a timer's pulse on its channel; a receiver away from it emits the pulse and
 * lights a lamp, and hears nothing once the transmitter is tuned to another channel on its screen.
 */
class WirelessRedstoneTest {
    /** Uses the block with an empty hand and presses "+" and then Done on the channel screen it opens. */
    private static String stepChannel(int x, int y, int z) {
        String out = run("give minecraft:air", "use " + x + " " + y + " " + z + " up", "screen");
        var screen = Minecraft.getInstance().gui.screen();
        assertTrue(screen instanceof FrequencyScreen, out);
        for (String label : new String[] {"+", net.minecraft.network.chat.Component.translatable("gui.done").getString()}) {
            ((Button) screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label))
                    .findFirst().orElseThrow()).onPress(null);
        }
        return out + run("tick step 1");
    }

    /** The strongest signal the receiver gives over the next 20 ticks, one full timer period. */
    private static int heardOverAPeriod(WirelessRedstoneBlockEntity receiver) {
        int most = 0;
        for (int i = 0; i < 20; i++) {
            run("tick step 1");
            most = Math.max(most, receiver.signal());
        }
        return most;
    }

    @Test
    void receiverFollowsTransmitterOnItsChannel() {
        // The timer faces north, so it powers the transmitter north of it; it pulses 2 ticks every 20.
        String out = run("setblock 1070 70 0 belvatix:programmable_redstone",
                "setblock 1070 70 -1 belvatix:wireless_redstone_transmitter",
                "setblock 1076 70 0 belvatix:wireless_redstone_receiver", "setblock 1077 70 0 belvatix:red_lamp",
                "tick step 19");
        WirelessRedstoneBlockEntity receiver = TestHost.blockEntity(1076, 70, 0);
        assertEquals(0, receiver.signal(), out);
        run("tick step 1");
        assertEquals(15, receiver.signal());
        assertTrue(TestHost.level().getBlockState(new BlockPos(1076, 70, 0)).getValue(WirelessRedstoneBlock.POWERED));
        assertTrue(TestHost.level().getBlockState(new BlockPos(1077, 70, 0)).getValue(LampBlock.LIT));
        run("tick step 4");
        assertEquals(0, receiver.signal());

        // Tuned from its screen, within reach, the transmitter moves to channel 1 and the receiver on 0 hears nothing.
        Vec3 was = TestHost.player().position();
        var selected = TestHost.player().getInventory().getSelectedSlot();
        TestHost.player().setPos(1072.5, 70, 1.5);
        try {
            out = stepChannel(1070, 70, -1);
            WirelessRedstoneBlockEntity transmitter = TestHost.blockEntity(1070, 70, -1);
            assertEquals(1, transmitter.channel(), out);
            assertEquals(0, heardOverAPeriod(receiver));
            // The receiver tuned to channel 1 as well hears the next pulse.
            out = stepChannel(1076, 70, 0);
            assertEquals(1, receiver.channel(), out);
            assertEquals(15, heardOverAPeriod(receiver));
        } finally {
            if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
            TestHost.player().setPos(was.x, was.y, was.z);
            TestHost.player().getInventory().setSelectedSlot(selected);
        }
    }
}
