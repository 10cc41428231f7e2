/*
 * Runs a steam engine that offers rotation power and pays for it with steam from its own 4000 mB
 * tank. offer() reports what the stored steam can pay for, and drawn() records the amount taken
 * and the tick it was taken on, then drains the steam. serverTick() ticks the rotation network at
 * this position and then lights the block only if a draw was recorded on that same tick. Only the
 * steam amount is saved, so drawn and drawnAt start fresh after loading.
 */
package com.belvatix.blockentity;

import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The steam engine: a {@link RotationNode} that offers rotation power to the
 * rotation network, and a {@link SteamConsumer} that pays for it with steam from
 * its own tank, two mB per unit drawn.
 */
public class SteamEngineBlockEntity extends MachineBlockEntity implements RotationNode, SteamConsumer {
    /**
     * Shared empty slot list, since no face exposes any item slots.
     */
    private static final int[] NO_SLOTS = new int[0];
    /**
     * Holds up to 4000 mB and accepts only steam, so acceptSteam() reports how much actually fit.
     */
    private final FluidTank steam = new FluidTank(
            4000, fluid -> fluid.isSame(ModFluids.STEAM.get()), true, false, this::setChanged);

    /**
     * Units of rotation power last reported through drawn(), as shown by running() and the status
     * line.
     */
    private int drawn;
    /** The tick {@link #drawn} was measured on: 0 is a valid tick, so -1 means never. */
    private long drawnAt = -1;

    public SteamEngineBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.STEAM_ENGINE_ENTITY.get(), pos, state, 0);
    }

    public FluidTank steamTank() {
        return steam;
    }

    public int running() {
        return drawn;
    }

    @Override
    public int acceptSteam(int mb) {
        return steam.fill(ModFluids.STEAM.get(), mb);
    }

    @Override
    public int offer() {
        // Capped at 16 units and at what the steam can pay at 2 mB each: 25 mB offers 12, a full
        // tank offers 16, and under 2 mB offers 0.
        return Math.min(16, steam.amount() / 2);
    }

    @Override
    public void drawn(int rp) {
        this.drawn = rp;
        // With no level the tick stays -1, which never equals a game time, so the lit check fails.
        this.drawnAt = level == null ? -1 : level.getGameTime();
        // A draw of zero or less drains nothing.
        if (rp > 0) {
            steam.drain(rp * 2);
        }
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Running the network tick first means any draw recorded during it carries this tick's
        // time for the lit check.
        RotationNet.get(level).tick(level, worldPosition);
        // Lit while power was drawn from it this tick.
        setLit(this.drawnAt == level.getGameTime() && this.drawn > 0);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(steam));
        // Shows the last draw against the fixed cap of 16 used in offer().
        lines.add(Component.translatable("message.belvatix.steam_engine_status",
                drawn, 16));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction dir) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction dir) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return this.getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key loads as an empty tank.
        steam.setContents(ModFluids.STEAM.get(), in.getIntOr("steam", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("steam", steam.amount());
    }
}
