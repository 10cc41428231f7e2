package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.block.SteamProcessingBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.SteamConsumer;
import com.belvatix.machine.SteamVent;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * A steam-powered processing machine. It converts stored steam into energy
 * (2 mb per EU) and runs its block's process at ULV, or at LV when the block is
 * high-pressure. It refuses electric packets and generated energy: steam is its
 * only power source.
 */
public class SteamProcessingBlockEntity extends ProcessingMachineBlockEntity implements SteamConsumer {

    private final FluidTank steam = new FluidTank(16000,
        fluid -> fluid.isSame(ModFluids.STEAM.get()), true, false, this::setChanged);

    /**
     * Pipes see one handler covering both the steam tank and the machine's own fluid handler.
     */
    private final ResourceHandler<FluidResource> pipes =
        new CombinedResourceHandler<>(steam, fluidHandler());

    public SteamProcessingBlockEntity(BlockPos pos, BlockState state) {
        this(MachineMultiblocks.STEAM_PROCESSING_ENTITY.get(), pos, state);
    }

    protected SteamProcessingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The block must be a SteamProcessingBlock; high-pressure blocks run at LV, the rest at
        // ULV.
        super(type, pos, state,
            ((SteamProcessingBlock) state.getBlock()).process,
            ((SteamProcessingBlock) state.getBlock()).highPressure
                ? VoltageTier.LV : VoltageTier.ULV);
    }

    /** The internal steam buffer. */
    public FluidTank steamTank() {
        return steam;
    }

    /** The handler pipes see: the steam tank combined with the machine's own fluid handler. */
    public ResourceHandler<FluidResource> pipeHandler() {
        return pipes;
    }

    @Override
    public int acceptSteam(int amount) {
        return steam.fill(ModFluids.STEAM.get(), amount);
    }

    /** Refuses electric packets; power comes only from steam. */
    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        return 0;
    }

    /** Refuses generated energy as well. */
    @Override
    public int acceptGenerated(int voltage, int eu) { return 0; }

    @Override
    public boolean waterproof() { return true; }

    @Override
    public void serverTick(ServerLevel level) {
        // Convert stored steam into energy, 2 mb per EU, up to the free capacity.
        int room = energyCapacity() - energy();
        // Example: 100 EU of room and 301 mb of steam gives 100 EU for 200 mb; an odd leftover mb
        // waits in the tank.
        int eu = Math.min(room, steam.amount() / 2);
        if (eu > 0) {
            steam.drain(eu * 2); // exactly what the burn needs — no mb leaks away unburnt
            addEnergy(eu);
        }
        // Steam is converted before the parent tick so the energy is usable in the same tick.
        super.serverTick(level);

        // The lit state is read after the parent tick, so the vent follows this tick's work.
        SteamVent.tick(level, worldPosition, getBlockState(),
            getBlockState().getValue(MachineBlock.LIT));
    }

    /** A blocked steam vent stops the machine. */
    @Override
    protected boolean canWork(ServerLevel level) {
        return !SteamVent.blocked(level, worldPosition, getBlockState())
            && super.canWork(level);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(steam));
        if (level != null
                && SteamVent.blocked(level, worldPosition, getBlockState()))
            lines.add(SteamVent.blockedMessage());
        super.addInfo(lines);
    }

    // --- Persistence ---

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        steam.setContents(ModFluids.STEAM.get(), input.getIntOr("steam", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("steam", steam.amount());
    }
}
