package com.belvatix.compat;

import com.belvatix.api.OreVeinDefinition;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyRegistries;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.worldgen.OreRocks;
import com.belvatix.worldgen.VeinGridFeature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Places veins from the data-driven {@link OreVeinDefinition} registry: at most
 * one per vein chunk and host, chosen by a weighted roll.
 *
 * <p>Ore entries are resolved against the block registry of the running game, so
 * other mods' ores and block tags can fill a vein; an entry that names no block
 * is skipped.
 */
public final class DataVeins {

    /** Weight of the "no vein" outcome in the per-chunk roll. */
    static final int EMPTY_WEIGHT = 100;

    /** 1-in-N blocks that take {@link OreVeinDefinition#sporadic()} rather than their layer's ore. */
    private static final int SPORADIC_ONE_IN = 8;

    /**
     * Stamp the vein that might spawn at this vein chunk for this host, possibly
     * nothing. Deterministic: the roll and the geometry come from the world seed
     * and the chunk, so world-gen order cannot reshape it.
     */
    public static boolean place(WorldGenLevel level, TechMaterial.OreHost host, ChunkPos chunk) {
        // Only vein-grid chunks can hold a vein; every other chunk returns before any registry
        // lookup or random draw.
        if (!VeinGridFeature.isVeinChunk(chunk)) return false;

        // A world without the ORE_VEIN registry, or with an empty one, places nothing.
        Registry<OreVeinDefinition> registry = level.registryAccess().lookup(TechyRegistries.ORE_VEIN).orElse(null);
        if (registry == null || registry.size() == 0) return false;

        // Only definitions for the dimension being generated take part in either roll.
        ResourceKey<Level> dimension = level.getLevel().dimension();
        // registry iteration order is load order, which world-seed-keyed generation
        // must not depend on -- sort to a canonical order first
        var here = new ArrayList<Map.Entry<Identifier, OreVeinDefinition>>();
        for (var entry : registry.entrySet()) {
            if (entry.getValue().dimension().equals(dimension)) {
                here.add(Map.entry(entry.getKey().identifier(), entry.getValue()));
            }
        }
        if (here.isEmpty()) return false;
        here.sort(Map.Entry.comparingByKey(Comparator.comparing(Identifier::toString)));

        // The cast binds before the shift, so the host ordinal lands at bit 40 and up. For
        // example, ordinal 1 adds 1 << 40 = 1099511627776. The same chunk then rolls differently
        // for each host.
        long seed = level.getSeed() ^ chunk.x() * 7146057691288625177L ^ chunk.z() * 2232777461L
                ^ (long) host.ordinal() << 40 ^ 0xDA7A_5EEDL;
        // Every later draw comes from this one source in a fixed order. Adding, removing or
        // reordering a draw reshapes every vein already generated for a seed.
        RandomSource random = RandomSource.create(seed);

        int total = here.stream().mapToInt(e -> e.getValue().weight()).sum();
        // The roll is in [0, total + 100), so a vein forms with chance total / (total + 100). For
        // example, weights summing to 300 give 300/400 = 75%. With total 0 the roll never
        // succeeds.
        if (random.nextInt(total + EMPTY_WEIGHT) >= total) return false;

        // somewhere in the middle of the chunk
        int x = chunk.getMinBlockX() + 4 + random.nextInt(8);
        // x and z each land 4..11 blocks into the chunk.
        int z = chunk.getMinBlockZ() + 4 + random.nextInt(8);

        // one roll, weighted, among the veins whose biome -- and whose band that
        // biome lifts to -- fits this column
        var chosen = pick(level, random, here, x, z);
        // Passing the chance roll is not enough: when no vein's biome fits this column, nothing
        // forms.
        if (chosen == null) return false;
        var id = chosen.getKey();
        var definition = chosen.getValue();

        int[] span = VeinGridFeature.band(definition.minY(), definition.maxY(), level, 3);
        // A null band means the definition's Y range gives no usable span in this level.
        if (span == null) return false;
        // The slice is uniform over span[0]..span[1], both ends included.
        int slice = span[0] + random.nextInt(span[1] - span[0] + 1);
        int ceiling = VeinGridFeature.surface(level, x, z);
        // the occurrence's own band lifts against the column's ceiling
        int y = VeinGridFeature.centreY(span[0], slice, ceiling, seed,
                VeinGridFeature.lifted(definition.minY(), definition.maxY(), span));
        // Integer.MIN_VALUE means no centre height was found for this column.
        if (y == Integer.MIN_VALUE) return false;

        var origin = new BlockPos(x, y, z);
        // The base radius is 10..14 before balance scaling.
        int radius = TechyBalance.veinRadius(10 + random.nextInt(5));
        // listeners may change the radius; a negative one cancels the vein
        radius = TechyEvents.veinRadius(level, id, origin, radius);
        if (radius < 0) return false;
        // The radius is capped at 20 whatever balance or listeners return.
        radius = Math.min(radius, 20);

        // With thickness 3 the vein spans 7 layers, dy -3..3, and about 45% of the blocks inside
        // the edge are tried.
        return placeVein(level, random, definition, host, origin, radius, 3, 0.45f);
    }

    /** A weighted pick among the veins that fit this column, or null when none does. */
    private static Map.@Nullable Entry<Identifier, OreVeinDefinition> pick(
            WorldGenLevel level, RandomSource random,
            List<Map.Entry<Identifier, OreVeinDefinition>> veins, int x, int z) {
        // The fitting veins keep the sorted order, so the cumulative roll below picks the same
        // entry for the same seed.
        List<Map.Entry<Identifier, OreVeinDefinition>> fits = new ArrayList<>();
        int total = 0;
        for (var entry : veins) {
            var definition = entry.getValue();
            // the biome gate runs where the vein actually forms
            if (definition.biomes().isPresent()) {
                int[] span = VeinGridFeature.band(definition.minY(), definition.maxY(), level, 3);
                if (span == null) continue;
                // When the band is lifted, the biome is sampled mid-band. Otherwise it is sampled
                // at the midpoint of the definition's Y range, clamped to the world height.
                var feet = new BlockPos(x, VeinGridFeature.lifted(
                        definition.minY(), definition.maxY(), span)
                        ? (span[0] + span[1]) / 2
                        : Math.clamp((definition.minY() + definition.maxY()) / 2,
                                level.getMinY(), level.getMaxY()), z);
                if (!level.getBiome(feet).is(definition.biomes().get())) continue;
            }
            fits.add(entry);
            total += definition.weight();
        }
        // Null means no vein fits this column, or every fitting weight is 0.
        if (total == 0) return null;
        int roll = random.nextInt(total);
        for (var entry : fits) {
            // The roll is subtracted cumulatively. For weights 5 and 3 with roll 6: 6 - 5 = 1,
            // then 1 - 3 = -2, so the second vein wins. A weight of 0 is never picked.
            roll -= entry.getValue().weight();
            if (roll < 0) return entry;
        }
        return null;
    }

    /**
     * Stamp any {@link OreVeinDefinition} as a flattened ellipse about the centre,
     * with a ragged edge and the given density. The top layers take the primary
     * ore, the bottom ones the secondary, the middle the in-between ore, and a few
     * blocks anywhere the sporadic one.
     */
    public static boolean placeVein(
            WorldGenLevel level,
            RandomSource random,
            OreVeinDefinition definition,
            TechMaterial.OreHost host,
            BlockPos centre,
            int radius,
            int thickness,
            float density
    ) {
        boolean placed = false;
        var at = new BlockPos.MutableBlockPos();

        // dx and dz are stretched independently by 0.8..1.2, so the footprint is an ellipse. dy is
        // not scaled, so every layer shares one footprint.
        double aHorizontal = 0.8 + random.nextDouble() * 0.4;
        double aVertical = 0.8 + random.nextDouble() * 0.4;
        for (int dy = -thickness; dy <= thickness; dy++) {
            // where this layer sits: 0 bottom .. 1 top
            double height = thickness == 0 ? 0.5 : (dy + thickness) / (2.0 * thickness);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double r = Math.sqrt(
                            (double) (dx * dx) / (aHorizontal * aHorizontal)
                                    + (double) (dz * dz) / (aVertical * aVertical))
                            / radius;
                    // The edge threshold is drawn fresh per block in 0.85..1, which makes the rim
                    // ragged.
                    if (r > 1 - random.nextDouble() * 0.15) continue;

                    if (random.nextFloat() > density) continue;

                    // With thickness 3, heights 0, 1/6 and 2/6 (0.333 < 0.34) take the secondary
                    // ore. 0.5 takes the between ore. 4/6 (0.667 > 0.66) and up take the primary
                    // ore. Independently, 1 block in 8 takes the sporadic ore.
                    String target = random.nextInt(SPORADIC_ONE_IN) == 0
                            ? definition.sporadic()
                            : height > 0.66 ? definition.primary()
                            : height < 0.34 ? definition.secondary()
                            : definition.between();

                    at.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // only the host's rocks are replaced
                    var rock = OreRocks.rockAt(level.getBlockState(at), host);
                    // Blocks that are not one of the host's rocks are left untouched.
                    if (rock == null) continue;

                    // The deepslate variant is preferred only where deepslate is being replaced.
                    var ore = ore(target, rock == OreStone.DEEPSLATE);
                    // clients are told, neighbours are not updated
                    if (ore != null) {
                        level.setBlock(at, ore, Block.UPDATE_CLIENTS);
                        placed = true;
                    }
                }
            }
        }
        // False when no block changed, for example no host rock lay inside the ellipse or every
        // entry named no block.
        return placed;
    }

    /**
     * The block an ore entry names, or {@code null} when the entry names none.
     *
     * <ul>
     *   <li>a block id is used as named, unless it is missing or air;</li>
     *   <li>a {@code #}-prefixed block tag resolves to its best-scoring member.</li>
     * </ul>
     */
    public static @Nullable BlockState ore(String entry, boolean deepslate) {
        if (entry.startsWith("#")) {
            var key = Identifier.tryParse(entry.substring(1));
            // A malformed tag id yields null.
            if (key == null) return null;
            Block best = null;
            for (Holder<Block> member : BuiltInRegistries.BLOCK.getTagOrEmpty(
                    TagKey.create(Registries.BLOCK, key))) {
                var block = member.value();
                // The comparison is strict, so on a tie the earliest member in tag order stays.
                if (best == null || score(block, deepslate) > score(best, deepslate)) best = block;
            }
            // An empty or unknown tag yields null.
            return best == null ? null : best.defaultBlockState();
        }
        var id = Identifier.tryParse(entry);
        var block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        // The block registry answers unknown ids with air, so the air test also covers missing
        // ids.
        return block == null || block == Blocks.AIR
                ? null : block.defaultBlockState();
    }

    /** Higher wins: another mod's ore, then the rock we are replacing. */
    private static int score(Block block, boolean deepslate) {
        // A foreign block always outranks a rock match: another mod's stone ore (2) beats our
        // deepslate ore (1) even on deepslate. The best possible score is 3.
        return (isForeign(block) ? 2 : 0) + (matchesRock(block, deepslate) ? 1 : 0);
    }

    /** True for blocks outside our namespace. */
    private static boolean isForeign(Block block) {
        return !BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("belvatix");
    }

    private static boolean matchesRock(Block block, boolean deepslate) {
        // A block matches stone when its id path lacks "deepslate", and matches deepslate when it
        // contains it.
        return BuiltInRegistries.BLOCK.getKey(block).getPath().contains("deepslate") == deepslate;
    }

    /** The definition id for a shipped {@link OreVein}. */
    public static Identifier id(OreVein vein) {
        return Identifier.fromNamespaceAndPath("belvatix", vein.id);
    }

    private DataVeins() {}
}
