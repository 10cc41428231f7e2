package com.belvatix.monitor;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.ElectricMachineBlockEntity;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.multiblock.IdleReason;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/** Reads any block entity and fills in a {@link MonitorPanel}. */
public final class MonitorData {
    /** The most lines any panel shows. */
    public static final int MAX_LINES = 5;

    /**
     * ARGB colors with full alpha.
     */
    private static final int ENERGY_COLOR = 0xFFFFD040;   // warm gold
    private static final int PROGRESS_COLOR = 0xFF40C0FF; // light blue
    private static final int FLUID_COLOR = 0xFF4080FF;    // blue

    private MonitorData() {}

    /** Everything worth knowing about the block at {@code pos}, boiled down to a panel. */
    public static MonitorPanel snapshot(ServerLevel level, @Nullable BlockPos pos) {
        // Checks run in this order so each failure has its own reason. Loading is tested before
        // the block entity lookup, so an unloaded position reads "unloaded", not "gone".
        if (pos == null) return noSignal("monitor.belvatix.unlinked");
        if (!level.isLoaded(pos)) return noSignal("monitor.belvatix.unloaded");
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return noSignal("monitor.belvatix.gone");
        BlockState state = be.getBlockState();
        List<Component> lines = InfoProvider.gather(be);
        List<MonitorPanel.Bar> bars = new ArrayList<>();
        int status = MonitorPanel.IDLE;

        if (be instanceof MachineBlockEntity machine) {
            float energy = machine.energyFill();
            // A negative fill means the machine has no such bar; zero still shows an empty bar.
            if (energy >= 0) bars.add(new MonitorPanel.Bar(
                    Component.translatable("monitor.belvatix.energy"), energy, ENERGY_COLOR));
            float progress = machine.progressFill();
            if (progress >= 0) bars.add(new MonitorPanel.Bar(
                    Component.translatable("monitor.belvatix.progress"), progress, PROGRESS_COLOR));
            // Warn when paused, or when out of power while it has work waiting.
            if (machine.paused() || (energy == 0 && wantsPower(machine)))
                status = MonitorPanel.WARN;
        }

        // Any block exposing a fluid capability gets a fill bar.
        float fluid = fluidFill(level.getCapability(Capabilities.Fluid.BLOCK, pos, null));
        if (fluid >= 0) bars.add(new MonitorPanel.Bar(
                Component.translatable("monitor.belvatix.fluid"), fluid, FLUID_COLOR));

        // Extra bars from the block come after the energy, progress and fluid bars.
        if (be instanceof MonitorSource source) source.addBars(bars);

        // A lit machine is running, whatever else it reported.
        if (state.hasProperty(MachineBlock.LIT) && state.getValue(MachineBlock.LIT))
            status = MonitorPanel.OK;

        // Text is capped at MAX_LINES: eight gathered lines show only the first five. subList is a
        // view of the gathered list, not a copy.
        return new MonitorPanel(state.getBlock().getName(),
                lines.subList(0, Math.min(lines.size(), MAX_LINES)), bars, status);
    }

    /** The same, for a reference that said which dimension its machine is in. */
    public static MonitorPanel snapshot(MinecraftServer server, @Nullable GlobalPos where) {
        if (where == null) return noSignal("monitor.belvatix.unlinked");
        ServerLevel level = server.getLevel(where.dimension());
        // A dimension the server doesn't have reads as unloaded.
        return level == null ? noSignal("monitor.belvatix.unloaded") : snapshot(level, where.pos());
    }

    /** The panel a monitor shows while it has no machine to watch. */
    public static MonitorPanel noSignal(String reason) {
        return new MonitorPanel(Component.translatable("monitor.belvatix.no_signal"),
                List.of(Component.translatable(reason)), List.of(), MonitorPanel.NO_SIGNAL);
    }

    /** Does this machine have work that power would let it do? True with progress under way;
     * a controller answers from its idle reason; an electric machine when its input slot
     * holds something. */
    private static boolean wantsPower(MachineBlockEntity machine) {
        // Progress under way counts for every machine type.
        if (machine.progressFill() > 0) return true;
        // A controller answers only from its idle reason and never reaches the input slot check
        // below.
        if (machine instanceof MultiblockControllerEntity controller) {
            IdleReason why = controller.structure().idleReason();
            return why == IdleReason.NO_POWER || why == IdleReason.LOW_TIER;
        }
        return machine instanceof ElectricMachineBlockEntity electric
                && !electric.getItem(0).isEmpty();
    }

    /** Fill fraction across all tanks, or {@code -1} when there is nothing to show. */
    private static float fluidFill(@Nullable ResourceHandler<FluidResource> tanks) {
        // A null handler or zero tanks gives -1, so no fluid bar is added.
        if (tanks == null || tanks.size() == 0) return -1;
        long amount = 0;
        long capacity = 0;
        for (int i = 0; i < tanks.size(); i++) {
            FluidResource resource = tanks.getResource(i);
            amount += tanks.getAmountAsLong(i);
            // An empty tank's capacity is asked for with FluidResource.EMPTY.
            capacity += tanks.getCapacityAsLong(i, resource.isEmpty() ? FluidResource.EMPTY : resource);
        }
        // Amounts and capacities are summed, not averaged: 500/1000 plus 0/1000 gives 500/2000 =
        // 0.25. Zero total capacity gives -1, which avoids dividing by zero.
        return capacity <= 0 ? -1 : (float) amount / capacity;
    }
}
