package com.belvatix.lens;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Looking at a machine shows the lens panel: its name and the lines the server answers. */
class LensTest {
    @Test
    void lookingAtABoilerShowsItsPanel() {
        run("setblock 1410 64 0 belvatix:small_coal_boiler");
        TestHost.player().setPos(1410.5, 64, 3.5);
        Minecraft mc = Minecraft.getInstance();
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(new BlockPos(1410, 64, 0)), Direction.SOUTH, new BlockPos(1410, 64, 0), false);
        try {
            String out = run("tick step 8", "screen");
            assertTrue(out.contains(Component.translatable("block.belvatix.small_coal_boiler").getString()), out);
            // The boiler's own lines come from the server's answer.
            assertTrue(out.contains(Component.translatable("hud.belvatix.heat", 0).getString()), out);
        } finally {
            mc.hitResult = null;
        }
    }
}
