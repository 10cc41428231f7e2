package com.belvatix.wireless;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The wireless pool, one per server. Every endpoint carrying the same owner key
 * feeds and drains the same number here, and nothing in the machines needs to
 * know the others exist.
 *
 * Keyed rather than typed: a key that starts {@code team:} is a team, anything
 * else is a player's UUID.
 */
public final class WirelessGrid extends SavedData {

    /**
     * Saved as a plain string-to-long map. Loading copies it into the mutable HashMap, because add
     * and take write into it.
     */
    private static final Codec<WirelessGrid> CODEC = Codec.unboundedMap(
                    Codec.STRING, Codec.LONG)
            .xmap(WirelessGrid::new,      grid -> Map.copyOf(grid.stores));

    /**
     * With no saved file, the no-argument constructor starts an empty grid.
     */
    public static final SavedDataType<WirelessGrid> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "wireless_power"),
            WirelessGrid::new, CODEC);

    private final Map<String, Long> stores = new HashMap<>();

    public WirelessGrid() {}

    private WirelessGrid(Map<String, Long> saved) {
        stores.putAll(saved);
    }

    /**
     * Always kept in the overworld's storage, so endpoints in every dimension share one pool.
     */
    public static WirelessGrid get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** The key a player's endpoints will answer to. */
    public static String ownerOf(Player player) {
        PlayerTeam team = player.getTeam();
        // Team membership wins: a player on a team banks into the team's account, not their own.
        return team != null ? "team:" + team.getName() : player.getUUID().toString();
    }

    // -- turn a key into the account it means right now --------------------------

    /**
     * Who placed a machine: the placer's UUID and name. When the stored key is a
     * team the placer is no longer in, the machine falls back to the placer's own
     * account.
     */
    public static final class Placer {
        private @Nullable UUID id;
        private String name = "";

        public void set(Player player) {
            set(player.getUUID(), player.getGameProfile().name());
        }

        public void set(@Nullable UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        public void clear() {
            set((UUID) null, "");
        }

        /** Whose account this is now: only the live scoreboard tells whether that
         * team still belongs to the placer. */
        public String key(@Nullable Level level, String stored) {
            // Player keys pass through unchanged, as do machines with no placer or no level.
            if (id != null && level != null && stored.startsWith("team:")) {
                // The team is looked up by the placer's saved name. Example: stored "team:red"
                // with the placer now on "blue" or on no team resolves to the placer's UUID.
                PlayerTeam team = level.getScoreboard().getPlayersTeam(this.name);
                return team != null && stored.equals("team:" + team.getName())
                        ? stored : id.toString();
            }
            return stored;
        }

        public void save(ValueOutput out) {
            // With no placer, nothing is written; loading then yields a null id and no fallback.
            if (id == null) return;
            out.store("placer", UUIDUtil.CODEC, id);
            out.putString("placer_name", name);
        }

        public void load(ValueInput in) {
            set(in.read("placer", UUIDUtil.CODEC).orElse(null),
                    in.getStringOr("placer_name", ""));
        }
    }

    // -- when a wiped team is forgotten ----------------------------------------
    //
    // Drops the pools of teams that no longer exist, so a new team with the same
    // name does not find EU it never earned.
    public static void forgetGoneTeams(MinecraftServer server) {
        WirelessGrid grid = get(server);
        // substring(5) strips the "team:" prefix. setDirty runs only when something was actually
        // removed.
        if (grid.stores.keySet().removeIf(key -> key.startsWith("team:")
                && server.getScoreboard().getPlayerTeam(key.substring(5)) == null)) {
            grid.setDirty();
        }
    }

    /** Sweeps for gone teams once every twenty ticks. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Every 20 server ticks.
        if (event.getServer().getTickCount() % 20 == 0) {
            forgetGoneTeams(event.getServer());
        }
    }

    /** Zero until someone has paid in: an account nobody feeds is simply empty. */
    public long stored(String owner) {
        return stores.getOrDefault(owner, 0L);
    }

    /** Saturates at {@code Long.MAX_VALUE} instead of overflowing. */
    public void add(String owner, long eu) {
        // Zero or negative amounts are ignored, so add never lowers a balance.
        if (eu <= 0) return;
        long now = stored(owner);
        // Example: a balance of Long.MAX_VALUE - 10 plus 50 stays at Long.MAX_VALUE.
        stores.put(owner, now > Long.MAX_VALUE - eu ? Long.MAX_VALUE : now + eu);
        setDirty();
    }

    /** Returns how much was actually taken, at most what is stored. */
    public long take(String owner, long eu) {
        // A negative request or an empty account takes nothing. A drained account stays in the map
        // at zero.
        long taken = Math.min(eu, stored(owner));
        if (taken <= 0) return 0;
        stores.put(owner, stored(owner) - taken);
        setDirty();
        return taken;
    }
}
