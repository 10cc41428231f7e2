/*
 * Each test places one or more LV macerators at its own x coordinate, then gives or fills a tool
 * and uses it through run. Afterwards it reads the block state or the machine block entity. The
 * inventory is copied before each test and written back after it. The player's position and sneak
 * flag are also reset, since several uses here are sneak uses.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.ElectricMachineBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Items used on machines: a battery powers one, the data stick copies settings, wrench, mallet, screwdriver and crowbar turn, pause, set sides and take covers off. */
class MachineItemJobsTest {
    private final java.util.List<ItemStack> carried = new java.util.ArrayList<>();

    @org.junit.jupiter.api.BeforeEach
    void noteInventory() {
        var inventory = TestHost.player().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) carried.add(inventory.getItem(i).copy());
    }

    @org.junit.jupiter.api.AfterEach
    void restoreInventory() {
        var inventory = TestHost.player().getInventory();
        for (int i = 0; i < carried.size(); i++) inventory.setItem(i, carried.get(i));
        // A sneak use can leave shift held; clearing it keeps the next test's plain uses plain.
        TestHost.player().setPos(0, 64, 0);
        TestHost.player().setShiftKeyDown(false);
    }

    @Test
    void fittedBatteryPowersMacerator() {
        run("setblock 1950 64 0 belvatix:lv_macerator",
                "item replace block 1950 64 0 container.0 with belvatix:tin_ingot 1", "give belvatix:lv_battery");
        ItemStack battery = TestHost.player().getMainHandItem();
        BatteryItem cell = (BatteryItem) battery.getItem();
        // Filling the battery to capacity means the machine's only energy comes from it.
        cell.setEnergy(battery, cell.capacity);
        // Using the battery on the machine fits it; after 200 ticks the ingot must have become tin
        // dust in the output slot.
        run("use 1950 64 0 up", "tick step 200");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(1950, 64, 0);
        assertEquals("belvatix:tin_dust", BuiltInRegistries.ITEM.getKey(
                macerator.getItem(ElectricMachineBlockEntity.OUTPUT).getItem()).toString());
        // The battery is read back from the machine's own slot; less than capacity proves the work
        // drew on it.
        assertTrue(cell.energy(macerator.battery()) < cell.capacity);
    }

    @Test
    void dataStickCopiesAutoOutputToAnotherMachine() {
        run("setblock 1953 64 0 belvatix:lv_macerator", "setblock 1955 64 0 belvatix:lv_macerator");
        MachineBlockEntity source = TestHost.blockEntity(1953, 64, 0);
        source.setAutoOutput(true);
        // The sneak use on the source copies its settings; the plain use on the second machine
        // applies them.
        run("give belvatix:data_stick", "use 1953 64 0 up sneak", "use 1955 64 0 up");
        assertTrue(((MachineBlockEntity) TestHost.blockEntity(1955, 64, 0)).autoOutputOn());
    }

    @Test
    void wrenchTurnsMachineAndSneakWrenchPicksItUp() {
        // Clicking the east face turns a north-facing macerator to face east.
        run("setblock 1957 64 0 belvatix:lv_macerator[facing=north]", "give belvatix:steel_wrench", "use 1957 64 0 east");
        assertEquals(Direction.EAST, TestHost.level().getBlockState(new BlockPos(1957, 64, 0)).getValue(MachineBlock.FACING));
        // A sneak use with the wrench removes the block.
        run("use 1957 64 0 east sneak");
        assertTrue(TestHost.level().getBlockState(new BlockPos(1957, 64, 0)).isAir());
        // One use of wear for the turn and one for the pickup: the break probe costs none.
        assertEquals(2, TestHost.player().getMainHandItem().getDamageValue());
    }

    @Test
    void softMalletPausesAndResumes() {
        // The first mallet use pauses the machine; the second at 214 resumes it.
        run("setblock 1959 64 0 belvatix:lv_macerator", "give belvatix:soft_mallet", "use 1959 64 0 up");
        MachineBlockEntity machine = TestHost.blockEntity(1959, 64, 0);
        assertTrue(machine.paused());
        run("use 1959 64 0 up");
        assertFalse(machine.paused());
    }

    @Test
    void electricMalletWrenchAndScrewdriverActOnTheMachine() {
        // Three macerators, one per electric tool; the screwdriver's west-face use reports the
        // item side set to Input.
        String out = run("setblock 5040 64 0 belvatix:lv_macerator", "give belvatix:electric_soft_mallet", "use 5040 64 0 up",
                "setblock 5042 64 0 belvatix:lv_macerator[facing=north]", "give belvatix:electric_wrench", "use 5042 64 0 east",
                "setblock 5044 64 0 belvatix:lv_macerator", "give belvatix:electric_screwdriver", "use 5044 64 0 west");
        assertTrue(((MachineBlockEntity) TestHost.blockEntity(5040, 64, 0)).paused(), out);
        assertEquals(Direction.EAST, TestHost.level().getBlockState(new BlockPos(5042, 64, 0)).getValue(MachineBlock.FACING));
        assertTrue(out.contains("Side for items: Input"), out);
    }

    @Test
    void screwdriverSetsAFacesItemMode() {
        run("setblock 1961 64 0 belvatix:lv_macerator", "give belvatix:screwdriver");
        MachineBlockEntity machine = TestHost.blockEntity(1961, 64, 0);
        // The mode is read first, so the check only needs a change and not a specific default.
        var before = machine.itemSide(Direction.WEST);
        run("use 1961 64 0 west");
        assertNotEquals(before, machine.itemSide(Direction.WEST));
    }

    @Test
    void crowbarTakesACoverOff() {
        // Using the shutter cover on the west face fits it there.
        run("setblock 1963 64 0 belvatix:lv_macerator", "give belvatix:shutter_cover", "use 1963 64 0 west");
        MachineBlockEntity machine = TestHost.blockEntity(1963, 64, 0);
        // Counted after the cover is fitted, so the crowbar's return shows as exactly one more.
        int covers = TestHost.count("belvatix:shutter_cover");
        run("give belvatix:crowbar", "use 1963 64 0 west");
        assertNull(machine.cover(Direction.WEST));
        assertEquals(covers + 1, TestHost.count("belvatix:shutter_cover"));
    }
}
