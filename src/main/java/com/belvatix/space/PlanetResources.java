package com.belvatix.space;

import com.belvatix.fluid.FluidKind;
import com.belvatix.material.TechMaterial;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * What a destination offers: the gases in its atmosphere, and the ore host its rocks hold.
 */
public final class PlanetResources {
    /** A gas to pump: a fluid id and an amount. */
    public record Gas(String fluid, int amount) {}

    /**
     * Fluid ids are the kind's id under the "belvatix" namespace, so every gas names a fluid of
     * this mod.
     */
    private static Gas gas(FluidKind kind, int amount) {
        return new Gas("belvatix:" + kind.id, amount);
    }

    /** The built-in destinations' atmospheres, by destination id. */
    public static final Map<String, List<Gas>> ATMOSPHERES = Map.ofEntries(
            Map.entry("moon", List.of(gas(FluidKind.HELIUM_3, 50))),
            Map.entry("mars", List.of(gas(FluidKind.CARBON_DIOXIDE, 100), gas(FluidKind.NITROGEN, 20))),
            Map.entry("asteroids", List.of(gas(FluidKind.HYDROGEN, 60), gas(FluidKind.DISTILLED_WATER, 40))),
            Map.entry("venus", List.of(gas(FluidKind.CARBON_DIOXIDE, 200), gas(FluidKind.SULFURIC_ACID, 30))),
            Map.entry("mercury", List.of(gas(FluidKind.HELIUM, 60))),
            Map.entry("io", List.of(gas(FluidKind.HYDROGEN_SULFIDE, 80))),
            Map.entry("europa", List.of(gas(FluidKind.DISTILLED_WATER, 150), gas(FluidKind.OXYGEN, 30))),
            Map.entry("titan", List.of(gas(FluidKind.METHANE, 150), gas(FluidKind.NITROGEN, 100))),
            Map.entry("pluto", List.of(gas(FluidKind.NITROGEN, 120), gas(FluidKind.METHANE, 40))),
            Map.entry("ceres", List.of(gas(FluidKind.DISTILLED_WATER, 80), gas(FluidKind.AMMONIA, 30))),
            Map.entry("ganymede", List.of(gas(FluidKind.DISTILLED_WATER, 100), gas(FluidKind.OXYGEN, 40))),
            Map.entry("callisto", List.of(gas(FluidKind.CARBON_DIOXIDE, 60), gas(FluidKind.OXYGEN, 20))),
            Map.entry("enceladus", List.of(gas(FluidKind.DISTILLED_WATER, 200), gas(FluidKind.AMMONIA, 40))),
            Map.entry("triton", List.of(gas(FluidKind.NITROGEN, 150), gas(FluidKind.METHANE, 30))),
            Map.entry("eris", List.of(gas(FluidKind.NITROGEN, 80), gas(FluidKind.METHANE, 60))));

    /** Atmospheres added from outside the built-in table; the built-in ones take precedence. */
    private static volatile Map<String, List<Gas>> extra = Map.of();

    /**
     * Replaces all added atmospheres at once rather than merging. The copy means later changes to
     * the caller's map have no effect here, and Map.copyOf throws on null keys or values.
     */
    public static void setExtra(Map<String, List<Gas>> atmospheres) {
        extra = Map.copyOf(atmospheres);
    }

    /**
     * A built-in entry hides an added one with the same id. An unknown destination gives an empty
     * list, never null, and a null destination throws.
     */
    public static List<Gas> atmosphere(String destination) {
        List<Gas> ours = ATMOSPHERES.get(destination);
        return ours != null ? ours : extra.getOrDefault(destination, List.of());
    }

    /**
     * The ore host a destination names, if it names one other than the Overworld,
     * the Nether or the End.
     */
    public static Optional<TechMaterial.OreHost> oreHost(String destination) {
        try {
            // Matches the enum constant's name, upper-cased with Locale.ROOT so the default locale
            // cannot change the letters. A null destination throws here and is not caught.
            TechMaterial.OreHost host = TechMaterial.OreHost.valueOf(destination.toUpperCase(Locale.ROOT));
            return host == TechMaterial.OreHost.OVERWORLD || host == TechMaterial.OreHost.NETHER
                    || host == TechMaterial.OreHost.END ? Optional.empty() : Optional.of(host);
        } catch (IllegalArgumentException notOurs) {
            // valueOf throws when no constant has that name, so such a destination simply has no
            // ore host.
            return Optional.empty();
        }
    }

    private PlanetResources() {}
}
