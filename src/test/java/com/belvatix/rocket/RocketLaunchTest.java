/*
 * Drives a full flight. A 3 by 3 launch pad is laid at y 60 with a fuel loading tower beside it,
 * and both of the tower's tanks are filled directly. A rocket is placed from its item and given
 * 100 ticks to be filled. The player boards with one interact call and launches with a second, and
 * after 600 ticks the rocket must be in the Moon's dimension, idle, with the player in the same
 * level.
 */
package com.belvatix.rocket;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.space.SpaceDestinations;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A tier 1 rocket set on a launch pad is filled by the fuel loading tower, boarded, launched and lands on the Moon. */
class RocketLaunchTest {
    /**
     * Set at the start of the test. If it is still null, comeHome skips the teleport.
     */
    private ServerLevel home;

    /**
     * Dismounts first so the teleport moves the player alone, then restores air, health and an
     * empty inventory, since the Moon uses up air.
     */
    @AfterEach
    void comeHome() {
        ServerPlayer player = TestHost.player();
        player.stopRiding();
        if (home != null) player.teleportTo(home, 0, 64, 0, java.util.Set.of(), 0, 0, false);
        player.setAirSupply(300);
        player.setHealth(player.getMaxHealth());
        player.getInventory().clearContent();
    }

    @Test
    void rocketFliesToTheMoon() {
        home = TestHost.level();
        for (int x = 1320; x <= 1322; x++) {
            for (int z = 0; z <= 2; z++) run("setblock " + x + " 60 " + z + " belvatix:launch_pad");
        }
        run("setblock 1324 61 1 belvatix:fuel_loading_tower");
        FuelTowerBlockEntity tower = TestHost.blockEntity(1324, 61, 1);
        // 10,000 of each fluid goes straight into the tower's tanks, with no pipe involved.
        tower.fuel().fill(ModFluids.get(FluidKind.ROCKET_KEROSENE), 10_000);
        tower.oxidizer().fill(ModFluids.get(FluidKind.LIQUID_OXYGEN), 10_000);
        run("give belvatix:tier_1_rocket", "use 1321 60 1 up", "tick step 100");
        // The rocket is looked up in a box grown by 2 around the block above the pad's centre.
        // getFirst throws if no rocket was placed.
        RocketEntity rocket = home.getEntitiesOfClass(RocketEntity.class, new AABB(new BlockPos(1321, 61, 1)).inflate(2)).getFirst();
        // Both tanks must be full, which shows the tower's transfer finished within the 100 ticks.
        assertTrue(rocket.fuel() == rocket.tankCapacity() && rocket.oxidizer() == rocket.tankCapacity(), "filled " + rocket.fuel());

        ServerPlayer player = TestHost.player();
        rocket.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertTrue(player.getVehicle() == rocket);
        // The second interact, made while riding, is the launch request.
        rocket.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        run("tick step 600");
        assertTrue(rocket.level().dimension() == SpaceDestinations.MOON.dimension(), "at " + rocket.level().dimension());
        assertTrue(rocket.state() == RocketEntity.IDLE && player.level() == rocket.level(), "landed " + rocket.state() + " y " + rocket.getY());
    }
}
