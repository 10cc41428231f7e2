package com.belvatix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Scatters small ores through a chunk: for every material with an ore in this
 * dimension and a small-ore Y range, a fixed number of random positions in
 * that range are tried, and each one on a suitable stone becomes the
 * material's small ore for that stone.
 */
public record SmallOresFeature(TechMaterial.OreHost dimension, int triesPerOre) implements Feature {

    /**
     * tries_per_ore must lie in 1..16; other values fail to decode.
     */
    public static final MapCodec<SmallOresFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            VeinGridFeature.HOST_CODEC.fieldOf("dimension").forGetter(SmallOresFeature::dimension),
            Codec.intRange(1, 16).fieldOf("tries_per_ore").forGetter(SmallOresFeature::triesPerOre))
            .apply(i, SmallOresFeature::new));

    @Override
    public MapCodec<? extends Feature> codec() { return CODEC; }

    private record SmallOre(TechMaterial material, int minY, int maxY) {}

    /** Keyed by host, built once: the eligible materials and their Y ranges. */
    private static final Map<TechMaterial.OreHost, List<SmallOre>> TABLES = new ConcurrentHashMap<>();

    /**
     * Built once per host from Materials.ALL; later changes to that list are not seen.
     */
    private static List<SmallOre> table(TechMaterial.OreHost host) {
        return TABLES.computeIfAbsent(host, h -> {
            List<SmallOre> ores = new ArrayList<>();
            for (TechMaterial material : Materials.ALL) {
                // Materials without an ore or not hosted in this dimension are skipped, as are
                // those with no small-ore range.
                if (!material.hasOre() || !material.hosts().contains(h)) continue;
                int[] range = OreVein.smallOreRange(material.id(), h);
                if (range != null) ores.add(new SmallOre(material, range[0], range[1]));
            }
            return List.copyOf(ores);
        });
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator,
                         RandomSource random, BlockPos origin) {
        ChunkPos chunk = ChunkPos.containing(origin);
        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (SmallOre ore : table(dimension)) {
            TechMaterial material = ore.material();
            // The ore's Y range fitted to the level; null when nothing of it is in the world.
            int[] band = VeinGridFeature.band(ore.minY(), ore.maxY(), level, 0);
            if (band == null) continue;
            int minY = band[0], maxY = band[1];
            for (int i = 0; i < triesPerOre; i++) {
                // X and Z stay inside the origin's chunk; both Y ends are inclusive, so a band of
                // -64 to 16 gives 81 heights.
                pos.set(chunk.getMinBlockX() + random.nextInt(16),
                        minY + random.nextInt(maxY - minY + 1),
                        chunk.getMinBlockZ() + random.nextInt(16));
                // A try landing on air or on a block no stone claims is lost, so triesPerOre is an
                // upper bound per chunk.
                OreStone rock = OreRocks.rockAt(level.getBlockState(pos), dimension);
                if (rock == null) continue;
                // The material may have no small ore for this stone.
                BlockState ore0 = OreRocks.ore(material, rock, true);
                if (ore0 == null) continue;
                // No neighbour updates are sent for blocks placed during generation.
                level.setBlock(pos, ore0, Block.UPDATE_CLIENTS);
                placed = true;
            }
        }
        return placed;
    }

}
