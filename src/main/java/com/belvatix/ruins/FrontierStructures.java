/*
 * Registers the ruin's structure type and piece type in two NeoForge deferred registers under the
 * "belvatix" namespace, and lists every frontier structure id. The holders resolve only after
 * register has attached both registers to the mod event bus.
 */
package com.belvatix.ruins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FrontierStructures {

    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "belvatix");
    private static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "belvatix");

    public static final DeferredHolder<StructureType<?>, StructureType<FrontierRuin>> RUIN =
            STRUCTURE_TYPES.register("ferrant_frontier_ruin", () -> () -> FrontierRuin.CODEC);
    /**
     * The loader passes this same holder's value back into the Piece constructor, so a piece read
     * from a saved tag gets this registered type; the holder is read only when a piece is loaded.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE =
            PIECE_TYPES.register("ferrant_frontier_ruin",
                    () -> (ctx, tag) -> new FrontierRuin.Piece(FrontierStructures.PIECE.get(), tag));

    /** Every frontier structure id, one per world and site. */
    public static List<String> all() {
        List<String> ids = new ArrayList<>();
        for (FrontierWorld w : FrontierWorld.values()) {
            // sites() leaves out COMPLEX where complex is false, so CERES gives four ids and each
            // other world five, 29 in all.
            for (FrontierSite s : w.sites()) {
                ids.add(w.structure(s));
            }
        }
        return ids;
    }

    public static void register(IEventBus modEventBus) {
        STRUCTURE_TYPES.register(modEventBus);
        PIECE_TYPES.register(modEventBus);
    }

    private FrontierStructures() {
    }
}
