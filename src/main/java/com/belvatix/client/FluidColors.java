package com.belvatix.client;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** Gauge colours and display names for fluids. */
public final class FluidColors {

    public static final int WATER = 0xFF3F76E4;
    private static final int LAVA = 0xFFE0661A;
    private static final int OTHER = 0xFF9A9A9A;

    /** The colour a fluid's gauge is painted: fixed for water and lava, the mod's own colour otherwise. */
    public static int of(final Fluid fluid) {
        // isSame also matches the fluid's flowing form.
        if (fluid.isSame(Fluids.WATER)) {
            return WATER;
        }
        if (fluid.isSame(Fluids.LAVA)) {
            return LAVA;
        }
        // Unknown fluids are cached too, as grey.
        return COLORS.computeIfAbsent(fluid, FluidColors::lookup);
    }

    /** Cached: the gauge asks every frame. */
    private static final Map<Fluid, Integer> COLORS = new IdentityHashMap<>();

    private static int lookup(final Fluid fluid) {
        for (final FluidKind kind : FluidKind.values()) {
            if (fluid == ModFluids.get(kind)) {
                // Mod colours are held as 0xRRGGBB; full alpha is added here.
                return 0xFF000000 | kind.color;
            }
        }
        // Any other fluid: flat grey.
        return OTHER;
    }

    /** The fluid's display name, or "empty" for no fluid. */
    public static Component name(final Fluid fluid) {
        // Compared by identity with the empty fluid.
        return fluid == Fluids.EMPTY
                ? Component.translatable("gui.belvatix.empty")
                : fluid.getFluidType().getDescription();
    }

    private FluidColors() {}
}
