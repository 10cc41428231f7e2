package com.belvatix.worldgen;

import com.belvatix.material.OreStone;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModBlocks;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared lookups for ore placement: which ore stone a block counts as, and the
 * ore state a material takes in a given stone. The vein placer, the small-ore
 * scatter and retrogen all ask here, so they cannot drift apart.
 */
public final class OreRocks {
    private OreRocks() {}

    /**
     * Built lazily; threads racing on first use may each build a map with the same entries, and
     * the last write is kept.
     */
    private static volatile Map<Block, OreStone> exactRocks;

    /**
     * The ore stone a block counts as in the given host dimension, or null if
     * ore may not replace it. Blocks named exactly by a stone's
     * {@code replaces} match that stone (only in its own host); anything else
     * falls back to the vanilla ore-replaceable tags.
     */
    public static OreStone rockAt(BlockState state, TechMaterial.OreHost host) {
        if (state.isAir()) return null;
        OreStone exact = exactRocks().get(state.getBlock());
        // A block named exactly by a stone never falls through to the tags: in another host it
        // replaces nothing.
        if (exact != null) return exact.host == host ? exact : null;
        return switch (host) {
            // Deepslate is tested first, so a block in both tags counts as DEEPSLATE.
            case OVERWORLD -> state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)
                    ? OreStone.DEEPSLATE
                    : state.is(BlockTags.STONE_ORE_REPLACEABLES) ? OreStone.STONE : null;
            case NETHER -> state.is(BlockTags.BASE_STONE_NETHER) ? OreStone.NETHERRACK : null;
            // Other hosts match only blocks named exactly by a stone.
            default -> null;
        };
    }

    /** The stones whose {@code replaces} names a single block rather than a tag, keyed by that block; built once. */
    private static Map<Block, OreStone> exactRocks() {
        Map<Block, OreStone> rocks = exactRocks;
        if (rocks != null) return rocks;
        Map<Block, OreStone> built = new HashMap<>();
        for (OreStone stone : OreStone.values()) {
            // Entries starting with "#" name tags and are skipped here.
            if (!stone.replaces.startsWith("#"))
                built.put(BuiltInRegistries.BLOCK.getValue(Identifier.parse(stone.replaces)), stone);
        }
        return exactRocks = Map.copyOf(built);
    }

    /**
     * One cache per table, filled per material on first request and read from worldgen threads.
     */
    private static final Map<TechMaterial, Map<OreStone, BlockState>> ORES = new ConcurrentHashMap<>();
    private static final Map<TechMaterial, Map<OreStone, BlockState>> SMALL_ORES = new ConcurrentHashMap<>();

    /**
     * The ore state for a material in a stone, from the vein ore or the small
     * ore table. Null where the material has no ore on that stone.
     */
    public static BlockState ore(TechMaterial material, OreStone stone, boolean small) {
        return (small ? SMALL_ORES : ORES)
                .computeIfAbsent(material, m -> {
                    Map<OreStone, BlockState> states = new EnumMap<>(OreStone.class);
                    for (OreStone rock : m.oreStones()) {
                        // Small ores come from the mod's block registry; vein ores are looked up by id.
                        Block block = small
                                ? ModBlocks.SMALL_ORES.get(rock).get(m).get()
                                : BuiltInRegistries.BLOCK.getValue(Identifier.parse(m.oreBlockId(rock)));
                        // Stones outside the material's oreStones() stay absent, so ore() returns
                        // null for them.
                        states.put(rock, block.defaultBlockState());
                    }
                    return Collections.unmodifiableMap(states);
                })
                .get(stone);
    }
}
