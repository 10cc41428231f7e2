package com.belvatix.space;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Places a rocket can take you: the planets and moons, and the orbital stations.
 */
public final class SpaceDestinations {
    /**
     * @param rocketTier the rocket tier needed to reach the destination.
     * @param gravity    the fraction of Earth's gravity there.
     */
    public record Destination(String id, String displayName, ResourceKey<Level> dimension, int rocketTier, double gravity, boolean airless) {
        /** The destination's name as a translatable component, with the display name as fallback. */
        public Component name() {
            // The key is "destination.belvatix." plus the id, for example
            // "destination.belvatix.moon". The display name shows when no translation exists.
            return Component.translatableWithFallback("destination.belvatix." + id, displayName);
        }
    }

    public static final Destination MOON = new Destination("moon", "The Moon", key("moon"), 1, 0.166, true);
    public static final Destination MARS = new Destination("mars", "Mars", key("mars"), 2, 0.38, true);
    public static final Destination ASTEROIDS = new Destination("asteroids", "The Asteroid Belt", key("asteroids"), 3, 0.05, true);
    public static final Destination VENUS = new Destination("venus", "Venus", key("venus"), 3, 0.9, true);
    public static final Destination MERCURY = new Destination("mercury", "Mercury", key("mercury"), 3, 0.38, true);
    public static final Destination IO = new Destination("io", "Io", key("io"), 4, 0.18, true);
    public static final Destination EUROPA = new Destination("europa", "Europa", key("europa"), 4, 0.13, true);
    public static final Destination TITAN = new Destination("titan", "Titan", key("titan"), 4, 0.14, true);
    public static final Destination PLUTO = new Destination("pluto", "Pluto", key("pluto"), 5, 0.06, true);

    // The belt and the worlds beyond Jupiter.
    public static final Destination CERES = new Destination("ceres", "Ceres", key("ceres"), 3, 0.03, true);
    public static final Destination GANYMEDE = new Destination("ganymede", "Ganymede", key("ganymede"), 4, 0.15, true);
    public static final Destination CALLISTO = new Destination("callisto", "Callisto", key("callisto"), 4, 0.13, true);
    public static final Destination ENCELADUS = new Destination("enceladus", "Enceladus", key("enceladus"), 4, 0.02, true);
    public static final Destination TRITON = new Destination("triton", "Triton", key("triton"), 5, 0.08, true);
    public static final Destination ERIS = new Destination("eris", "Eris", key("eris"), 6, 0.08, true);

    /** The belt and the outer worlds. */
    public static final List<Destination> FRONTIER = List.of(CERES, GANYMEDE, CALLISTO, ENCELADUS, TRITON, ERIS);

    /** Every built-in planet and moon. */
    public static final List<Destination> ALL = List.of(MOON, MARS, ASTEROIDS, VENUS, MERCURY,
            IO, EUROPA, TITAN, PLUTO, CERES, GANYMEDE, CALLISTO, ENCELADUS, TRITON, ERIS);

    /**
     * ORBIT is listed only in STATIONS, so it is in all() but not in ALL.
     */
    public static final Destination ORBIT = new Destination("orbit", "Orbit", key("orbit"), 3, 0.1, true);
    /** The orbital stations. */
    public static final List<Destination> STATIONS = List.of(ORBIT);

    /**
     * Destinations added from outside, and the full list: the planets and moons, the
     * stations, then the added ones.
     */
    private static volatile List<Destination> extra = List.of();
    /**
     * Must stay below ALL and STATIONS: static fields initialise in order, and join reads both.
     */
    private static volatile List<Destination> everything = join(List.of());

    public static List<Destination> all() {
        return everything;
    }

    /** Sets the added destinations and rebuilds the full list. */
    public static void setExtra(List<Destination> destinations) {
        // List.copyOf throws on null elements. Every call builds a new full list, which makes
        // byDimension rebuild its table.
        extra = List.copyOf(destinations);
        everything = join(extra);
    }

    /**
     * The order is planets and moons, then stations, then added ones. Duplicates are kept, so byId
     * and byDimension settle on the earlier built-in entry.
     */
    private static List<Destination> join(List<Destination> added) {
        List<Destination> both = new ArrayList<>(ALL);
        both.addAll(STATIONS);
        both.addAll(added);
        return List.copyOf(both);
    }

    /**
     * Which destination owns a dimension; the first match wins. The lookup table is
     * rebuilt only when the full list has changed since it was built.
     */
    public static Optional<Destination> byDimension(ResourceKey<Level> dimension) {
        // Each volatile is read once, so the check and the lookup use the same table. Threads
        // racing here may each build a table, and the last one written stays.
        ByDimension by = byDimension;
        List<Destination> now = everything;
        // Compared by identity: a new list from setExtra counts as changed even when its contents
        // are the same.
        if (by.of != now) byDimension = by = ByDimension.of(now);
        return Optional.ofNullable(by.map.get(dimension));
    }

    /** A dimension lookup table, with the list it was built from. */
    private record ByDimension(List<Destination> of, Map<ResourceKey<Level>, Destination> map) {
        static ByDimension of(List<Destination> all) {
            Map<ResourceKey<Level>, Destination> map = new HashMap<>();
            // putIfAbsent keeps the first destination in list order for a shared dimension.
            for (Destination d : all) map.putIfAbsent(d.dimension(), d);
            return new ByDimension(all, map);
        }
    }

    /**
     * Built from an empty list that is never the full list, so the first lookup always builds a
     * real table.
     */
    private static volatile ByDimension byDimension = new ByDimension(List.of(), Map.of());

    /**
     * A linear scan in list order. An unknown or null id gives an empty result.
     */
    public static Optional<Destination> byId(String id) {
        return all().stream().filter(d -> d.id().equals(id)).findFirst();
    }

    private static ResourceKey<Level> key(String path) {
        // The dimension key is belvatix:<path>, for example belvatix:moon.
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("belvatix", path));
    }

    private SpaceDestinations() {}
}
