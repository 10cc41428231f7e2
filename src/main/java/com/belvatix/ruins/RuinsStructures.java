/*
 * Registers six structure types, each with a piece type, into the deferred registers owned by
 * Ruins. The registrations are static field initializers, so they run when load() forces this
 * class to initialize. Each piece type's loader reads its own holder to hand the type to the piece
 * constructor, which only works once registration has finished. The static helpers map structure
 * names to lists and dimensions by walking the PlanetTheme, RuinTheme, RuinSite and RuinKind
 * constants.
 */
package com.belvatix.ruins;

import com.belvatix.space.SpaceDestinations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Every structure type this mod places, each with its piece type.
 */
public final class RuinsStructures {
    /**
     * The outer supplier builds a StructureType whose codec() method returns the structure's
     * codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<FerrantOutpost>> OUTPOST =
            Ruins.STRUCTURE_TYPES.register("ferrant_outpost", () -> () -> FerrantOutpost.CODEC);
    /**
     * Rebuilds a saved piece from its tag. OUTPOST_PIECE.get() is read only when a piece is
     * loaded, after registration.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> OUTPOST_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_outpost", () -> (context, tag) -> new FerrantOutpost.Piece(RuinsStructures.OUTPOST_PIECE.get(), tag));

    public static final DeferredHolder<StructureType<?>, StructureType<FerrantDeepworks>> DEEPWORKS =
            Ruins.STRUCTURE_TYPES.register("ferrant_deepworks", () -> () -> FerrantDeepworks.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> DEEPWORKS_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_deepworks", () -> (context, tag) -> new FerrantDeepworks.Piece(RuinsStructures.DEEPWORKS_PIECE.get(), tag));

    public static final DeferredHolder<StructureType<?>, StructureType<FerrantRuin>> RUIN =
            Ruins.STRUCTURE_TYPES.register("ferrant_ruin", () -> () -> FerrantRuin.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> RUIN_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_ruin", () -> (context, tag) -> new FerrantRuin.Piece(RuinsStructures.RUIN_PIECE.get(), tag));

    public static final DeferredHolder<StructureType<?>, StructureType<FerrantComplex>> COMPLEX =
            Ruins.STRUCTURE_TYPES.register("ferrant_complex", () -> () -> FerrantComplex.CODEC);
    /**
     * The piece type is registered as "ferrant_complex_room" while the structure type is
     * "ferrant_complex", so saved complex pieces carry the room id.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> COMPLEX_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_complex_room", () -> (context, tag) -> new FerrantComplex.Piece(RuinsStructures.COMPLEX_PIECE.get(), tag));

    public static final DeferredHolder<StructureType<?>, StructureType<PlanetRuin>> PLANET_RUIN =
            Ruins.STRUCTURE_TYPES.register("ferrant_planet_ruin", () -> () -> PlanetRuin.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> PLANET_RUIN_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_planet_ruin", () -> (context, tag) -> new PlanetRuin.Piece(RuinsStructures.PLANET_RUIN_PIECE.get(), tag));

    public static final DeferredHolder<StructureType<?>, StructureType<FerrantWorks>> WORKS =
            Ruins.STRUCTURE_TYPES.register("ferrant_works", () -> () -> FerrantWorks.CODEC);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> WORKS_PIECE =
            Ruins.PIECE_TYPES.register("ferrant_works", () -> (context, tag) -> new FerrantWorks.Piece(RuinsStructures.WORKS_PIECE.get(), tag));

    /** The planet ruin structure names, in {@link PlanetTheme} order. */
    public static List<String> planets() {
        // Follows the constants' declaration order.
        return Arrays.stream(PlanetTheme.values()).map(theme -> theme.structure).toList();
    }

    /** Every structure name except the planet ruins. */
    public static List<String> all() {
        // Order is outpost, then deepworks, then the RuinTheme, RuinSite and RuinKind names, each
        // in declaration order. Repeated names are kept. The list is a mutable ArrayList.
        List<String> ids = new ArrayList<>(List.of("ferrant_outpost", "ferrant_deepworks"));
        for (RuinTheme theme : RuinTheme.values()) {
            ids.add(theme.structure);
        }
        for (RuinSite site : RuinSite.values()) {
            ids.add(site.structure);
        }
        for (RuinKind kind : RuinKind.values()) {
            ids.add(kind.structure);
        }
        return ids;
    }

    /** The dimension a structure generates in; the overworld when the name is not found. */
    public static ResourceKey<Level> dimension(String structure) {
        // RuinKind is searched first, then PlanetTheme, then RuinSite, and the first match
        // decides. A kind with a world resolves through SpaceDestinations; orElseThrow throws when
        // that id is unknown.
        for (RuinKind kind : RuinKind.values()) {
            if (kind.structure.equals(structure)) {
                if (kind.world != null) return SpaceDestinations.byId(kind.world.world)
                        .orElseThrow().dimension();
                // Without a world, a NETHER area maps to the Nether, an END area to the End, and
                // any other area to the overworld.
                return kind.area() == RuinArea.NETHER ? Level.NETHER
                        : kind.area() == RuinArea.END ? Level.END
                        : Level.OVERWORLD;
            }
        }
        for (PlanetTheme theme : PlanetTheme.values()) {
            if (theme.structure.equals(structure)) {
                return SpaceDestinations.byId(theme.world).orElseThrow().dimension();
            }
        }
        for (RuinSite site : RuinSite.values()) {
            if (site.structure.equals(structure)) {
                // Any site area other than NETHER yields the End.
                return site.area == RuinArea.NETHER ? Level.NETHER : Level.END;
            }
        }
        // Names that none of the three loops match fall back to the overworld.
        return Level.OVERWORLD;
    }

    /**
     * Called from Ruins.register before the registers attach. Later calls add nothing, since a
     * class initializes only once.
     */
    static void load() { // forces the class initializer, and with it the registrations above
    }

    private RuinsStructures() {}
}
