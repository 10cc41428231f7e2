package com.belvatix.maintenance;

import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.multiblock.MultiblockController;
import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Per-machine maintenance state held by a controller: the optional
 * override of the config default, the
 * {@linkplain Maintenance#durationFactor slowdown}, and the
 * {@linkplain Maintenance#wear wear}, which rolls at most once per
 * game tick.
 */
public final class MaintenanceTracker {
    private @Nullable Boolean override;
    /**
     * Game time is never -1, so the first call always rolls.
     */
    private long lastWearTick = -1L;
    /** What the client is told, for {@link #damage()}; synced via {@link #sync}. */
    private int syncedProblems;

    public void setOverride(@Nullable Boolean enabled) {
        this.override = enabled;
    }

    public boolean allowsWork(Level level, MultiblockController structure) {
        return Maintenance.allowsWork(level, structure, override);
    }

    public double durationFactor(Level level, MultiblockController structure) {
        return Maintenance.durationFactor(level, structure, override);
    }

    public void worked(ServerLevel level, MultiblockController structure, int ticks) {
        // Several cycles finishing in the same tick get one roll, which uses the first caller's
        // tick count.
        if (level.getGameTime() == lastWearTick) return;
        lastWearTick = level.getGameTime();
        Maintenance.wear(level, structure, override, ticks);
    }

    /** Null while the machine is unformed, maintained or maintenance is off. */
    public @Nullable Component statusLine(Level level, MultiblockController structure) {
        // An unformed structure returns null before any port lookup.
        return structure.isFormed() ? Maintenance.describe(Maintenance.status(level, structure, override)) : null;
    }

    /**
     * Copies the port's open-problem count into the synced value used by
     * {@link #damage()}. Returns whether the value changed.
     */
    public boolean sync(Level level, MultiblockController structure) {
        int problems = 0;
        // Unformed, disabled, or without exactly one port all sync as 0, so damage() reads 0.
        if (structure.isFormed() && Maintenance.enabled(level, override)) {
            MaintenancePortBlockEntity port = Maintenance.port(level, structure);
            if (port != null) problems = port.problemCount();
        }
        // Returns false when nothing changed, so callers can skip sending an update.
        if (problems == syncedProblems) return false;
        syncedProblems = problems;
        return true;
    }

    /** How far the machine has drifted from maintained, 0 (fine) to 1 (all problems open). */
    public float damage() {
        // Example: 3 of 6 problems open gives 0.5.
        return (float) syncedProblems / MaintenanceProblem.values().length;
    }

    /**
     * The synced count and the override are stored. The last wear tick starts fresh after a load.
     */
    public void load(ValueInput input) {
        // A missing value means no problems.
        syncedProblems = input.getIntOr("maintenance_problems", 0);
        // A missing value means no override.
        override = input.read("maintenance_override", Codec.BOOL).orElse(null);
    }

    public void save(ValueOutput output) {
        output.putInt("maintenance_problems", syncedProblems);
        if (override != null) output.store("maintenance_override", Codec.BOOL, override);
    }
}
