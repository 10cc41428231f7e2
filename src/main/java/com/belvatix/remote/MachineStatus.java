package com.belvatix.remote;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.maintenance.Maintenance;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * One machine's at-a-glance condition and energy level.
 *
 * <p>Built on facts every machine exposes through {@link MachineBlockEntity}: the lit
 * flag and the fill fraction of its energy store. A formed multiblock's idle reason
 * refines the reading; any other machine reads as working when lit, otherwise as out of
 * power or idle.
 */
public final class MachineStatus {
    /**
     * The own energy fill below which a multiblock whose energy hatches hold less than one
     * packet reads as out of power.
     */
    private static final float ALMOST_EMPTY = 0.001F;

    /** The condition a machine is in. */
    public enum State {
        /** Running. */
        WORKING(0xFF55FF55, ChatFormatting.GREEN),
        /** Ready, but not running. */
        IDLE(0xFFAAAAAA, ChatFormatting.GRAY),
        /** Starved for power. */
        NO_POWER(0xFFFFAA00, ChatFormatting.GOLD),
        /** A maintenance problem is open. */
        MAINTENANCE(0xFFFF7040, ChatFormatting.RED),
        /** Paused or disabled. */
        SWITCHED_OFF(0xFF8080FF, ChatFormatting.BLUE),
        /** The multiblock structure is not formed. */
        NOT_FORMED(0xFFFF5555, ChatFormatting.RED),
        /**
         * The chunk at the position is not loaded, so nothing there was read.
         */
        UNLOADED(0xFF606060, ChatFormatting.DARK_GRAY),
        /**
         * The chunk is loaded, but no machine block entity stands at the position.
         */
        MISSING(0xFFFF5555, ChatFormatting.DARK_RED);

        /** Packed ARGB colour. */
        public final int color;

        /** The same colour as a chat formatting. */
        public final ChatFormatting format;

        State(int color, ChatFormatting format) {
            this.color = color;
            this.format = format;
        }

        /**
         * Built from the lower-cased constant name, so NO_POWER gives
         * "gui.belvatix.terminal.state.no_power". Renaming a constant changes its key.
         * Locale.ROOT keeps the lower-casing the same whatever the server locale.
         */
        public String key() {
            return "gui.belvatix.terminal.state." + name().toLowerCase(Locale.ROOT);
        }

        /** The read-out word, coloured for severity. */
        public Component text() {
            return Component.translatable(key()).withStyle(format);
        }

        /** Whether this is any state other than {@link #WORKING} or {@link #IDLE}. */
        public boolean trouble() {
            return this != WORKING && this != IDLE;
        }
    }

    /**
     * Reads whatever stands at pos. Only a loaded machine block entity goes on to the full check.
     */
    public static State of(ServerLevel level, BlockPos pos) {
        // Decide on the load state first so an unloaded position is never read.
        if (!level.isLoaded(pos)) {
            return State.UNLOADED;
        }
        return level.getBlockEntity(pos) instanceof MachineBlockEntity machine
            ? of(level, machine) : State.MISSING;
    }

    /**
     * The checks run in priority order and the first match wins: not formed, paused, open
     * problems, idle reason, lit flag, then power. Reordering them changes the answer, e.g. a
     * paused machine with open problems reads as switched off, not as maintenance.
     */
    public static State of(ServerLevel level, MachineBlockEntity machine) {
        if (machine instanceof MultiblockControllerEntity controller && !controller.structure().isFormed()) {
            return State.NOT_FORMED;
        }
        if (machine.paused()) {
            return State.SWITCHED_OFF;
        }
        if (problems(level, machine) > 0) {
            return State.MAINTENANCE;
        }

        // `Unknown` falls through to the lit and power checks below.
        if (machine instanceof MultiblockControllerEntity controller) {
            switch (controller.structure().idleReason()) {
                case WORKING -> {
                    return State.WORKING;
                }
                case PAUSED, DISABLED -> {
                    return State.SWITCHED_OFF;
                }
                case MAINTENANCE -> {
                    return State.MAINTENANCE;
                }
                case NO_POWER, LOW_TIER -> {
                    return State.NO_POWER;
                }
                case UNKNOWN -> {
                }
                // Any other idle reason reads as idle and never reaches the lit or power checks.
                default -> {
                    return State.IDLE;
                }
            }
        }

        if (lit(machine.getBlockState())) {
            return State.WORKING;
        }
        if (outOfPower(level, machine)) {
            return State.NO_POWER;
        }
        return State.IDLE;
    }

    /**
     * A block state without the LIT property reads as unlit, since getValue would throw on it.
     */
    private static boolean lit(BlockState state) {
        return state.hasProperty(MachineBlock.LIT) && state.getValue(MachineBlock.LIT);
    }

    /** A machine's open maintenance problems; zero where it has no maintenance port to ask. */
    public static int problems(ServerLevel level, MachineBlockEntity machine) {
        MaintenancePortBlockEntity port = port(level, machine);
        return port == null ? 0 : port.problemCount();
    }

    /** The names of a machine's open maintenance problems. */
    public static List<Component> problemNames(ServerLevel level, MachineBlockEntity machine) {
        // This is a fresh list each call, and it is empty when there is no port to ask.
        List<Component> names = new ArrayList<>();
        MaintenancePortBlockEntity port = port(level, machine);
        if (port != null) {
            for (MaintenanceProblem problem : port.openProblems()) {
                names.add(Component.translatable(problem.nameKey()));
            }
        }
        return names;
    }

    /**
     * The machine's maintenance port through its formed structure, or {@code null} for a
     * machine that is no formed multiblock, or has maintenance disabled.
     */
    private static @Nullable MaintenancePortBlockEntity port(ServerLevel level, MachineBlockEntity machine) {
        if (machine instanceof MultiblockControllerEntity controller && controller.structure().isFormed()) {
            if (!Maintenance.enabledFor(level, machine)) {
                return null;
            }
            return Maintenance.port(level, controller.structure());
        }
        return null;
    }

    /**
     * Whether a machine stands short of power, through the energy hatches of a formed
     * multiblock, or the block's own store for a machine with none.
     */
    public static boolean outOfPower(ServerLevel level, MachineBlockEntity machine) {
        if (machine instanceof MultiblockControllerEntity controller && controller.structure().isFormed()) {
            List<EnergyHatchBlockEntity> hatches = controller.structure().energyHatches(level);
            if (!hatches.isEmpty()) {
                // The lowest hatch voltage is the packet the hatches must hold at least.
                long stored = 0;
                // Starting at Long.MAX_VALUE lets the first hatch set the packet.
                long packet = Long.MAX_VALUE;
                for (EnergyHatchBlockEntity hatch : hatches) {
                    stored += hatch.energy();
                    packet = Math.min(packet, hatch.tier().voltage);
                }
                // E.g. with hatches of voltage 32 and 128, any combined store of 32 or more counts
                // as powered.
                if (stored >= packet) {
                    return false;
                }
                // Below one packet in the hatches, the machine's own store decides.
                float own = machine.energyFill();
                // For this path a fill under 0.001 counts as empty, so a fill of 0.0005 still
                // reads as out of power.
                return own < ALMOST_EMPTY;
            }
        }
        // Every other machine, including a formed multiblock without energy hatches, is out of
        // power only at exactly zero fill.
        return machine.energyFill() == 0;
    }

    /**
     * The fill fraction of a machine's energy: for a formed multiblock with energy or
     * dynamo hatches, their pooled fill, averaged with the machine's own fill when that is
     * within 0 to 1; otherwise the machine's own fill.
     */
    public static float energyFill(ServerLevel level, MachineBlockEntity machine) {
        if (machine instanceof MultiblockControllerEntity controller && controller.structure().isFormed()) {
            MultiblockController structure = controller.structure();
            long stored = 0;
            long capacity = 0;
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                stored += hatch.energy();
                capacity += hatch.capacity();
            }
            for (DynamoHatchBlockEntity hatch : structure.dynamoHatches(level)) {
                stored += hatch.energy();
                capacity += hatch.capacity();
            }
            // Without hatch capacity there is no pooled fill to divide, so the machine's own fill
            // is used.
            if (capacity > 0) {
                float hatches = (float) ((double) stored / capacity);
                float own = machine.energyFill();
                // E.g. hatches holding 300 of 1000 (0.3) with an own fill of 0.5 give 0.4. An own
                // fill outside 0 to 1 is left out.
                if (own >= 0 && own <= 1) {
                    return (hatches + own) / 2;
                }
                return hatches;
            }
        }
        return machine.energyFill();
    }

    private MachineStatus() {
    }
}
