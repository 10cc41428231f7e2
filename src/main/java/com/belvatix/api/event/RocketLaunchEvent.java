package com.belvatix.api.event;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

/**
 * Fired before a rocket launches. Cancel to stop the launch.
 */
public final class RocketLaunchEvent extends Event implements ICancellableEvent {
    private final Entity rocket;
    /**
     * Null for a launch with no riding player.
     */
    @Nullable
    private final Player rider;
    /**
     * The tier is stored as given, with no range check.
     */
    private final int tier;
    /**
     * A GlobalPos carries a dimension as well as a position, so the destination may lie in another
     * dimension; all fields are final, so listeners can only cancel.
     */
    private final GlobalPos destination;

    public RocketLaunchEvent(Entity rocket, @Nullable Player rider, int tier, GlobalPos destination) {
        this.rocket = rocket;
        this.rider = rider;
        this.tier = tier;
        this.destination = destination;
    }

    /** The launching rocket entity. */
    public Entity getRocket() {
        return rocket;
    }

    /** The riding player, or null when there is none. */
    @Nullable
    public Player getRider() {
        return rider;
    }

    /** The rocket's tier. */
    public int getTier() {
        return tier;
    }

    /** Where the rocket is headed. */
    public GlobalPos getDestination() {
        return destination;
    }
}
