package com.belvatix.api.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a machine explodes at {@code pos}; cancel it, or set the power to zero or below,
 * to keep the machine and the blocks around it.
 */
public final class MachineExplosionEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final BlockPos pos;
    private float power;

    public MachineExplosionEvent(Level level, BlockPos pos, float power) {
        this.level = level;
        this.pos = pos;
        this.power = power;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }
}
