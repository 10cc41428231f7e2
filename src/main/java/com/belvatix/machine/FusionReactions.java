package com.belvatix.machine;

import com.belvatix.fluid.FluidKind;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/** The fusion reactor's possible reactions per mark. */
public final class FusionReactions {
    public static final int DUST_PLASMA = 8;

    /**
     * One reaction: fuels in, one plasma out. {@code fuelB} null means the second input is a dust matched
     * by {@code dustTag}; {@code minMark} is the lowest mark that can run it.
     */
    public record Reaction(FluidKind fuelA, @Nullable FluidKind fuelB, @Nullable String dustTag,
                           FluidKind plasma, FusionMark minMark) {}

    /** The reactions a mark can run: its own fuels' reaction first, then every extra it is high enough for. */
    public static List<Reaction> of(FusionMark mark) {
        // A new mutable list per call.
        var all = new ArrayList<Reaction>();
        // The mark's own fuels make helium plasma.
        all.add(new Reaction(mark.fuelA, mark.fuelB, null, FluidKind.HELIUM_PLASMA, mark));
        for (Reaction r : EXTRA) {
            // Relies on declaration order MK1..MK4: MK1 gets no extras, MK2 the first two, MK3 and
            // MK4 all five.
            if (mark.ordinal() >= r.minMark().ordinal()) all.add(r);
        }
        return all;
    }

    /** The reactions beyond each mark's own fuels, with the mark they unlock at. */
    public static final List<Reaction> EXTRA = List.of(
            new Reaction(FluidKind.DEUTERIUM, FluidKind.NITROGEN, null, FluidKind.NITROGEN_PLASMA, FusionMark.MK2),
            new Reaction(FluidKind.DEUTERIUM, FluidKind.OXYGEN, null, FluidKind.OXYGEN_PLASMA, FusionMark.MK2),
            new Reaction(FluidKind.HELIUM_3, FluidKind.ARGON, null, FluidKind.ARGON_PLASMA, FusionMark.MK3),
            new Reaction(FluidKind.HELIUM_3, null, "c:dusts/iron", FluidKind.IRON_PLASMA, FusionMark.MK3),
            new Reaction(FluidKind.HELIUM_3, null, "c:dusts/nickel", FluidKind.NICKEL_PLASMA, FusionMark.MK3));

    private FusionReactions() {}
}
