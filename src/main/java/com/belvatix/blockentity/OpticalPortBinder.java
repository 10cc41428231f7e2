package com.belvatix.blockentity;

import com.belvatix.multiblock.MultiblockController;
import com.belvatix.registry.MachineMultiblocks;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Finds a controller's {@link OpticalPortBlockEntity}s and binds the controller to each of
 * them, rescanning the pattern only when the structure was rechecked or a port was removed.
 */
public final class OpticalPortBinder {
    private long scannedAt = -1;
    private OpticalPortBlockEntity[] ports = new OpticalPortBlockEntity[0];
    /**
     * Shared by all binders, counting every scan any of them does.
     */
    private static long scans;

    /** One pattern scan per structure check — otherwise these ports are exactly what the last
     *  scan found, as long as none of them was removed. */
    public void bind(ServerLevel level, MultiblockController structure, BlockPos controller, Direction facing) {
        if (scannedAt != structure.checkCount() || anyGone()) {
            scan(level, structure, controller, facing);
        }
        // Rebinding on every call refreshes each port's time stamp; a port ignores a bind older
        // than two ticks, so this must run at least that often.
        for (OpticalPortBlockEntity port : ports) {
            port.bind(controller);
        }
    }

    /** Position of the first port found by the last scan, without scanning again. */
    public @Nullable BlockPos first() {
        return ports.length == 0 ? null : ports[0].getBlockPos();
    }

    /** How many pattern scans all binders have done together. */
    public static long scans() {
        return scans;
    }

    private boolean anyGone() {
        for (OpticalPortBlockEntity port : ports) {
            if (port.isRemoved()) {
                return true;
            }
        }
        return false;
    }

    private void scan(ServerLevel level, MultiblockController structure, BlockPos controller, Direction facing) {
        scans++;
        scannedAt = structure.checkCount();
        // Pattern positions without an optical port entity are dropped, so ports may be fewer than
        // the pattern lists.
        ports = MachineMultiblocks.opticalPorts(level, structure.pattern(), controller, facing).stream()
                .map(pos -> level.getBlockEntity(pos) instanceof OpticalPortBlockEntity port ? port : null)
                .filter(Objects::nonNull)
                .toArray(OpticalPortBlockEntity[]::new);
    }
}
