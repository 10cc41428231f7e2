package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jspecify.annotations.Nullable;

/**
 * Controller of the Thermal Boiler multiblock. Each tick it turns lava (or
 * pahoehoe lava, at a lower yield) and water from the input tanks into steam
 * in the output tanks. Every 1000 mB of regular lava burned leaves obsidian in
 * an output bus, and a lava filter in an input bus adds a chance of metal dust
 * while wearing down.
 */
public class ThermalBoilerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /**
     * One shared empty array, since the boiler exposes no slots on any face.
     */
    private static final int[] NO_SLOTS = new int[0];

    /** Metals a filtered boil can leave behind as dust. */
    public static final List<TechMaterial> FILTERED = List.of(
        Materials.COPPER, Materials.TIN, Materials.GOLD, Materials.SILVER,
        Materials.NICKEL, Materials.LEAD, Materials.TANTALITE);

    private final MultiblockController structure = new MultiblockController(Multiblocks.THERMAL_BOILER);
    /** Regular lava burned since the last byproduct drop, in mB. */
    private int lavaMb;
    /** Steam made this tick, shown on the status line. */
    private int steamPerTick;
    /** Why the last tick made no steam, if it did not. */
    private @Nullable Component waiting;

    public ThermalBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.THERMAL_BOILER.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** Steam made this tick. */
    public int steamPerTick() {
        return steamPerTick;
    }

    /** The most items one byproduct drop yields: obsidian and at most one dust. */
    public static int mostItemsPerBucket() {
        // Matches the largest list leaveByproducts builds: one obsidian plus an optional dust.
        return 2;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Cleared every tick, so the status line shows only this tick, and an unformed structure
        // leaves both cleared.
        steamPerTick = 0;
        waiting = null;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            boil(level);
        }
        setLit(steamPerTick > 0);
        changedWhile(steamPerTick > 0);
    }

    /**
     * Burns the first hot fluid on hand into steam. Stops, and records why,
     * when there is no water, no room for steam, or no bus room for the
     * byproducts.
     */
    private void boil(ServerLevel level) {
        List<FluidTank> inputs = structure.inputTanks(level);
        List<FluidTank> outputs = structure.outputTanks(level);
        Fluid steam = ModFluids.STEAM.get();
        // Lava is tried first. Pahoehoe lava burns only in ticks with no regular lava in the input
        // tanks, and at most one fluid burns per tick.
        for (Fluid hot : List.of(Fluids.LAVA, ModFluids.get(FluidKind.PAHOEHOE_LAVA))) {
            // Steam per mB of hot fluid burned: 60 for lava, 20 for pahoehoe lava.
            int perMb = hot == Fluids.LAVA ? 60 : 20;
            int available = amount(inputs, hot);
            if (available <= 0) {
                continue;
            }
            // Kept as long so water * 160 cannot overflow int.
            long water = amount(inputs, Fluids.WATER);
            long room = FluidTank.room(outputs, steam);
            // At most 40 mB burns per tick, limited by steam room and by water at 160 steam per
            // mB. For 40 mB of lava that is 2400 steam and 15 mB of water.
            int mb = (int) Math.min(Math.min(available, 40),
                Math.min(room / perMb, water * 160L / perMb));
            if (mb <= 0) {
                // The message depends only on whether any water is left. Otherwise the limit is
                // reported as full steam tanks.
                waiting = Component.translatable(water <= 0L
                    ? "message.belvatix.thermal_boiler_no_water"
                    : "message.belvatix.thermal_boiler_full");
                return;
            }
            // True only for regular lava, the only fluid that counts toward byproducts.
            boolean copper = hot == Fluids.LAVA;
            // Byproducts must fit in an output bus before the lava is used up:
            // a full bus idles the boiler.
            if (copper && lavaMb + mb >= 1000 && !leaveByproducts(level)) {
                waiting = Component.translatable("message.belvatix.thermal_boiler_buses_full");
                return;
            }
            drain(inputs, hot, mb);
            // The water is rounded up. For 7 mB of pahoehoe lava that is 140 steam, which costs 1
            // mB of water.
            drain(inputs, Fluids.WATER, (mb * perMb + 160 - 1) / 160);
            // Steam goes into empty tanks or ones already holding steam.
            int steamLeft = mb * perMb;
            for (FluidTank out : outputs) {
                if (steamLeft <= 0) {
                    break;
                }
                // Tanks holding another fluid are skipped.
                if (out.amount() == 0 || out.fluid() == steam) {
                    steamLeft -= out.fill(steam, steamLeft);
                }
            }
            if (copper) {
                // The remainder carries over. For example, 980 + 40 = 1020 drops byproducts and
                // leaves 20.
                lavaMb = (lavaMb + mb) % 1000;
            }
            // Reports the full amount burned, even if some steam did not fit in the tanks.
            steamPerTick = mb * perMb;
            return;
        }
        // Reached only when neither hot fluid is in any input tank.
        waiting = Component.translatable("message.belvatix.thermal_boiler_no_lava");
    }

    /**
     * Puts obsidian, and with a lava filter in an input bus sometimes a metal
     * dust, into the output buses, wearing the filter by one. Returns whether
     * it all fit.
     */
    private boolean leaveByproducts(ServerLevel level) {
        ItemStack filter = ItemStack.EMPTY;
        ItemBusBlockEntity filterBus = null;
        int filterSlot = -1;
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            // The filterSlot check ends every later scan once a filter is found, so only the first
            // filter found, bus by bus, is used.
            for (int slot = 0; slot < bus.getContainerSize() && filterSlot < 0; slot++) {
                if (bus.getItem(slot).is(PowerRegistry.LAVA_FILTER.get())) {
                    filter = bus.getItem(slot);
                    filterBus = bus;
                    filterSlot = slot;
                }
            }
        }
        ItemStack dust = ItemStack.EMPTY;
        // With a filter there is a 25% chance of dust, from a metal picked uniformly among
        // FILTERED.
        if (!filter.isEmpty() && level.getRandom().nextFloat() < 0.25F) {
            TechMaterial metal = FILTERED.get(level.getRandom().nextInt(FILTERED.size()));
            Map<Form, DeferredItem<Item>> forms = ModItems.MATERIAL_ITEMS.get(metal);
            // A metal with no registered dust item gives no dust.
            if (forms != null && forms.get(Form.DUST) != null) {
                dust = new ItemStack(forms.get(Form.DUST).get().asItem());
            }
        }
        List<ItemStack> made = dust.isEmpty()
            ? List.of(new ItemStack(Items.OBSIDIAN))
            : List.of(new ItemStack(Items.OBSIDIAN), dust);
        // A simulated insert comes first, so the real one runs only when everything fits and
        // nothing is placed partially.
        if (!BusOutput.put(structure.outputBuses(level), made, true)) {
            return false;
        }
        BusOutput.put(structure.outputBuses(level), made, false);
        if (!filter.isEmpty()) {
            // The filter wears by one on every successful drop, dust or not, and is removed at its
            // maximum damage.
            filter.setDamageValue(filter.getDamageValue() + 1);
            if (filter.getDamageValue() >= filter.getMaxDamage()) {
                filterBus.setItem(filterSlot, ItemStack.EMPTY);
            }
            filterBus.setChanged();
        }
        return true;
    }

    private static int amount(List<FluidTank> tanks, Fluid fluid) {
        // Sums every input tank that holds a matching fluid.
        return tanks.stream().filter(t -> t.fluid().isSame(fluid)).mapToInt(FluidTank::amount).sum();
    }

    private static void drain(List<FluidTank> tanks, Fluid fluid, int amount) {
        for (FluidTank tank : tanks) {
            if (amount <= 0) {
                return;
            }
            if (tank.fluid().isSame(fluid)) {
                // Drains tank by tank until the amount is met. It may drain less if the tanks fall
                // short.
                amount -= tank.drain(amount);
            }
        }
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        if (waiting != null) {
            return waiting;
        }
        return Component.translatable("message.belvatix.thermal_boiler_status", steamPerTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    // ------------------------------------------------------------------
    // No item access: everything goes through the structure's tanks and buses.

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Defaults to 0, so a fresh boiler needs a full 1000 mB for its first drop.
        lavaMb = input.getIntOr("lava_mb", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Saved so partial progress toward the next obsidian survives reloads.
        output.putInt("lava_mb", lavaMb);
    }
}
