package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.block.SteamAlloySmelterBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.machine.SteamVent;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The steam-powered alloy smelter: an alloy smelting machine that runs on steam
 * instead of electricity. It keeps steam in a tank of its own and converts it
 * into energy for its work; the high-pressure variant runs at LV, the other at
 * ULV.
 */
public class SteamAlloySmelterBlockEntity extends ProcessingMachineBlockEntity
        implements SteamConsumer {
    /**
     * Holds 16 buckets (16000 mB) and accepts only steam; changes mark the block entity for
     * saving.
     */
    private final FluidTank steam = new FluidTank(
            16 * 1000, fluid -> fluid.isSame(ModFluids.STEAM.get()), true, false,
            this::setChanged);

    public SteamAlloySmelterBlockEntity(BlockPos pos, BlockState state) {
        // The block state must be a SteamAlloySmelterBlock. High pressure selects LV, otherwise
        // ULV.
        super(ModBlockEntities.STEAM_ALLOY_SMELTER.get(), pos, state,
                AdvancedProcess.ALLOY_SMELTING,
                ((SteamAlloySmelterBlock) state.getBlock()).highPressure
                        ? VoltageTier.LV : VoltageTier.ULV);
    }

    public FluidTank steamTank() {
        return steam;
    }

    @Override
    public int acceptSteam(int mb) {
        return steam.fill(ModFluids.STEAM.get(), mb);
    }

    @Override
    public int acceptPackets(int voltage, int amperage, int packetAmperage) {
        // Returning 0 means no packet is taken, so the network sends its energy elsewhere.
        return 0; // runs on steam only
    }

    @Override
    public int acceptGenerated(int voltage, int eu) {
        return 0; // runs on steam only
    }

    @Override
    public boolean waterproof() {
        return true;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Convert stored steam into energy, two mB per EU, before working.
        int eu = Math.min(energyCapacity() - energy(), steam.amount() / 2);
        if (eu > 0) {
            steam.drain(eu * 2);
            addEnergy(eu);
        }
        // Conversion comes first so this tick's work can use the fresh energy.
        super.serverTick(level);
        // The vent ticks after work and sees the LIT state the work just set.
        SteamVent.tick(level, worldPosition, getBlockState(),
                getBlockState().getValue(MachineBlock.LIT));
    }

    /** It cannot work while its steam vent is blocked. */
    @Override
    protected boolean canWork(ServerLevel level) {
        // The vent check runs first; a blocked vent stops work whatever the base class decides.
        return !SteamVent.blocked(level, worldPosition, getBlockState()) && super.canWork(level);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(steam));
        if (level != null && SteamVent.blocked(level, worldPosition, getBlockState())) {
            lines.add(SteamVent.blockedMessage());
        }
        super.addInfo(lines);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A saved amount above capacity is cut to capacity; a missing key loads an empty tank.
        steam.setContents(ModFluids.STEAM.get(), Math.min(steam.capacity(), in.getIntOr("steam", 0)));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("steam", steam.amount());
    }
}
