package com.belvatix.maintenance;

import com.belvatix.TechyConfig;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.multiblock.MultiblockController;

import java.util.List;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Maintenance for multiblocks: each structure needs exactly one maintenance
 * port, which holds the machine's open problems. Every open problem adds ten
 * percent to the cycle duration (scaled by the port's duration tune); with
 * all problems open the machine stops. Work rolls for new problems with a
 * chance proportional to the cycle length.
 */
public final class Maintenance {
    /**
     * Having this many problems open at once stops the machine.
     */
    private static final int PROBLEMS = MaintenanceProblem.values().length;
    /** Slowdown per open problem, additive: 10%, 20%, 30%, ... */
    public static final double SLOWDOWN_PER_PROBLEM = 0.10;
    /** Running ticks per expected problem; wear chance scales from this. */
    public static final int RUNNING_TICKS_PER_PROBLEM = 36000;

    // Status codes from status(): 1 means fine or disabled; otherwise a port
    // count error, or STATUS_PROBLEMS plus the number of open problems.
    public static final int STATUS_NEEDS_PORT = 2;
    public static final int STATUS_TOO_MANY_PORTS = 3;
    /**
     * Placed above the port error codes so both fit in one int. describe() recovers the count as
     * status − 10.
     */
    public static final int STATUS_PROBLEMS = 10;

    /** Resolves the effective setting: per-machine override, else config. Game tests get false. */
    public static boolean enabled(Level level, @Nullable Boolean override) {
        if (override != null) return override;
        // An explicit override wins, even in game tests.
        return TechyConfig.maintenance() && !(level.getServer() instanceof GameTestServer);
    }

    /** Uses the machine's own setting for processing multiblocks, else the default. */
    public static boolean enabledFor(Level level, Object controller) {
        // Only processing multiblocks carry their own setting. Every other controller uses the
        // config default.
        if (controller instanceof MultiblockProcessingBlockEntity machine)
            return machine.maintenanceEnabled();
        return enabled(level, null);
    }

    public static List<MaintenancePortBlockEntity> ports(Level level, MultiblockController structure) {
        return structure.hatches(level, MaintenancePortBlockEntity.class);
    }

    /** The single port, or null when none or ambiguous. */
    public static @Nullable MaintenancePortBlockEntity port(Level level, MultiblockController structure) {
        List<MaintenancePortBlockEntity> found = ports(level, structure);
        // Zero ports and several ports both give null, and callers treat that as having no port.
        return found.size() == 1 ? found.getFirst() : null;
    }

    /** Whether the machine may work: needs exactly one port with not every problem open. */
    public static boolean allowsWork(Level level, MultiblockController structure,
                                     @Nullable Boolean override) {
        if (!enabled(level, override)) return true;
        MaintenancePortBlockEntity port = port(level, structure);
        // A missing or duplicated port blocks work just like having every problem open.
        return port != null && port.problemCount() < PROBLEMS;
    }

    /** Duration multiplier for a cycle: each open problem stretches it 10%, scaled by the port's tune. */
    public static double durationFactor(Level level, MultiblockController structure,
                                        @Nullable Boolean override) {
        if (!enabled(level, override)) return 1.0D;
        MaintenancePortBlockEntity port = port(level, structure);
        // Example: 3 problems with tune 1.0 gives 1.3. The tune scales the whole factor, so it
        // applies even with no problems. With no port the factor is 1.0, because allowsWork()
        // already blocks the machine.
        return port == null ? 1.0D : (1.0D + SLOWDOWN_PER_PROBLEM * port.problemCount()) * port.durationTune();
    }

    /** Rolls for a new problem after a cycle, with the chance from {@link #wearChance}. */
    public static void wear(ServerLevel level, MultiblockController structure,
                            @Nullable Boolean override, int cycleTicks) {
        if (!enabled(level, override)) return;
        MaintenancePortBlockEntity port = port(level, structure);
        if (port == null) return; // nowhere to write
        // Capped at 1, and at most one problem is added per roll.
        if (level.getRandom().nextDouble() < Math.min(1.0D, wearChance(port, cycleTicks)))
            port.addRandomProblem(level.getRandom());
    }

    /**
     * One cycle's chance of a new problem: the running time over the
     * {@link #RUNNING_TICKS_PER_PROBLEM} base, rescaled by the port's
     * {@linkplain MaintenancePortBlockEntity#wearTune wear tune}.
     */
    public static double wearChance(MaintenancePortBlockEntity port, int cycleTicks) {
        // The cast avoids integer division. Example: a 200-tick cycle with tune 1.0 gives
        // 200/36000 ≈ 0.0056, and a 36000-tick cycle is a certain hit.
        return cycleTicks / (double) RUNNING_TICKS_PER_PROBLEM * port.wearTune();
    }

    /** Status code: 1 fine or disabled, else {@link #STATUS_NEEDS_PORT} / {@link #STATUS_TOO_MANY_PORTS} / {@link #STATUS_PROBLEMS}+count. */
    public static int status(Level level, MultiblockController structure,
                             @Nullable Boolean override) {
        if (!enabled(level, override)) return 1;
        List<MaintenancePortBlockEntity> found = ports(level, structure);
        if (found.isEmpty()) return STATUS_NEEDS_PORT;
        if (found.size() > 1) return STATUS_TOO_MANY_PORTS;
        int problems = found.getFirst().problemCount();
        // Zero problems gives 1, not 10, so describe() only sees values above 10 for real
        // problems.
        return problems == 0 ? 1 : STATUS_PROBLEMS + problems;
    }

    /** Status line for a status code; null = nothing to say. */
    public static @Nullable Component describe(int status) {
        if (status == STATUS_NEEDS_PORT)
            return Component.translatable("message.belvatix.maintenance_needs_port");
        if (status == STATUS_TOO_MANY_PORTS)
            return Component.translatable("message.belvatix.maintenance_too_many_ports");
        if (status > STATUS_PROBLEMS) {
            int problems = status - STATUS_PROBLEMS;
            // The percent is the count × 10 and does not include the port's duration tune.
            return problems >= PROBLEMS
                    ? Component.translatable("message.belvatix.maintenance_stopped")
                    : Component.translatable("message.belvatix.maintenance_slowed",
                    problems, problems * 10); // slowdown in percent
        }
        // Status 1 lands here.
        return null; // fully maintained or disabled
    }

    private Maintenance() {
    }
}
