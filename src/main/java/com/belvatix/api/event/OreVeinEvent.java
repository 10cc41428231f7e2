package com.belvatix.api.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a {@link com.belvatix.api.OreVeinDefinition} vein generates
 * at {@code centre}; cancel to suppress it at this spot, or resize it via
 * {@link #setRadius(int)} (clamped 2..20).
 */
public final class OreVeinEvent extends Event implements ICancellableEvent {
    private final WorldGenLevel level;
    private final Identifier vein;
    /**
     * The centre is final: a listener can cancel or resize the vein but not move it.
     */
    private final BlockPos centre;
    private int radius;

    public OreVeinEvent(WorldGenLevel level, Identifier vein, BlockPos centre, int radius) {
        this.level = level;
        this.vein = vein;
        this.centre = centre;
        // The initial radius is stored as given; only setRadius clamps, e.g. 25 becomes 20 and 1
        // becomes 2.
        this.radius = radius;
    }

    public WorldGenLevel getLevel() {
        return level;
    }

    /** The id of the vein being generated. */
    public Identifier getVein() {
        return vein;
    }

    /** The vein centre block. */
    public BlockPos getCentre() {
        return centre;
    }

    public int getRadius() {
        return radius;
    }

    /** Resize this occurrence (clamped 2..20). */
    public void setRadius(int radius) {
        this.radius = Math.clamp(radius, 2, 20);
    }
}
