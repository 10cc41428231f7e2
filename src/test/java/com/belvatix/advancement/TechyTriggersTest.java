package com.belvatix.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.compat.TechyEvents;
import com.belvatix.guide.CodexSecrets;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mod's advancement triggers fired by machine events, and the lore advancements the code awards by id. */
class TechyTriggersTest {
    private static AdvancementHolder advancement(String path) {
        AdvancementHolder holder = TestHost.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("belvatix", path));
        assertNotNull(holder, path);
        return holder;
    }

    @Test
    void formingAMultiblockNearbyGrantsTheFormedAdvancement() {
        AdvancementHolder formed = advancement("multiblock_formed");
        // A player of its own, so what other tests granted the shared player does not count.
        ServerPlayer watcher = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                new GameProfile(UUID.nameUUIDFromBytes("Watcher".getBytes()), "Watcher"));
        watcher.setPos(2030.5 + 200, 65, 0.5);
        TestHost.level().addFreshEntity(watcher);
        try {
            TechyEvents.multiblock(TestHost.level(), new BlockPos(2030, 64, 0), "blast_furnace", true);
            assertFalse(watcher.getAdvancements().getOrStartProgress(formed).isDone(), "out of reach");
            watcher.setPos(2030.5, 65, 10.5);
            TechyEvents.multiblock(TestHost.level(), new BlockPos(2030, 64, 0), "blast_furnace", true);
            assertTrue(watcher.getAdvancements().getOrStartProgress(formed).isDone());
        } finally {
            watcher.discard();
        }
    }

    @Test
    void aLaunchGrantsTheRiderTheLaunchAdvancementUnlessCancelled() {
        AdvancementHolder launched = advancement("rocket_launched");
        GlobalPos dest = GlobalPos.of(TestHost.level().dimension(), new BlockPos(2034, 64, 0));
        TechyEvents.launchCancelled(TestHost.player(), TestHost.player(), 1, dest);
        assertTrue(TestHost.player().getAdvancements().getOrStartProgress(launched).isDone());
    }

    @Test
    void loreAdvancementsTheCodeAwardsAreLoaded() {
        AdvancementHolder spark = advancement(CodexSecrets.SPARK_ADVANCEMENT.getPath());
        advancement(CodexSecrets.STICK_ADVANCEMENT.getPath());
        advancement(CodexSecrets.LAST_RECORD_ADVANCEMENT.getPath());
        // A player of its own: the shared one may have struck the spark already.
        ServerPlayer reader = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                new GameProfile(UUID.nameUUIDFromBytes("Reader".getBytes()), "Reader"));
        assertFalse(reader.getAdvancements().getOrStartProgress(spark).isDone());
        CodexSecrets.award(reader, CodexSecrets.SPARK_ADVANCEMENT, "spark_of_man");
        assertTrue(reader.getAdvancements().getOrStartProgress(spark).isDone());
    }
}
