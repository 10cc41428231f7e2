/*
 * Tests advancement awards on the shared test server. One test forms an electric blast furnace and
 * launches a tier 1 rocket, with fresh players placed at chosen distances. The other checks that
 * the lore advancements CodexSecrets awards by id are loaded, and that award grants one to a new
 * player. Advancements are looked up among the server's loaded set under the belvatix namespace.
 * Test players get UUIDs derived from their names, and the first test discards the players it adds
 * in a finally block.
 */
package com.belvatix.advancement;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.guide.CodexSecrets;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.Structures;
import com.belvatix.rocket.FuelTowerBlockEntity;
import com.belvatix.rocket.RocketEntity;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The mod's advancement triggers fired by machine events, and the lore advancements the code awards by id. */
class TechyTriggersTest {
    private static AdvancementHolder advancement(String path) {
        AdvancementHolder holder = TestHost.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("belvatix", path));
        // A missing id fails the test with the path as the message, rather than passing a null
        // holder on.
        assertNotNull(holder, path);
        return holder;
    }

    /** A player of its own at a spot, so what other tests granted the shared player does not count. */
    private static ServerPlayer player(String name, double x, double z) {
        // nameUUIDFromBytes gives the same UUID for the same name on every run.
        ServerPlayer player = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        player.setPos(x, 65, z);
        // Adding the player to the level puts it in the world at (x, 65, z).
        TestHost.level().addFreshEntity(player);
        return player;
    }

    @Test
    void aBlastFurnaceFormedNearbyAndALaunchCompleteTheirChallenges() {
        AdvancementHolder furnace = advancement("industry/blast_furnace");
        AdvancementHolder launch = advancement("space/tier_1_rocket");
        ServerPlayer watcher = player("Watcher", 80001.5, 5.5);
        // Faraway sits FORMED_REACH + 10 blocks further along x than Watcher, and 5 further along
        // z, so it is farther away than the reach.
        ServerPlayer faraway = player("Faraway", 80001.5 + TechyTriggers.FORMED_REACH + 10, 10.5);
        ServerPlayer pilot = player("Pilot", 80021.5, 4.5);
        try {
            Structures.build(Multiblocks.ELECTRIC_BLAST_FURNACE, 80001, 64, 10, null);
            // Thirty ticks pass before the checks, so the work done on the ticks after building
            // has run.
            run("tick step 30");
            assertTrue(watcher.getAdvancements().getOrStartProgress(furnace).isDone());
            assertFalse(faraway.getAdvancements().getOrStartProgress(furnace).isDone(), "out of reach");
            // Watcher is a fresh player, so its 50 experience comes from the furnace advancement
            // alone.
            assertEquals(50, watcher.totalExperience);

            // Lays a 3 × 3 pad at y 64 covering x 80020–80022 and z 0–2, centred on (80021, 64,
            // 1), where the rocket is used.
            for (int x = 80020; x <= 80022; x++)
                for (int z = 0; z <= 2; z++) run("setblock " + x + " 64 " + z + " belvatix:launch_pad");
            run("setblock 80024 65 1 belvatix:fuel_loading_tower");
            FuelTowerBlockEntity tower = TestHost.blockEntity(80024, 65, 1);
            // Both tanks are filled directly through the tower entity, 10,000 each, before the
            // rocket is placed.
            tower.fuel().fill(ModFluids.get(FluidKind.ROCKET_KEROSENE), 10_000);
            tower.oxidizer().fill(ModFluids.get(FluidKind.LIQUID_OXYGEN), 10_000);
            // The shared test player uses the rocket on top of the pad's centre block, and then
            // 100 ticks pass.
            run("give belvatix:tier_1_rocket", "use 80021 64 1 up", "tick step 100");
            // The search box is the block above the pad's centre, grown by 2 on every side.
            // getFirst throws, and so fails the test, if no rocket is found.
            RocketEntity rocket = TestHost.level().getEntitiesOfClass(RocketEntity.class,
                    new AABB(new BlockPos(80021, 65, 1)).inflate(2)).getFirst();
            // The assertion that follows shows that this first interaction alone must not count as
            // a launch.
            rocket.interact(pilot, InteractionHand.MAIN_HAND, Vec3.ZERO);
            assertFalse(pilot.getAdvancements().getOrStartProgress(launch).isDone(), "boarded, not launched");
            // The pilot stood near the furnace too: the launch adds its own 50.
            rocket.interact(pilot, InteractionHand.MAIN_HAND, Vec3.ZERO);
            assertTrue(pilot.getAdvancements().getOrStartProgress(launch).isDone());
            assertEquals(100, pilot.totalExperience);
            // Dismounting and discarding the rocket leave the shared level clear for later tests.
            pilot.stopRiding();
            rocket.discard();
        } finally {
            // finally runs even when an assertion fails, so the added players never outlive the
            // test.
            watcher.discard();
            faraway.discard();
            pilot.discard();
        }
    }

    @Test
    void loreAdvancementsTheCodeAwardsAreLoaded() {
        // Only the spark holder is kept; the other two lookups just assert that their ids load.
        AdvancementHolder spark = advancement(CodexSecrets.SPARK_ADVANCEMENT.getPath());
        advancement(CodexSecrets.STICK_ADVANCEMENT.getPath());
        advancement(CodexSecrets.LAST_RECORD_ADVANCEMENT.getPath());
        // A player of its own: the shared one may have struck the spark already.
        ServerPlayer reader = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                new GameProfile(UUID.nameUUIDFromBytes("Reader".getBytes()), "Reader"));
        // Reader is never added to the level, yet the award below still completes its progress.
        assertFalse(reader.getAdvancements().getOrStartProgress(spark).isDone());
        CodexSecrets.award(reader, CodexSecrets.SPARK_ADVANCEMENT, "spark_of_man");
        assertTrue(reader.getAdvancements().getOrStartProgress(spark).isDone());
    }
}
