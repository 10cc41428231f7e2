package com.belvatix.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

/**
 * Folds other mods' fluids onto ours (or vanilla's) where a shared {@code c:}
 * fluid tag says they are the same fluid. A fluid is folded only when its
 * {@code c:} tags lead to exactly one of our fluids; otherwise it stays as it is.
 */
public final class FluidUnifier {

    /** Canonical fluid per fluid. */
    private static final Map<Fluid, Fluid> CACHE = new ConcurrentHashMap<>();

    /** The fluid of ours to fold onto, or the fluid itself where nothing declares one. */
    public static Fluid canonical(Fluid fluid) {
        // Unfolded fluids are cached as themselves too. Answers reflect the tags at the time they
        // were computed and stay until clear().
        Fluid known = CACHE.get(fluid);
        if (known != null) return known;
        // Our own and vanilla fluids are never folded.
        Fluid found = ours(fluid) ? fluid : find(fluid);
        CACHE.put(fluid, found);
        return found;
    }

    /** Whether two fluids are the same, directly or after folding. */
    public static boolean same(Fluid a, Fluid b) {
        // The direct test runs first and skips the cache and tag walk.
        return a.isSame(b) || canonical(a).isSame(canonical(b));
    }

    /** Forgets every cached answer. */
    public static void clear() {
        CACHE.clear();
    }

    /** Pin an answer -- tests only; production reads the tags. */
    public static void rememberForTesting(Fluid foreign, Fluid ours) {
        CACHE.put(foreign, ours);
    }

    private static boolean ours(Fluid fluid) {
        String namespace = BuiltInRegistries.FLUID.getKey(fluid).getNamespace();
        return namespace.equals("belvatix") || namespace.equals("minecraft");
    }

    private static Fluid find(Fluid fluid) {
        // Tags are read from the source fluid, but the answer is cached under the fluid as passed.
        Fluid source = fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
        var tags = source.builtInRegistryHolder().tags()
                .filter(candidateTag -> candidateTag.location().getNamespace().equals("c"))
                .toList();
        // the single fluid of ours in every c: tag, in tag order, without repeats
        List<Fluid> candidates = new ArrayList<>();
        for (TagKey<Fluid> tag : tags) {
            Fluid only = onlyOurs(tag);
            // Repeats are dropped, so c:a and c:b both leading to our X still fold onto X. If c:b
            // led to our Y instead, the fluid would stay as it is.
            if (only != null && !candidates.contains(only)) candidates.add(only);
        }
        return pick(fluid, candidates);
    }

    /** The only candidate, or the fluid itself when there are none or several. */
    static Fluid pick(Fluid fluid, List<Fluid> candidates) {
        return candidates.size() == 1 ? candidates.getFirst() : fluid;
    }

    /**
     * The tag's single fluid of ours, or null -- either no member is ours, or more
     * than one distinct fluid is.
     */
    static Fluid onlyOurs(TagKey<Fluid> tag) {
        Fluid only = null;
        for (Holder<Fluid> member : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) {
            Fluid candidate = member.value() instanceof FlowingFluid flowing
                    ? flowing.getSource() : member.value();
            // Other mods' members of the tag are ignored.
            if (!ours(candidate)) continue;
            if (only == null) only = candidate;
            else if (!only.isSame(candidate)) return null;
        }
        return only;
    }

    private FluidUnifier() {}
}
