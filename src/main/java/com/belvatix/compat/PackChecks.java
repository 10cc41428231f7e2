/*
 * Scans a registry access for data-pack entries that name things which do not resolve and returns
 * one readable warning per problem without changing any data. Ore veins are checked first, then
 * rocket destinations, so warnings come out in that order. A registry that is absent from the
 * access is skipped rather than treated as an error, and the log helper feeds the same list to the
 * logger.
 */
package com.belvatix.compat;

import com.belvatix.BelvaTix;
import com.belvatix.api.OreVeinDefinition;
import com.belvatix.api.RocketDestination;
import com.belvatix.api.TechyRegistries;
import com.belvatix.space.SpaceDestinations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.material.Fluids;

/**
 * The pack data self-check: a misspelled id in a data file should not disable
 * a feature quietly, so such problems are collected as warnings.
 */
public final class PackChecks {

    /** Pure (testable with any RegistryAccess): the warnings for a pack's data. */
    public static List<String> check(RegistryAccess registries) {
        List<String> warnings = new ArrayList<>();

        // All four ore strings of every vein are tested, so one vein can yield up to four
        // warnings; a null answer from DataVeins.ore is what counts as unresolved.
        registries.lookup(TechyRegistries.ORE_VEIN).ifPresent(veins ->
                veins.entrySet().forEach(entry -> {
                    OreVeinDefinition vein = entry.getValue();
                    for (String ore : List.of(vein.primary(), vein.secondary(), vein.between(), vein.sporadic())) {
                        if (DataVeins.ore(ore, false) == null) {
                            warnings.add("ore vein " + entry.getKey().identifier()
                                    + ": '" + ore + "' is no block (or a block tag with none); that part places nothing");
                        }
                    }
                }));

        // Null when the access has no level stems, which skips the missing-world check but still
        // runs the other destination checks.
        Registry<LevelStem> stems = registries.lookup(Registries.LEVEL_STEM).orElse(null);
        registries.lookup(TechyRegistries.ROCKET_DESTINATION).ifPresent(destinations ->
                destinations.entrySet().forEach(entry -> {
                    RocketDestination d = entry.getValue();
                    Identifier id = entry.getKey().identifier();
                    // The else-if means a destination that reuses a built-in dimension gets only
                    // this warning, never the missing-world one as well.
                    if (SpaceDestinations.ALL.stream().anyMatch(ours -> ours.dimension().equals(d.dimension()))) {
                        warnings.add("rocket destination " + id + ": " + d.dimension().identifier()
                                + " is already one of ours; ignored");
                    } else if (stems != null && stems.getOptional(d.dimension().identifier()).isEmpty()) {
                        warnings.add("rocket destination " + id + ": there is no world "
                                + d.dimension().identifier() + "; rockets cannot fly there");
                    }
                    for (Identifier gas : d.atmosphere().keySet()) {
                        // An id that resolves to the empty fluid is reported just like an unknown
                        // id.
                        if (BuiltInRegistries.FLUID.getOptional(gas).filter(f -> f != Fluids.EMPTY).isEmpty()) {
                            warnings.add("rocket destination " + id + ": atmosphere fluid " + gas + " does not exist; skipped");
                        }
                    }
                }));

        return warnings;
    }

    /** Logs the warnings. */
    static void log(RegistryAccess registries) {
        // Each warning is logged as its own line; an empty list logs nothing.
        check(registries).forEach(w -> BelvaTix.LOGGER.warn("Techy Techy data: {}", w));
    }

    private PackChecks() {}
}
