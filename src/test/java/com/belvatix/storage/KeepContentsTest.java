/*
 * Checks that storage blocks keep what they hold when broken: each test fills a block through
 * commands, breaks it with breakAndHold, then either reads a data component on the dropped item or
 * places that item on stone and reads the new block entity one block higher. The break must come
 * before the placing use, because breakAndHold puts the dropped item in the main hand, which the
 * following "use" places. keepPockets and givePocketsBack share the pockets list, saving the
 * player's inventory before each test and restoring it slot by slot afterwards.
 */
package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.BulkChestBlockEntity;
import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A tank, bulk chest, crate or safe broken by the player drops an item that keeps its contents, and places them again. */
class KeepContentsTest {
    /**
     * Copies of the player's inventory slots taken before a test, in slot order, so each index
     * maps back to the slot it came from.
     */
    private final List<ItemStack> pockets = new ArrayList<>();

    @BeforeEach
    void keepPockets() {
        // Each stack is copied so the saved list does not change when the inventory is cleared on
        // the next line.
        for (ItemStack stack : TestHost.player().getInventory()) pockets.add(stack.copy());
        TestHost.player().getInventory().clearContent();
    }

    @AfterEach
    void givePocketsBack() {
        // Writes each saved stack back into the slot of the same index, overwriting whatever the
        // test left there.
        for (int i = 0; i < pockets.size(); i++) TestHost.player().getInventory().setItem(i, pockets.get(i));
    }

    /** Breaks the block as the player, with a pickaxe, and returns the one item it dropped, picked up into the hand. */
    private static ItemStack breakAndHold(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // The break is made holding an iron pickaxe.
        run("give minecraft:iron_pickaxe");
        assertTrue(TestHost.player().gameMode.destroyBlock(pos));
        // The search box is the broken block grown by one in every direction, so a drop that
        // spawns a little off the block is still found.
        List<ItemEntity> drops = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // Exactly one drop is required: the contents must travel inside the block's item, not
        // spill as separate entities.
        assertEquals(1, drops.size(), drops.toString());
        // The stack is copied before the entities are discarded, and the hand gets a second copy,
        // so the returned stack is not the one a later placing use consumes.
        ItemStack dropped = drops.get(0).getItem().copy();
        drops.forEach(ItemEntity::discard);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, dropped.copy());
        return dropped;
    }

    @Test
    void tankKeepsItsWater() {
        run("setblock 1850 64 0 belvatix:steel_tank", "give minecraft:water_bucket", "use 1850 64 0 up");
        // 1000 is the amount one water bucket put into the tank.
        assertEquals(1000, TestHost.<TankBlockEntity>blockEntity(1850, 64, 0).tank().amount());
        ItemStack item = breakAndHold(1850, 64, 0);
        assertEquals(1000, item.get(ModDataComponents.FLUID_CONTENT.get()).getAmount());
        // The held tank is used on top of the stone, so the new tank stands one block higher, at y
        // 65.
        run("setblock 1852 64 0 minecraft:stone", "use 1852 64 0 up");
        assertEquals(1000, TestHost.<TankBlockEntity>blockEntity(1852, 65, 0).tank().amount());
    }

    @Test
    void bulkChestKeepsItsItems() {
        run("setblock 1855 64 0 belvatix:super_chest", "give belvatix:lead_ingot 64", "use 1855 64 0 up");
        // All 64 lead ingots went into the bulk chest with one use.
        assertEquals(64, TestHost.<BulkChestBlockEntity>blockEntity(1855, 64, 0).contents().amount());
        breakAndHold(1855, 64, 0);
        run("setblock 1857 64 0 minecraft:stone", "use 1857 64 0 up");
        assertEquals(64, TestHost.<BulkChestBlockEntity>blockEntity(1857, 65, 0).contents().amount());
    }

    @Test
    void crateKeepsItsItems() {
        // Puts five tin ingots straight into the crate's first slot, without the player.
        run("setblock 1860 64 0 belvatix:steel_crate", "item replace block 1860 64 0 container.0 with belvatix:tin_ingot 5");
        breakAndHold(1860, 64, 0);
        run("setblock 1862 64 0 minecraft:stone", "use 1862 64 0 up");
        CrateBlockEntity crate = TestHost.blockEntity(1862, 65, 0);
        assertEquals(5, crate.getItem(0).getCount());
    }

    @Test
    void safeStaysLockedToItsOwner() {
        // The safe is placed on top of stone at y 64, so it stands at y 65, which is why
        // breakAndHold is given 65.
        run("setblock 1865 64 0 minecraft:stone", "give belvatix:safe", "use 1865 64 0 up");
        ItemStack item = breakAndHold(1865, 65, 0);
        // The dropped safe item carries the breaking player's UUID as its owner.
        assertEquals(TestHost.player().getUUID(), item.get(ModDataComponents.SAFE_OWNER.get()).id());
    }

    @Test
    void brokenCrateSavesItsItemsWithTheItem() {
        run("setblock 8790 64 0 belvatix:wooden_crate", "item replace block 8790 64 0 container.0 with belvatix:tin_ingot 5");
        breakAndHold(8790, 64, 0);
        String out = run("inventory");
        // Reads the printed inventory text and expects the crate item's container component to
        // hold the five tin ingots.
        assertTrue(out.contains("minecraft:container:[{id:\"belvatix:tin_ingot\",count:5}"), out);
    }
}
