package com.belvatix.crop;

import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Which plant a crossed pair bears, and how well. Specific crosses have a
 * fixed child; anything else is a coin flip between the parents.
 *
 * <p>A cross may fail and yield WEED instead of a child; the tougher the
 * parents, the smaller that chance.
 */
public final class Breeding {
    private record Pair(CropKind a, CropKind b) {
        boolean matches(CropKind x, CropKind y) {
            // The match ignores order, so each pair in CHILDREN covers both orders of the parents.
            return (a == x && b == y) || (a == y && b == x);
        }
    }

    /** Pairs with a deliberate child. */
    private static final Map<Pair, CropKind> CHILDREN = Map.of(
            new Pair(CropKind.WHEAT, CropKind.POTATO), CropKind.FERROFERN,
            new Pair(CropKind.CARROT, CropKind.BEETROOT), CropKind.REDLICHEN,
            new Pair(CropKind.FERROFERN, CropKind.CARROT), CropKind.COPPERVINE,
            new Pair(CropKind.COPPERVINE, CropKind.BEETROOT), CropKind.TINSEDGE,
            new Pair(CropKind.TINSEDGE, CropKind.FERROFERN), CropKind.LEADLEAF,
            new Pair(CropKind.LEADLEAF, CropKind.COPPERVINE), CropKind.SILVERSTALK,
            new Pair(CropKind.SILVERSTALK, CropKind.TINSEDGE), CropKind.GOLDBLOOM);

    /** The kind a pair bears: the pair's fixed child, or else one of the parents at random. */
    public static CropKind childKind(CropKind a, CropKind b, RandomSource random) {
        // All keys are distinct unordered pairs, so at most one entry matches and the iteration
        // order of Map.of does not matter.
        for (var entry : CHILDREN.entrySet()) {
            if (entry.getKey().matches(a, b)) {
                return entry.getValue();
            }
        }
        // With no fixed child the result is 50/50 between the parents. Two parents of the same
        // kind always give that kind.
        return random.nextBoolean() ? a : b;
    }

    /** The parents of {@code child}, or none if no cross yields it. */
    public static List<CropKind> parentsOf(CropKind child) {
        // Each child appears once among the values, so the result does not depend on iteration
        // order.
        for (var entry : CHILDREN.entrySet()) {
            if (entry.getValue() == child) {
                return List.of(entry.getKey().a(), entry.getKey().b());
            }
        }
        return List.of();
    }

    /** 0..30: the chance in percent that a cross yields weed, lowered by the parents' average resistance. */
    public static int failPercent(Seed a, Seed b) {
        // Integer division rounds the average down. Resistances 10 and 21 give 30 - 15 = 15
        // percent. An average of 30 or more gives 0.
        return Math.max(0, 30 - (a.resistance() + b.resistance()) / 2);
    }

    /** The seed a pair drops &mdash; or weed, if the cross fails. */
    public static Seed child(Seed a, Seed b, RandomSource random) {
        // nextInt(100) yields 0..99, so the fail chance is exactly failPercent percent.
        if (random.nextInt(100) < failPercent(a, b)) {
            return Seed.wild(CropKind.WEED); // the parents' stats are not passed on to weeds
        }
        // A child always starts unanalyzed, whatever the parents' flags.
        return new Seed(
                childKind(a.kind(), b.kind(), random),
                Seed.inherit(a.growth(), b.growth(), random),
                Seed.inherit(a.gain(), b.gain(), random),
                Seed.inherit(a.resistance(), b.resistance(), random),
                false);
    }

    private Breeding() {
    }
}
