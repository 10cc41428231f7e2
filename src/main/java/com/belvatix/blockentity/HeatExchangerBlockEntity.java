package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.OutputTanks;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Large Heat Exchanger. Hot fluids from the input hatches heat water into steam and return
 * as their cooled form: 1 mB lava buys 80 mB steam and returns as pahoehoe lava; 1 mB hot coolant
 * buys 64 mB steam and returns as coolant. Each tick the first hot fluid present is processed,
 * limited by its per-tick cap, the water available and the room in the output tanks.
 *
 * <p>Output hatches above the controller take the steam; those level with it take the cooled returns.
 */
public class HeatExchangerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /**
     * Shared empty array: this machine exposes no item slots to any side.
     */
    private static final int[] NO_SLOTS = new int[0];

    /** A hot input and what it yields: steam mB bought per mB, its rate cap per core rate, and the cool fluid it returns. */
    private record Hot(Supplier<Fluid> fluid, int steamPerMb, int maxPerTick, FluidKind cooled) {}

    /** Hot fluids the core accepts, checked in order. Suppliers so the fluids are resolved lazily. */
    private static final List<Hot> HOT = List.of(
            new Hot(() -> Fluids.LAVA, 80, 50, FluidKind.PAHOEHOE_LAVA),
            new Hot(() -> ModFluids.get(FluidKind.HELIUM_PLASMA), 8000, 2, FluidKind.HELIUM),
            new Hot(() -> ModFluids.get(FluidKind.HOT_COOLANT), 64, 256, FluidKind.COOLANT),
            new Hot(() -> ModFluids.get(FluidKind.HOT_HELIUM), 64, 1024, FluidKind.HELIUM),
            new Hot(() -> ModFluids.get(FluidKind.HOT_COOLANT_SALT), 128, 512, FluidKind.COOLANT_SALT));

    private final MultiblockController structure;
    private final int rate;                              // multiplier on each hot fluid's per-tick cap
    private int steamPerTick;
    /** When on, hot fluids that cool to helium or coolant salt make superheated steam instead. */
    private boolean superheated;
    /** Steam outputs above the controller, cooled returns level with it. */
    private List<FluidTank> steamOut = List.of();
    private List<FluidTank> cooledOut = List.of();
    private @Nullable List<FluidHatchBlockEntity> sortedHatches;
    private @Nullable List<OutputTanks> sortedMulti;

    public HeatExchangerBlockEntity(BlockPos pos, BlockState state) {
        this(PowerRegistry.HEAT_EXCHANGER.get(), pos, state, Multiblocks.LARGE_HEAT_EXCHANGER, 1);
    }

    protected HeatExchangerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                       MultiblockPattern pattern, int rate) {
        super(type, pos, state, 0);
        this.structure = new MultiblockController(pattern);
        this.rate = rate;
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public boolean superheated() {
        return superheated;
    }

    public void setSuperheated(boolean superheated) {
        this.superheated = superheated;
        setChanged();
    }

    public int steamPerTick() {
        return steamPerTick;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.LAVA_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Reset every tick, so it reads 0 when idle or when the structure tick reports false.
        steamPerTick = 0;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            List<FluidTank> inputs = structure.inputTanks(level);
            // Output layers are sorted before room is measured.
            sortLayers(level);
            // List order is priority: when lava is present it is tried before helium plasma.
            for (Hot hot : HOT) {
                Fluid hotFluid = hot.fluid.get();
                int available = amountOf(inputs, hotFluid);
                if (available <= 0) continue;
                // Superheating applies only to fluids that cool to helium or coolant salt.
                boolean superheat = superheated && (hot.cooled == FluidKind.HELIUM || hot.cooled == FluidKind.COOLANT_SALT);
                int steamUnits = superheat ? 2 : 1;   // superheated steam costs twice the heat per mB
                Fluid steam = superheat ? ModFluids.get(FluidKind.SUPERHEATED_STEAM) : ModFluids.STEAM.get();
                Fluid cooled = ModFluids.get(hot.cooled);
                // Hot helium gives 64 per mB, or 32 superheated; coolant salt gives 128, or 64
                // superheated.
                int perMb = hot.steamPerMb / steamUnits;
                long water = amountOf(inputs, Fluids.WATER);
                // The water bound uses the unhalved steamPerMb, so superheating does not change
                // water use per mB. Lava at rate 1: 50 mB makes 4000 steam from 25 mB water.
                int mb = (int) Math.min(Math.min(Math.min(available, hot.maxPerTick * rate),
                        room(cooledOut, cooled)),                       // room for the cooled return
                        Math.min(room(steamOut, steam) / perMb,         // room for the steam
                                water * 160L / hot.steamPerMb));        // water available
                // When any limit is zero, the next hot fluid gets a chance this tick.
                if (mb <= 0) continue;
                int steamMade = mb * perMb;
                drain(inputs, hotFluid, mb);
                // Rounds water up: 3 mB hot coolant is 192 steam, which drains 2 mB water.
                drain(inputs, Fluids.WATER, (mb * hot.steamPerMb + 160 - 1) / 160);
                fill(steamOut, steam, steamMade);
                fill(cooledOut, cooled, mb);
                steamPerTick = steamMade;
                // At most one hot fluid is processed per tick.
                break;
            }
        }
        setLit(steamPerTick > 0);
        changedWhile(steamPerTick > 0);
    }

    /** Total mB of one fluid across the tanks. */
    private static int amountOf(List<FluidTank> tanks, Fluid fluid) {
        int total = 0;
        for (FluidTank tank : tanks) if (tank.fluid().isSame(fluid)) total += tank.amount();
        return total;
    }

    /** Drains up to the amount across tanks that hold this fluid. */
    private static void drain(List<FluidTank> tanks, Fluid fluid, int amount) {
        for (FluidTank tank : tanks) {
            if (amount <= 0) return;
            if (tank.fluid().isSame(fluid)) amount -= tank.drain(amount);
        }
    }

    /** Sorts output hatches by the layer they sit in: above the controller is steam, the controller's
     *  level takes the cooled returns. Re-sorted only when the hatch lists change. */
    private void sortLayers(ServerLevel level) {
        List<FluidHatchBlockEntity> hatches = structure.outputHatches(level);
        List<OutputTanks> multi = structure.hatches(level, OutputTanks.class);
        // Compared by identity; a new list instance from the structure triggers a re-sort.
        if (hatches == sortedHatches && multi == sortedMulti) return;
        List<FluidTank> steam = new ArrayList<>();
        List<FluidTank> cooled = new ArrayList<>();
        for (FluidHatchBlockEntity hatch : hatches) layer(hatch.getBlockPos(), List.of(hatch.tank()), steam, cooled);
        // Only OutputTanks that are block entities have a position to sort by.
        for (OutputTanks hatch : multi) if (hatch instanceof BlockEntity be) layer(be.getBlockPos(), hatch.outputTanks(), steam, cooled);
        steamOut = List.copyOf(steam);
        cooledOut = List.copyOf(cooled);
        sortedHatches = hatches;
        sortedMulti = multi;
    }

    private void layer(BlockPos at, List<FluidTank> tanks, List<FluidTank> steam, List<FluidTank> cooled) {
        // Hatches below the controller fall into neither list and are never filled.
        if (at.getY() > worldPosition.getY()) steam.addAll(tanks);
        else if (at.getY() == worldPosition.getY()) cooled.addAll(tanks);
    }

    private static int room(List<FluidTank> tanks, Fluid fluid) {
        return FluidTank.room(tanks, fluid);
    }

    private static void fill(List<FluidTank> tanks, Fluid fluid, int amount) {
        for (FluidTank tank : tanks) {
            if (amount <= 0) return;
            // Whatever one tank refuses goes on to the next. The earlier room check bounds the
            // total.
            amount -= tank.fill(fluid, amount);
        }
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        return Component.translatable(superheated ? "message.belvatix.heat_exchanger_superheated_status" : "message.belvatix.heat_exchanger_status", steamPerTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    /**
     * No menu; the status line is the only interface.
     */
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the mode is stored; steamPerTick is recomputed every tick.
        superheated = input.getBooleanOr("superheated", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("superheated", superheated);
    }
}
