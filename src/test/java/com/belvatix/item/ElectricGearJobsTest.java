/*
 * Each test charges or builds one electric item, places and aims the player, acts, then checks the
 * effect in the world and the exact energy used. Two pairs of hooks wrap each test. One snapshots
 * every inventory slot before the test and writes it back afterwards. The other clears the chest
 * and feet slots, heals, drops the held jump input and the motion, and returns the player to 0,
 * 64, 0 facing south.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Charged gear at work: the mining laser burns a line, the jackhammer strips, the jetpack lifts, the magnet pulls, armour and boots soak hits, the ore scanner finds ore. */
class ElectricGearJobsTest {
    /**
     * Copies of every slot, taken before each test; JUnit makes a new instance per test by
     * default, so the list holds only this test's snapshot.
     */
    private final java.util.List<ItemStack> carried = new java.util.ArrayList<>();

    @org.junit.jupiter.api.BeforeEach
    void noteInventory() {
        var inventory = TestHost.player().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) carried.add(inventory.getItem(i).copy());
    }

    @org.junit.jupiter.api.AfterEach
    void restoreInventory() {
        var inventory = TestHost.player().getInventory();
        // Writes back the slot copies, undoing whatever the test gave, used or moved.
        for (int i = 0; i < carried.size(); i++) inventory.setItem(i, carried.get(i));
    }

    /**
     * Puts the player at y 64 with a level pitch; yaw 0 faces south and -90 faces east.
     */
    private static void stand(double x, double z, float yaw) {
        ServerPlayer player = TestHost.player();
        player.setPos(x, 64, z);
        player.setYRot(yaw);
        player.setXRot(0);
    }

    @AfterEach
    void backHome() {
        ServerPlayer player = TestHost.player();
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        player.setHealth(player.getMaxHealth());
        // Drops any input left over from the jetpack test so that a later test does not keep
        // jumping.
        player.setLastClientInput(ServerPlayer.Input.EMPTY);
        player.setDeltaMovement(0, 0, 0);
        stand(0, 0, 0);
    }

    /**
     * Gives the item, fills it to capacity and returns the live stack in the main hand, so later
     * energy reads see what the item actually used.
     */
    private static ItemStack charged(String id) {
        run("give " + id);
        ItemStack stack = TestHost.player().getMainHandItem();
        BatteryItem battery = (BatteryItem) stack.getItem();
        battery.setEnergy(stack, battery.capacity);
        return stack;
    }

    @Test
    void miningLaserBreaksBlocksAlongTheLook() {
        run("setblock 1962 65 0 minecraft:stone", "setblock 1964 65 0 minecraft:stone");
        // From x 1960.5 facing east, the stones at 1962 and 1964 lie along the look at eye height,
        // in the block at y 65.
        stand(1960.5, 0.5, -90);
        ItemStack laser = charged("belvatix:mining_laser");
        // The use targets the block under the feet; the stones it clears lie along the look.
        run("use 1960 63 0 up");
        assertTrue(TestHost.level().getBlockState(new BlockPos(1962, 65, 0)).isAir());
        assertTrue(TestHost.level().getBlockState(new BlockPos(1964, 65, 0)).isAir());
        // A full charge of 6,400,000 less the 4000 one shot costs; both stones fall to that single
        // shot.
        assertEquals(6_400_000L - 4000L, ((BatteryItem) laser.getItem()).energy(laser));
    }

    @Test
    void heavyJackhammerStripsBothSides() {
        run("setblock 1969 64 0 minecraft:stone", "setblock 1970 64 0 minecraft:stone",
                "setblock 1971 64 0 minecraft:stone");
        // From z -2.5 facing south the player looks at the middle stone from the north; its
        // neighbours at x 1969 and 1971 lie to either side.
        stand(1970.5, -2.5, 0);
        charged("belvatix:hv_jackhammer");
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(1970, 64, 0)));
        assertTrue(TestHost.level().getBlockState(new BlockPos(1969, 64, 0)).isAir());
        assertTrue(TestHost.level().getBlockState(new BlockPos(1971, 64, 0)).isAir());
    }

    @Test
    void jetpackLiftsWhileJumpIsHeld() {
        run("setblock 30050 63 0 minecraft:stone");
        stand(30050.5, 0.5, 0);
        ItemStack jetpack = charged("belvatix:jetpack");
        ServerPlayer player = TestHost.player();
        // A copy is worn and the held stack is emptied, so only the worn jetpack is in play.
        player.setItemSlot(EquipmentSlot.CHEST, jetpack.copy());
        player.getMainHandItem().setCount(0);
        // Space held on the client: the jump reaches the server as the player's input.
        run("key jump hold", "tick step 1");
        ItemStack worn = player.getItemBySlot(EquipmentSlot.CHEST);
        // The first tick of held jump costs 40 energy.
        assertEquals(JetpackItem.CAPACITY - 40, ((BatteryItem) worn.getItem()).energy(worn));
        run("tick step 9", "key jump release");
        // After 10 ticks of thrust the player is more than two blocks above the start.
        assertTrue(player.getY() > 66, "y " + player.getY());
        // Let go, the player falls back onto the stone.
        run("tick step 40");
        // Lands exactly on top of the stone at y 63.
        assertEquals(64, player.getY());
    }

    @Test
    void magnetPullsNearbyItems() {
        ItemStack magnet = charged("belvatix:electric_magnet");
        // The use switches the magnet on before the player moves.
        run("use 1985 90 0 up");
        stand(1985.5, 0.5, 0);
        assertTrue(((com.belvatix.item.gear.ToggleGearItem) magnet.getItem()).on(magnet));
        // A stick five blocks south of where the player stands.
        ItemEntity drop = new ItemEntity(TestHost.level(), 1985.5, 64, 5.5, new ItemStack(net.minecraft.world.item.Items.STICK));
        TestHost.level().addFreshEntity(drop);
        run("tick step 8");
        // After 8 ticks the stick is either picked up or within 1 block of the player.
        assertTrue(!drop.isAlive() || drop.distanceTo(TestHost.player()) < 1);
    }

    @Test
    void nanoChestplateAbsorbsItsShareOfAHit() {
        ItemStack chest = new ItemStack(com.belvatix.registry.ModItems.ELECTRIC_ARMOR.get(ElectricArmorItem.Suit.NANO)
                .get(net.minecraft.world.item.equipment.ArmorType.CHESTPLATE).get());
        ElectricArmorItem armor = (ElectricArmorItem) chest.getItem();
        armor.setEnergy(chest, armor.capacity);
        ServerPlayer player = TestHost.player();
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        float before = player.getHealth();
        // Ten points of drowning damage: 8 reach health, so the chestplate took 2 for 2000 energy.
        player.hurtServer(TestHost.level(), TestHost.level().damageSources().drown(), 10);
        assertEquals(before - 8, player.getHealth(), 0.01);
        ItemStack worn = player.getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(armor.capacity - 2000, armor.energy(worn));
    }

    @Test
    void electricBootsSoakFallDamage() {
        ItemStack boots = new ItemStack(com.belvatix.registry.PowerRegistry.ELECTRIC_BOOTS.get());
        ElectricBootsItem item = (ElectricBootsItem) boots.getItem();
        item.setEnergy(boots, item.capacity);
        ServerPlayer player = TestHost.player();
        player.setItemSlot(EquipmentSlot.FEET, boots);
        float before = player.getHealth();
        // Five points of fall damage, all absorbed by the boots.
        player.hurtServer(TestHost.level(), TestHost.level().damageSources().fall(), 5);
        assertEquals(before, player.getHealth(), 0.01);
        ItemStack worn = player.getItemBySlot(EquipmentSlot.FEET);
        // At 64 energy per absorbed point, 5 points cost 320.
        assertEquals(item.capacity - 5 * 64, item.energy(worn));
    }

    @Test
    void oreScannerReportsNearbyOre() {
        // The ore is 2 blocks south of the stone that is used, so it falls within the scan.
        run("setblock 1996 62 2 belvatix:cassiterite_ore", "setblock 1996 62 0 minecraft:stone");
        ItemStack scanner = charged("belvatix:ore_scanner");
        String out = run("use 1996 62 0 up");
        // The report line carries the "(X and Z from you)" marker.
        assertTrue(out.contains("(X and Z from you)"), out);
        // One scan costs 1000.
        assertEquals(((BatteryItem) scanner.getItem()).capacity - 1000, ((BatteryItem) scanner.getItem()).energy(scanner));
    }
}
