/*
 * Places a safe as the test player, then tries to break it as a second, freshly made player and as
 * the owner. The second player's destroyBlock must fail and leave the safe in place; only then
 * does the owner's break succeed and leave air.
 */
package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.mojang.authlib.GameProfile;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A placed safe is its placer's: another player cannot break it, the owner can. */
class SafeTest {
    @Test
    void anotherPlayerCannotBreakTheSafe() {
        BlockPos pos = new BlockPos(420, 65, 0);
        // The safe is used onto the top of stone at y 64, so it stands at y 65, matching pos.
        String out = run("setblock 420 64 0 minecraft:stone", "give belvatix:safe", "use 420 64 0 up");
        assertTrue(TestHost.blockEntity(420, 65, 0) instanceof SafeBlockEntity, out);
        // The second player gets a UUID made from a fixed name, which differs from the test
        // player's own UUID.
        ServerPlayer other = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                new GameProfile(UUID.nameUUIDFromBytes("other".getBytes()), "Other"));
        assertFalse(other.gameMode.destroyBlock(pos));
        assertTrue(TestHost.level().getBlockState(pos).getBlock() instanceof SafeBlock);
        // The owner's break runs after the refused one, on the same block, so the refusal depends
        // on who breaks the safe, not on the block being unbreakable.
        assertTrue(TestHost.player().gameMode.destroyBlock(pos));
        assertTrue(TestHost.level().getBlockState(pos).isAir());
    }
}
