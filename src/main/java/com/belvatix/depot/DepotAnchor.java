package com.belvatix.depot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * A block from which a hub — or a linker holding a channel — reaches outward: its position,
 * the channel it is on, and a way to pay upkeep.
 */
public interface DepotAnchor {

    /** Where this sits, or null while it has no world. */
    @Nullable ServerLevel anchorLevel();

    BlockPos anchorPos();

    DepotChannel key();

    /** Whether a player may use this anchor. */
    boolean mayUse(ServerPlayer player);

    /** Whether the player is still close enough to carry on using it. */
    boolean stillThere(Player player);

    /** Draws the given upkeep; returns whether it could be paid. */
    boolean draw(int upkeep);

    /** Sets this anchor's channel number. */
    void setChannel(int channel);

    /**
     * The most this anchor may reach, or null for no cap beyond each binding's own tier.
     */
    default @Nullable DepotTier reachCap() {
        // The default adds no cap. A returned tier is passed to Depot.reach as the cap, so a
        // binding must pass both the cap and its own tier.
        return null;
    }
}
