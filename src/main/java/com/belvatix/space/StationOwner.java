package com.belvatix.space;

import com.belvatix.wireless.WirelessGrid;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A station's owner key plus the player who claimed it. Saved with the host
 * block entity; an empty key means unclaimed.
 */
public final class StationOwner {

    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();
    /**
     * The empty key means unclaimed.
     */
    private String key = "";

    /** Claims the station for a player. */
    public void set(Player player) {
        key = WirelessGrid.ownerOf(player);
        placer.set(player);
    }

    /** Sets the owner key directly, forgetting the claiming player. */
    public void set(String key) {
        this.key = key;
        // Clears the placer so the new key isn't resolved through a previous claimer.
        placer.clear();
    }

    /** The owner key, resolved through the claiming player when one is set. */
    public String key(@Nullable Level level) { return key.isEmpty() ? key : placer.key(level, key); }

    public void save(ValueOutput output) {
        // Unclaimed stations write nothing; loading then reads the empty default.
        if (key.isEmpty()) return;
        output.putString("station_owner", key);
        placer.save(output.child("station_placer"));
    }

    public void load(ValueInput input) {
        key = input.getStringOr("station_owner", "");
        // A missing placer entry clears the placer, so no stale claimer survives a reload.
        input.child("station_placer").ifPresentOrElse(placer::load, placer::clear);
    }

    /** Implemented by holders of a station owner. */
    public interface Held {
        StationOwner stationOwner();
    }
}
