/*
 * Tests the cover settings screen in two ways. The first places a macerator, fits a brim cover on
 * its west face and opens the settings with a sneaking, empty-handed use. It then clicks widgets
 * by pixel position and checks the edit box, then the server-side cover value. The second
 * registers a custom CoverSettings.Source and sends an Open message itself, so a choice row's text
 * can only come from that source's valueKey.
 */
package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.cover.CoverSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/** Sneak-using a brim cover with an empty hand opens its settings; a left click on + steps the brim, and Done sets it. */
class CoverSettingsScreenTest {
    @Test
    void leftClickOnPlusStepsTheValue() {
        var player = TestHost.player();
        Minecraft mc = Minecraft.getInstance();
        ItemStack held = player.getMainHandItem().copy();
        try {
            run("setblock 1704 64 0 belvatix:lv_macerator", "give belvatix:brim_cover", "use 1704 64 0 west");
            // The hand is emptied after fitting the cover, because the settings open only on an
            // empty-handed sneaking use.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            String out = run("use 1704 64 0 west sneak", "screen");
            var screen = assertInstanceOf(CoverSettingsScreen.class, mc.gui.screen(), out);
            MachineBlockEntity machine = TestHost.blockEntity(1704, 64, 0);
            // The brim is read from the block entity before any click, so the checks compare
            // against the cover's starting value rather than a fixed number.
            int brim = machine.cover(Direction.WEST).high;
            EditBox box = (EditBox) screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            assertEquals(Integer.toString(brim), box.getValue());
            // The + button sits 2 pixels past the box's right edge, 3 down, 11 wide.
            mc.gui.mouseClicked(new MouseButtonEvent(box.getX() + box.getWidth() + 2 + 5, box.getY() + 3 + 5, 1));
            assertEquals(Integer.toString(brim + 1), box.getValue());
            // reduce keeps the last Button among the children, which is taken to be Done; this
            // relies on Done being added after the + button.
            Button done = (Button) screen.children().stream().filter(w -> w instanceof Button).reduce((a, b) -> b).orElseThrow();
            mc.gui.mouseClicked(new MouseButtonEvent(done.getX() + 5, done.getY() + 5, 1));
            // The server-side cover changes only after Done, so this checks that Done sends the
            // edited value.
            assertEquals(brim + 1, machine.cover(Direction.WEST).high);
        } finally {
            // Closes any screen left open, so a failed check does not leave the settings up for
            // later tests.
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            run("setblock 1704 64 0 minecraft:air");
        }
    }

    @Test
    void choiceOfASourceThatIsNoCoverIsNamed() {
        Minecraft mc = Minecraft.getInstance();
        // This source finds nothing and permits no change, so only valueKey matters. It maps every
        // value of type probe_source to one translation key and returns null for any other type.
        CoverSettings.Source probe = new CoverSettings.Source() {
            public CoverSettings.@Nullable Found find(ServerLevel level, BlockPos pos, Direction side) { return null; }
            public boolean mayChange(ServerPlayer player, ServerLevel level, BlockPos pos, Direction side) { return false; }
            public void apply(ServerPlayer player, ServerLevel level, BlockPos pos, Direction side, List<Integer> values) {}
            @Override
            public @Nullable String valueKey(String type, CoverSettings.Row row, int value) {
                return type.equals("probe_source") ? "gui.belvatix.depot.fill.90" : null;
            }
        };
        // The probe is registered before sending and removed in finally, so the shared source list
        // holds it only during this test.
        CoverSettings.addSource(probe);
        try {
            // Sends the Open message straight to the player with no block at the far-off position.
            // The type names the probe, there is one custom choice row with 5 choices, and the
            // value 4 is selected.
            CoverSettings.OPEN.sendTo(TestHost.player(), new CoverSettings.Open(new BlockPos(133000, 64, 0), Direction.UP,
                    "probe_source", List.of(CoverSettings.customChoice("gui.belvatix.depot.row.fill_mark", 5)), List.of(4)));
            String out = run("screen");
            // The screen dump shows the chosen value in brackets; [90%] can appear only if the
            // row's text came from the probe's valueKey.
            assertTrue(out.contains("[90%]"), out);
        } finally {
            CoverSettings.removeSource(probe);
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
        }
    }
}
