package com.belvatix.space;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.rocket.RocketEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Station cores per owner. Worlds saved before owners existed keep their one core under
 * the unclaimed owner until a team claims it.
 */
public final class OrbitStation extends SavedData {
    /**
     * Cores are stored as owner to packed block position. legacy names the owner holding the
     * inherited core, if any.
     */
    private static final Codec<OrbitStation> CURRENT = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.LONG).fieldOf("cores")
                    .forGetter(OrbitStation::savedCores),
            Codec.STRING.optionalFieldOf("legacy")
                    .forGetter(station -> Optional.ofNullable(station.legacy))
    ).apply(i, OrbitStation::new));

    /** Older saves stored a bare list of core positions. */
    private static final Codec<OrbitStation> OLD = Codec.LONG.listOf()
            .xmap(OrbitStation::fromOld, station -> List.of());

    /**
     * Decoding tries the current form first, then the old list. Encoding always uses the current
     * form, so an old save is rewritten in the new layout.
     */
    private static final Codec<OrbitStation> CODEC = Codec.withAlternative(CURRENT, OLD);

    public static final SavedDataType<OrbitStation> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "orbit_station"),
            OrbitStation::new, CODEC);

    /** The owner of a core no team has claimed yet. */
    public static final String UNCLAIMED = "";

    private final Map<String, BlockPos> cores = new LinkedHashMap<>();
    private @Nullable String legacy;
    public static final int BERTH_STEP = 2;

    public OrbitStation() {}

    private OrbitStation(Map<String, Long> saved, Optional<String> legacy) {
        saved.forEach((key, pos) -> cores.put(key, BlockPos.of(pos)));
        this.legacy = legacy.orElse(null);
    }

    /** A world from an older save: its first core becomes the unclaimed legacy core. */
    private static OrbitStation fromOld(List<Long> saved) {
        OrbitStation station = new OrbitStation();
        if (!saved.isEmpty()) {
            // Only the first stored position survives. Any further cores in an old list are
            // dropped.
            station.cores.put(UNCLAIMED, BlockPos.of(saved.getFirst()));
            station.legacy = UNCLAIMED;
        }
        return station;
    }

    private Map<String, Long> savedCores() {
        Map<String, Long> out = new LinkedHashMap<>();
        cores.forEach((key, pos) -> out.put(key, pos.asLong()));
        return out;
    }

    public static OrbitStation get(MinecraftServer server) {
        // Kept in the overworld's data storage, so there is one record for the whole server.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public static OrbitStation decode(net.minecraft.nbt.Tag tag) {
        // Throws when the tag matches neither the current nor the old layout.
        return CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    /** The station an owner resolves to now — its own core, else the legacy world's. */
    public @Nullable String stationOf(String owner) {
        // An owner's own core always wins over the legacy fallback.
        if (!owner.isEmpty() && cores.containsKey(owner)) return owner;
        // The legacy core serves an empty owner, or any owner while it is still unclaimed. Once a
        // team claims it, other teams no longer fall back to it.
        boolean legacyUsable = legacy != null && cores.containsKey(legacy)
                && (owner.isEmpty() || legacy.equals(UNCLAIMED));
        return legacyUsable ? legacy : null;
    }

    /** The owner's core, if it has one. */
    public Optional<BlockPos> coreOf(String owner) {
        String key = stationOf(owner);
        // stationOf only returns keys present in cores, so this get finds a position.
        return key == null ? Optional.empty() : Optional.of(cores.get(key));
    }

    /** Which owner a core at this position belongs to. */
    public Optional<String> ownerAt(BlockPos pos) {
        // If two owners share a position, the first in insertion order is returned.
        return cores.entrySet().stream().filter(e -> e.getValue().equals(pos))
                .map(Map.Entry::getKey).findFirst();
    }

    /** The core stored under exactly this owner, without the legacy fallback. */
    public Optional<BlockPos> ownCore(String owner) {
        return Optional.ofNullable(cores.get(owner));
    }

    /** Set an owner's core, or remove it when {@code pos} is null. */
    public void setCore(String owner, @Nullable BlockPos pos) {
        if (pos == null) {
            cores.remove(owner);
            // Removing the legacy holder's core also forgets legacy, so no one falls back to a
            // core that no longer exists.
            if (owner.equals(legacy)) legacy = null;
        } else {
            // An immutable copy is stored so a caller's mutable position can't shift the record
            // later.
            cores.put(owner, pos.immutable());
        }
        setDirty();
    }

    /**
     * Hand the unclaimed legacy core at {@code pos} to an owner that has no core yet.
     * Returns false if there is nothing to inherit or it's taken.
     */
    public boolean claim(String owner, BlockPos pos) {
        if (owner.isEmpty() || cores.containsKey(owner)) return false;
        if (!UNCLAIMED.equals(legacy)) return false;
        if (!pos.equals(cores.get(UNCLAIMED))) return false;
        // The core moves under the new owner, and legacy follows it. An empty owner can still
        // resolve to it through stationOf.
        cores.put(owner, cores.remove(UNCLAIMED));
        legacy = owner;
        setDirty();
        return true;
    }

    /** Every owner's core position. */
    public Map<String, BlockPos> cores() {
        // A copy is returned, so callers can't change the stored cores.
        return Map.copyOf(cores);
    }

    /** The owner holding the legacy core, if any. */
    public @Nullable String legacy() {
        return legacy;
    }

    /** An owner's core, looked up from the server's saved data. */
    public static Optional<BlockPos> core(MinecraftServer server, String owner) {
        return get(server).coreOf(owner);
    }

    /** Is this level the orbit dimension? */
    public static boolean isOrbit(Level level) {
        return level.dimension().equals(SpaceDestinations.ORBIT.dimension());
    }

    /** Does this owner have a recorded core that, where it can be checked, is still a station core? */
    public static boolean hasStation(MinecraftServer server, String owner) {
        var pos = core(server, owner);
        if (pos.isEmpty()) return false;
        ServerLevel orbit = server.getLevel(SpaceDestinations.ORBIT.dimension());
        // An unloaded chunk can't be judged — trust the record.
        return orbit == null || !orbit.isLoaded(pos.get())
                || orbit.getBlockState(pos.get()).is(OrbitalBlocks.STATION_CORE.get());
    }

    /** Is this level the orbit, with the owner's station present? */
    public static boolean isStopover(Level level, String owner) {
        return level instanceof ServerLevel server
                && isOrbit(level) && hasStation(server.getServer(), owner);
    }

    /** Extra reach granted when launching from the owner's station. */
    public static int reachBonus(Level level, String owner) {
        return isStopover(level, owner) ? OrbitBalance.STOPOVER_REACH : 0;
    }

    /** The launch's fuel cost, discounted at the owner's station (never below 1). */
    public static int launchFuel(Level level, String owner, int perLaunch) {
        return isStopover(level, owner)
                ? Math.max(1, perLaunch * OrbitBalance.STOPOVER_FUEL_PERCENT / 100)
                : perLaunch;
    }

    /**
     * Where an arrival lands. Outside orbit: on the surface, or on a laid raft at sea level
     * when the column is empty. In orbit: on top of whatever is in the column, else at a free
     * berth by the owner's station dock, laying a floor when there is none.
     */
    public static BlockPos arrivalSpot(ServerLevel there, BlockPos spot, String owner) {
        if (!isOrbit(there)) {
            // A result above the minimum y means the column holds some block.
            if (top(there, spot) > there.getMinY()) {
                return SurfaceLanding.find(there, spot.getX(), spot.getZ());
            }
            BlockPos raft = new BlockPos(spot.getX(),
                    Math.clamp(there.getSeaLevel(), there.getMinY() + 1, there.getMaxY() - 8), spot.getZ());
            layFloor(there, raft, 2);
            return raft.above();
        }
        int top = top(there, spot);
        if (top > there.getMinY()) return spot.atY(top); // land on what is already there
        // The station check ignores a record whose core block is known to be gone.
        Optional<BlockPos> core = hasStation(there.getServer(), owner) ? core(there.getServer(), owner) : Optional.empty();
        BlockPos floor = core.map(c -> freeBerth(there, c.south(OrbitBalance.DOCK_OFFSET)))
                .orElse(new BlockPos(spot.getX(), OrbitBalance.STATION_Y, spot.getZ()));
        // A floor is laid only when the chosen column is empty. The arrival then stands one above
        // that floor.
        if (top(there, floor) <= there.getMinY()) layFloor(there, floor, 2); // empty column: lay a floor
        return floor.atY(top(there, floor));
    }

    /**
     * The nearest cell on a 2-block grid around the dock whose column holds no rocket.
     * Returns {@code dock} when no cell in reach is free.
     */
    public static BlockPos freeBerth(ServerLevel level, BlockPos dock) {
        final int reach = 2;
        // With reach 2 and a step of 2, only rings 0 and 2 are tried: first the dock itself, then
        // the eight cells two blocks out.
        for (int ring = 0; ring <= reach; ring += 2) {
            for (int dx = -ring; dx <= ring; dx += 2) {
                for (int dz = -ring; dz <= ring; dz += 2) {
                    // Inner cells were already tried on smaller rings, so only the ring's edge is
                    // checked.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos berth = dock.offset(dx, 0, dz);
                    // The box spans the full world height, so a rocket anywhere above or below the
                    // berth occupies it.
                    AABB column = new AABB(
                            berth.getX(), level.getMinY(), berth.getZ(),
                            berth.getX() + 1, level.getMaxY() + 1, berth.getZ() + 1);
                    if (level.getEntitiesOfClass(RocketEntity.class, column).isEmpty())
                        return berth;
                }
            }
        }
        return dock;
    }

    /** In orbit the ground is never below the spot's own height. */
    public static int ground(ServerLevel there, BlockPos spot, int heightmap) {
        return isOrbit(there) ? Math.max(heightmap, spot.getY()) : heightmap;
    }

    /** The y above a column's highest non-air block, or the minimum y if the column is empty. */
    private static int top(ServerLevel level, BlockPos column) {
        // Scans downward from the top of the world, so each call can read a whole column.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(column.getX(), level.getMaxY(), column.getZ());
        while (pos.getY() >= level.getMinY()) {
            if (!level.getBlockState(pos).isAir()) return pos.getY() + 1;
            pos.move(0, -1, 0);
        }
        return level.getMinY();
    }

    /** Fill the air in a (2r+1)² square with station plating; returns how many blocks were laid. */
    public static int layFloor(ServerLevel level, BlockPos centre, int radius) {
        int laid = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos pos = centre.offset(dx, 0, dz);
                if (level.getBlockState(pos).isAir()) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, OrbitalBlocks.LAID_STATION_PLATING.get().defaultBlockState(), Block.UPDATE_ALL);
                    laid++;
                }
            }
        }
        return laid;
    }
}
