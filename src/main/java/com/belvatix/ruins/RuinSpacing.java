package com.belvatix.ruins;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.jspecify.annotations.Nullable;

/**
 * Keeps Ferrant structures apart from each other and from villages.
 * <p>
 * A structure yields when a higher-ranked Ferrant set, or a village set, has a potential position
 * within {@link #RANGE} chunks whose biome suits one of that set's structures. Ferrant sets are
 * ranked by spacing, biggest first.
 */
public final class RuinSpacing {
    /** Clearance, in chunks. */
    public static final int RANGE = 4;

    /**
     * The vanilla set always leads the village list and is left out of the tag scan, so it is
     * never listed twice.
     */
    private static final ResourceKey<StructureSet> VILLAGES =
            ResourceKey.create(Registries.STRUCTURE_SET, Identifier.withDefaultNamespace("villages"));

    /**
     * One structure set as seen by the clearance check: its id, its placement and the structures
     * whose biomes count.
     */
    private record Rival(Identifier id, RandomSpreadStructurePlacement placement, List<Holder<Structure>> structures) {}

    /** Cached lists for one registry access, held weakly. */
    private record Spacing(WeakReference<RegistryAccess> access, List<Rival> ours, List<Rival> villages) {}

    /**
     * Holds a single entry and is rebuilt whenever a different registry access arrives. Two
     * threads may both build at once; either result comes from the same registries.
     */
    private static volatile @Nullable Spacing CACHE;

    private RuinSpacing() {}

    /** True if a higher-ranked Ferrant set or a village set could stand within range of this
     *  context's chunk. Only sets ranked before {@code own} outrank it. */
    public static boolean yields(Structure.GenerationContext context, Structure own) {
        Spacing spacing = spacing(context.registryAccess());
        List<Rival> ours = spacing.ours;
        // Stays -1 when own is in no Ferrant set, so no Ferrant set outranks it and only villages
        // are checked. If own sits in several sets, the last one found sets the rank.
        int me = -1;
        for (int i = 0; i < ours.size(); i++) {
            for (Holder<Structure> structure : ours.get(i).structures) {
                if (structure.value() == own) {
                    me = i;
                }
            }
        }
        // Only sets ranked before own can make it yield; equal or lower ranks never do.
        for (int i = 0; i < me; i++) {
            if (standsNear(context, ours.get(i))) {
                return true;
            }
        }
        // Villages are checked whatever the rank, even for the top Ferrant set.
        for (Rival rival : spacing.villages) {
            if (standsNear(context, rival)) {
                return true;
            }
        }
        return false;
    }

    private static boolean standsNear(Structure.GenerationContext context, Rival rival) {
        return standsNear(context.chunkPos(), context.seed(), rival.placement,
                pick -> suits(context, rival, pick));
    }

    /**
     * Samples the placement's potential chunks on a 3x3 grid around {@code here} and reports
     * whether any pick within {@link #RANGE} chunks passes {@code suits}.
     */
    public static boolean standsNear(ChunkPos here, long seed, RandomSpreadStructurePlacement placement,
            Predicate<ChunkPos> suits) {
        // Neighbouring samples often pick the same chunk; skip a repeat of the last pick.
        @Nullable ChunkPos last = null;
        // With RANGE 4 the offsets are -4, 0 and 4 on each axis, nine samples in all.
        for (int x = -RANGE; x <= RANGE; x += RANGE) {
            for (int z = -RANGE; z <= RANGE; z += RANGE) {
                ChunkPos pick = placement.getPotentialStructureChunk(seed, here.x() + x, here.z() + z);
                // Only the immediately previous pick is remembered, so an earlier repeat is tested
                // again. That costs time but never changes the answer.
                if (pick.equals(last)) {
                    continue;
                }
                last = pick;
                // Range is a square, not a circle. From chunk (10, 10), a pick at (14, 6) is in
                // range, but one at (15, 10) is not.
                if (Math.abs(pick.x() - here.x()) <= RANGE && Math.abs(pick.z() - here.z()) <= RANGE
                        && suits.test(pick)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The Ferrant sets in rank order, biggest spacing first. */
    public static List<Identifier> ranking(RegistryAccess access) {
        List<Identifier> out = new ArrayList<>();
        for (Rival rival : spacing(access).ours) {
            out.add(rival.id);
        }
        return out;
    }

    /** The village sets checked for clearance, the vanilla set first. */
    public static List<Identifier> villageSets(RegistryAccess access) {
        List<Identifier> out = new ArrayList<>();
        for (Rival rival : spacing(access).villages) {
            out.add(rival.id);
        }
        return out;
    }

    private static Spacing spacing(RegistryAccess access) {
        @Nullable Spacing cached = CACHE;
        // The access is compared by identity. Once it has been collected, get() returns null and
        // the lists are rebuilt.
        if (cached != null && cached.access.get() == access) {
            return cached;
        }
        Spacing built = new Spacing(new WeakReference<>(access), rivals(access), villages(access));
        CACHE = built;
        return built;
    }

    /** Whether any of the rival's structures allows the biome at the chunk's middle, at sea level. */
    private static boolean suits(Structure.GenerationContext context, Rival rival, ChunkPos chunk) {
        // The biome is sampled at a single height, sea level, and converted to 4-block quart
        // cells. For chunk x 3, the middle block 56 becomes quart 14.
        int seaLevel = context.chunkGenerator().getSeaLevel();
        Holder<Biome> biome = context.biomeResolver().getNoiseBiome(
                QuartPos.fromBlock(chunk.getMiddleBlockX()),
                QuartPos.fromBlock(seaLevel),
                QuartPos.fromBlock(chunk.getMiddleBlockZ()));
        for (Holder<Structure> structure : rival.structures) {
            if (structure.value().biomes().contains(biome)) {
                return true;
            }
        }
        return false;
    }

    private static List<Rival> rivals(RegistryAccess access) {
        Registry<StructureSet> sets = access.lookupOrThrow(Registries.STRUCTURE_SET);
        List<Rival> out = new ArrayList<>();
        for (var entry : sets.entrySet()) {
            Identifier id = entry.getKey().identifier();
            // Only sets in the mod's namespace whose path starts with ferrant_ take part in the
            // ranking.
            if (!id.getNamespace().equals("belvatix") || !id.getPath().startsWith("ferrant_")) {
                continue;
            }
            // A set that is skipped here has no rank, so its own structures only ever yield to
            // villages.
            if (!(entry.getValue().placement() instanceof RandomSpreadStructurePlacement spread)) {
                continue;   // only random-spread placements can be sampled
            }
            List<Holder<Structure>> structures = new ArrayList<>();
            for (StructureSet.StructureSelectionEntry selection : entry.getValue().structures()) {
                structures.add(selection.structure());
            }
            out.add(new Rival(id, spread, structures));
        }
        // Bigger spacing ranks first; the name keeps the order deterministic when they tie.
        out.sort(Comparator.comparingInt((Rival r) -> -r.placement.spacing())
                .thenComparing(r -> r.id.toString()));
        return List.copyOf(out);
    }

    /** The vanilla villages set, then every other random-spread set holding structures tagged as
     *  villages, by name. */
    private static List<Rival> villages(RegistryAccess access) {
        Registry<StructureSet> sets = access.lookupOrThrow(Registries.STRUCTURE_SET);
        List<Rival> out = new ArrayList<>();
        Optional<Holder.Reference<StructureSet>> standard = sets.get(VILLAGES);
        // If the vanilla set is missing or not random-spread, the list holds only the tagged sets.
        if (standard.isPresent() && standard.get().value().placement()
                instanceof RandomSpreadStructurePlacement spread) {
            List<Holder<Structure>> structures = new ArrayList<>();
            for (StructureSet.StructureSelectionEntry entry : standard.get().value().structures()) {
                structures.add(entry.structure());
            }
            out.add(new Rival(VILLAGES.identifier(), spread, List.copyOf(structures)));
        }
        List<Rival> satellites = new ArrayList<>();
        for (var entry : sets.entrySet()) {
            var key = entry.getKey();
            // The vanilla set is already at the head of the list, and other placements cannot be
            // sampled.
            if (key.equals(VILLAGES) || !(entry.getValue().placement() instanceof RandomSpreadStructurePlacement spread)) {
                continue;
            }
            List<Holder<Structure>> structures = new ArrayList<>();
            for (StructureSet.StructureSelectionEntry selection : entry.getValue().structures()) {
                // Only village-tagged members count, so in a mixed set the biome check looks at
                // its villages alone.
                if (selection.structure().is(StructureTags.VILLAGE)) {
                    structures.add(selection.structure());
                }
            }
            // Sets with no village-tagged structure are dropped.
            if (!structures.isEmpty()) {
                satellites.add(new Rival(key.identifier(), spread, List.copyOf(structures)));
            }
        }
        // Sorting by name keeps the order the same whatever order the registry iterates in.
        satellites.sort(Comparator.comparing(r -> r.id.toString()));
        out.addAll(satellites);
        return List.copyOf(out);
    }

}
