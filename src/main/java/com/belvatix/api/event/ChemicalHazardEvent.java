package com.belvatix.api.event;

import com.belvatix.api.TechyDataMaps;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired when a player is exposed to chemical hazards. Cancel to suppress the
 * effects of the listed classes.
 */
public final class ChemicalHazardEvent extends Event implements ICancellableEvent {
    private final Player player;
    /**
     * Holds a private copy, so later changes to the caller's set never show here; getChemicals
     * returns this copy itself.
     */
    private final Set<TechyDataMaps.Chemical> chemicals;
    private final boolean airborne;

    public ChemicalHazardEvent(Player player, Set<TechyDataMaps.Chemical> chemicals, boolean airborne) {
        this.player = player;
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
        // builds a noneOf set instead.
        this.chemicals = chemicals.isEmpty()
                ? EnumSet.noneOf(TechyDataMaps.Chemical.class)
                : EnumSet.copyOf(chemicals);
        this.airborne = airborne;
    }

    public Player getPlayer() {
        return player;
    }

    /** The chemical classes this encounter would apply effects for. */
    public Set<TechyDataMaps.Chemical> getChemicals() {
        return chemicals;
    }

    /** Whether the exposure is airborne rather than by contact. */
    public boolean isAirborne() {
        return airborne;
    }
}
