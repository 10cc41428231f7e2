package com.belvatix.api.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before radiation or heat exposure is applied to a player. Cancel to
 * suppress it, or rewrite the values.
 */
public final class HazardEvent extends Event implements ICancellableEvent {
    private final Player player;
    private int radiation;
    private boolean hot;

    public HazardEvent(Player player, int radiation, boolean hot) {
        this.player = player;
        // The initial radiation is stored unclamped; only setRadiation clamps it.
        this.radiation = radiation;
        this.hot = hot;
    }

    public Player getPlayer() {
        return player;
    }

    /** The radiation level that would be applied if not cancelled. */
    public int getRadiation() {
        return radiation;
    }

    /** Rewrites the radiation level, clamped to 0..3. */
    public void setRadiation(int radiation) {
        // Example: setRadiation(5) stores 3 and setRadiation(-1) stores 0.
        this.radiation = Math.clamp(radiation, 0, 3);
    }

    public boolean isHot() {
        return hot;
    }

    /** Handlers may waive or re-add the thermal effect the same way. */
    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
