package com.belvatix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.api.TechyBalance;
import com.belvatix.block.OreSampleBlock;
import com.belvatix.compat.DataVeins;
import com.belvatix.compat.TechyEvents;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.jspecify.annotations.Nullable;

/**
 * Places the veins of one ore host on a fixed grid.
 *
 * <p>The chunks are grouped into cells of 3x3; the middle chunk of each cell
 * is the vein chunk and may carry one vein, whose type, position, radius and
 * shape seed come from a stream seeded by the world seed, the chunk position
 * and the host. {@link #plan} recomputes that choice at any time, so the
 * finder command can walk cells without the world having generated them.</p>
 *
 * <p>Cells without a grid vein hand over to the data-driven veins.</p>
 */
public record VeinGridFeature(TechMaterial.OreHost dimension) implements Feature {

    /**
     * Hosts are written in lower case. An unknown name makes Enum.valueOf throw
     * IllegalArgumentException during decoding.
     */
    public static final Codec<TechMaterial.OreHost> HOST_CODEC = Codec.STRING.xmap(
        s -> TechMaterial.OreHost.valueOf(s.toUpperCase(Locale.ROOT)),
        h -> h.name().toLowerCase(Locale.ROOT));

    public static final MapCodec<VeinGridFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        HOST_CODEC.fieldOf("dimension").forGetter(VeinGridFeature::dimension)
    ).apply(i, VeinGridFeature::new));

    /** One in this many vein blocks is the sporadic ore. */
    private static final int SPORADIC_ONE_IN = 8;

    /** How many surface indicators a placed vein tries to scatter. */
    private static final int INDICATOR_TRIES = 6;

    /** {@link #centreY}'s answer when the vein has no place in this column. */
    public static final int NO_ROCK = Integer.MIN_VALUE;

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    /** The middle chunk of each 3x3 cell. */
    public static boolean isVeinChunk(ChunkPos chunk) {
        // floorMod, not %, so negative chunks keep the same pattern. Chunk -2 is a vein chunk
        // because floorMod(-2, 3) is 1, while -2 % 3 is -2.
        return Math.floorMod(chunk.x(), 3) == 1 && Math.floorMod(chunk.z(), 3) == 1;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        ChunkPos chunk = ChunkPos.containing(origin);
        Planned planned = plan(level, level.getSeed(), dimension, chunk);
        // Chunks without a grid vein fall back to the data-driven veins.
        if (planned == null) {
            // Only a chunk with no grid vein falls back. A grid vein cancelled below does not.
            return DataVeins.place(level, dimension, chunk);
        }

        // Seeded from the plan, so the body is the same every time it is planned.
        RandomSource shape = RandomSource.create(planned.seed());

        // The cap applies after listeners, so no listener can grow a vein past 20 blocks.
        int globalMax = 20;
        // Listeners may resize the vein; a negative radius cancels it.
        int radius = TechyEvents.veinRadius(level, DataVeins.id(planned.vein()), planned.centre(),
            planned.radius());
        if (radius < 0) {
            // A cancelled vein places nothing, neither indicators nor a data vein.
            return false;
        }
        radius = Math.min(radius, globalMax);
        // Thickness 3 gives seven layers, dy -3 to 3.
        boolean placed = placeVein(level, shape, planned.vein(), planned.centre(), radius, 3, 0.45f, SPORADIC_ONE_IN);
        // Indicators only for a vein that placed at least one block.
        if (placed) {
            // Indicators keep drawing from the shape stream after placeVein, so they are also the
            // same on every replan.
            scatterIndicators(level, shape, planned.centre(), radius,
                Materials.byId(planned.vein().primary), dimension == TechMaterial.OreHost.NETHER);
        }
        return placed;
    }

    /** One cell's vein: its type, centre, radius and shape seed. */
    public record Planned(OreVein vein, BlockPos centre, int radius, long seed) {}

    /**
     * The vein the grid will put in {@code chunk}, or {@code null} if this
     * chunk is not a vein chunk, rolled empty, has no type that fits here or
     * no room for the centre.
     */
    public static @Nullable Planned plan(LevelReader level, long worldSeed,
                                         TechMaterial.OreHost dimension, ChunkPos chunk) {
        if (!isVeinChunk(chunk)) {
            return null;
        }
        // The int chunk coordinates widen to long before multiplying. The host ordinal is shifted
        // into bits 48 and up, so each host gets its own stream for the same chunk.
        long seed = worldSeed ^ chunk.x() * -7046029254386353131L ^ chunk.z() * -4417276706812531889L
            ^ (long) dimension.ordinal() << 48 ^ 0x5EED0FE1L;
        RandomSource random = RandomSource.create(seed);
        // Rolled before anything that reads the world.
        if (random.nextInt(100) < TechyBalance.emptyVeinPercent(15)) {
            return null;
        }
        // Centre kept at least four blocks in from the chunk's edges.
        int x = chunk.getMinBlockX() + 4 + random.nextInt(8);
        int z = chunk.getMinBlockZ() + 4 + random.nextInt(8);
        // pick draws from the stream only when some candidate has weight, so a null here consumes
        // no draw.
        OreVein vein = pick(level, random, x, z, dimension);
        if (vein == null) {
            return null; // no type fits this column
        }
        int[] band = band(vein.minY, vein.maxY, level, 3);
        if (band == null) {
            return null;
        }
        int minY = band[0];
        int maxY = band[1];
        // The height is rolled before the surface is consulted.
        int y = minY + random.nextInt(maxY - minY + 1);
        // centreY takes no draw from random; its re-roll reads the seed. The radius and seed draws
        // that follow stay in place whether or not the surface moved the centre.
        y = centreY(minY, y, surface(level, x, z), seed, lifted(vein.minY, vein.maxY, band));
        if (y == NO_ROCK) {
            return null; // a moved band would put the centre above the surface
        }
        BlockPos centre = new BlockPos(x, y, z);
        // The base radius is 10 to 14 before TechyBalance adjusts it.
        int radius = TechyBalance.veinRadius(10 + random.nextInt(5));
        return new Planned(vein, centre, radius, random.nextLong());
    }

    /**
     * The part of {@code [lo, hi]} inside the level's height, kept {@code margin}
     * blocks from floor and roof. A band wholly outside is moved to the nearest
     * end, keeping its height where the level allows; {@code null} when the
     * level is too short for the margins.
     */
    public static int @Nullable [] band(int lo, int hi, LevelHeightAccessor level, int margin) {
        // Example level with min Y 0, max Y 127 and margin 3: floor 3, roof 124. Then band(50, 80)
        // is [50, 80] and band(-10, 20) is [3, 20]. band(-20, -10) moves up to [3, 13], and
        // band(200, 240) moves down to [84, 124].
        int floor = level.getMinY() + margin;
        int roof = level.getMaxY() - margin;
        if (roof < floor) {
            return null;
        }
        int minY = Math.max(lo, floor);
        int maxY = Math.min(hi, roof);
        if (maxY >= minY) {
            return new int[]{minY, maxY};
        }
        if (hi < floor) {
            // A moved band keeps its height hi - lo, cut off at the other margin if the level is
            // too short for it.
            return new int[]{floor, Math.min(floor + (hi - lo), roof)};
        }
        return new int[]{Math.max(roof - (hi - lo), floor), roof};
    }

    /** {@code true} when the natural band {@code [lo, hi]} lies wholly outside {@code band}. */
    public static boolean lifted(int lo, int hi, int[] band) {
        return hi < band[0] || lo > band[1];
    }

    /**
     * Where the vein's centre sits given the column's surface: the rolled
     * {@code y} when it is at least three blocks under the surface (or the
     * surface is unknown), otherwise a seed-driven height between {@code minY}
     * and three under the surface, or {@code minY} when there is no such room.
     * A moved band whose centre would still sit more than three blocks above
     * the surface answers {@link #NO_ROCK}.
     */
    public static int centreY(int minY, int y, int surface, long seed, boolean lifted) {
        // With no surface known, the rolled height stands unchanged.
        if (surface == Integer.MAX_VALUE) {
            return y;
        }
        int top = surface - 3;
        // keep the centre at least three blocks under the surface
        if (y > top) {
            // The re-roll is spread over minY to top. With minY 10 and a surface of 40, top is 37
            // and the centre lands in 10 to 37. The unsigned shift keeps the dividend
            // non-negative.
            y = top >= minY ? minY + (int) Math.floorMod(seed >>> 11, (long) (top - minY + 1)) : minY;
        }
        // Only a moved band can be rejected. Here the centre is minY, since top was below minY,
        // and more than three blocks above the surface.
        if (lifted && y - 3 > surface) {
            return NO_ROCK;
        }
        return y;
    }

    /**
     * The generator's ocean-floor height for the column, or
     * {@link Integer#MAX_VALUE} when no server level is reachable from
     * {@code level}.
     */
    public static int surface(LevelReader level, int x, int z) {
        // Both world generation and the finder reach a server level here, so both see the same
        // surface and plan the same centre. Any other reader gets MAX_VALUE and keeps the rolled
        // height.
        ServerLevel server = level instanceof WorldGenLevel gen ? gen.getLevel()
            : level instanceof ServerLevel s ? s : null;
        if (server == null) {
            return Integer.MAX_VALUE;
        }
        ServerChunkCache source = server.getChunkSource();
        // The generator's base height is computed from the noise, so the column need not be
        // generated.
        return source.getGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level,
            source.randomState());
    }

    /**
     * The nearest planned vein in {@code host} whose type passes {@code which},
     * among the 3x3 cells around {@code pos}, by horizontal distance.
     */
    public static @Nullable Planned nearest(ServerLevel level, TechMaterial.OreHost host, BlockPos pos,
                                            Predicate<OreVein> which) {
        ChunkPos here = ChunkPos.containing(pos);
        int cellX = Math.floorDiv(here.x(), 3);
        int cellZ = Math.floorDiv(here.z(), 3);
        Planned best = null;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkPos chunk = new ChunkPos((cellX + dx) * 3 + 1, (cellZ + dz) * 3 + 1);
                Planned plan = plan(level, level.getSeed(), host, chunk);
                if (plan == null || !which.test(plan.vein())) {
                    continue;
                }
                // A strict comparison in long arithmetic. On a tie the cell visited first stays:
                // lower dx, then lower dz.
                if (best == null || horizontal(plan.centre(), pos) < horizontal(best.centre(), pos)) {
                    best = plan;
                }
            }
        }
        return best;
    }

    private static long horizontal(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX();
        long dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /** Biome tags resolved once per tag string, not once per chunk. */
    private static final Map<String, TagKey<Biome>> BIOME_TAGS = new ConcurrentHashMap<>();

    private static final int NETHER_SEARCH = 64;

    /**
     * The weighted roll for {@code dimension} at this column, among the types
     * whose band fits the level and whose biome tag, if they have one, matches
     * the biome at the height the vein would sit.
     */
    private static @Nullable OreVein pick(LevelReader level, RandomSource random, int x, int z,
                                          TechMaterial.OreHost dimension) {
        List<OreVein> candidates = new ArrayList<>();
        int total = 0;
        for (OreVein vein : OreVein.values()) {
            if (vein.host != dimension) {
                continue;
            }
            int[] band = band(vein.minY, vein.maxY, level, 3);
            if (band == null) {
                continue; // level too short for the margins
            }
            if (vein.biomeTag != null) {
                // Check the biome at the height the vein would sit in.
                boolean moved = vein.maxY < band[0] || vein.minY > band[1];
                // A moved band is sampled at its middle. Otherwise the natural middle is used,
                // clamped to the level's height.
                BlockPos at = new BlockPos(x, moved ? (band[0] + band[1]) / 2
                    : Math.clamp((vein.minY + vein.maxY) / 2, level.getMinY(), level.getMaxY()), z);
                TagKey<Biome> tag = BIOME_TAGS.computeIfAbsent(vein.biomeTag,
                    t -> TagKey.create(Registries.BIOME, Identifier.parse(t.substring(1))));
                if (!level.getBiome(at).is(tag)) {
                    continue;
                }
            }
            candidates.add(vein);
            // Candidates keep enum order, and the roll below walks them in that order. veinWeight
            // must give the same value in both loops for the roll to land on a candidate.
            total += TechyBalance.veinWeight(DataVeins.id(vein), vein.weight);
        }
        // Also reached when every weight is zero. It guards nextInt, which rejects a bound of 0.
        if (total == 0) {
            return null; // no candidate here
        }
        int roll = random.nextInt(total);
        for (OreVein vein : candidates) {
            roll -= TechyBalance.veinWeight(DataVeins.id(vein), vein.weight);
            if (roll < 0) {
                return vein;
            }
        }
        return null;
    }

    /**
     * Replaces host rock inside a jittered, stretched disc {@code thickness}
     * blocks above and below {@code centre}: the top third of the layers takes
     * the primary ore, the bottom third the secondary, the middle the between
     * ore. With {@code sporadicOneIn > 0}, one block in that many takes the
     * sporadic ore instead. Only rock that {@link OreRocks} recognises for the
     * vein's host is replaced.
     *
     * @return {@code true} when at least one ore block was placed
     */
    public static boolean placeVein(WorldGenLevel level, RandomSource random, OreVein vein, BlockPos centre, int radius,
                                    int thickness, float density, int sporadicOneIn) {
        TechMaterial primary = Materials.byId(vein.primary);
        TechMaterial secondary = Materials.byId(vein.secondary);
        TechMaterial between = Materials.byId(vein.between);
        TechMaterial sporadic = Materials.byId(vein.sporadic);

        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each axis is stretched by 0.8 to 1.2, so the disc is an ellipse with its axes along x
        // and z.
        double stretchX = 0.8 + random.nextDouble() * 0.4;
        double stretchZ = 0.8 + random.nextDouble() * 0.4;
        for (int dy = -thickness; dy <= thickness; dy++) {
            // With thickness 3: dy -3 to -1 give 0 to 0.333 and take the secondary ore, dy 0 gives
            // 0.5 and takes the between ore, and dy 1 to 3 give 0.667 to 1 and take the primary
            // ore.
            double height = thickness == 0 ? 0.5 : (dy + thickness) / (2.0 * thickness); // 0 bottom .. 1 top
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double r = Math.sqrt(dx * dx / (stretchX * stretchX) + dz * dz / (stretchZ * stretchZ)) / radius;
                    // Each block draws its own edge, between 0.85 and 1.0 of the radius. A block
                    // cut here takes no density draw.
                    if (r > 1.0 - random.nextDouble() * 0.15) {
                        continue; // jittered perimeter, never a smooth section
                    }
                    if (random.nextFloat() > density) {
                        continue;
                    }
                    TechMaterial ore = sporadicOneIn > 0 && random.nextInt(sporadicOneIn) == 0 ? sporadic
                        : height > 0.66 ? primary
                            : height < 0.34 ? secondary
                                : between;
                    pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    OreStone rock = OreRocks.rockAt(level.getBlockState(pos), vein.host);
                    BlockState state = rock == null ? null : OreRocks.ore(ore, rock, false);
                    if (state != null) {
                        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
                        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                        placed = true;
                    }
                }
            }
        }
        return placed;
    }

    /**
     * Tries {@link #INDICATOR_TRIES} times to set an ore sample of the vein's
     * primary material at a random column within {@code radius} of the centre:
     * on the first open floor above the centre under a roof, on the heightmap
     * top otherwise.
     */
    private static void scatterIndicators(WorldGenLevel level, RandomSource random, BlockPos centre,
                                          int radius, TechMaterial primary, boolean underRoof) {
        DeferredBlock<OreSampleBlock> entry = ModBlocks.ORE_SAMPLES.get(primary);
        if (entry == null) {
            return;
        }
        BlockState state = entry.get().defaultBlockState();
        for (int i = 0; i < INDICATOR_TRIES; i++) {
            // Columns run from centre - radius to centre + radius on each axis, a square rather
            // than the disc.
            int x = centre.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = centre.getZ() + random.nextInt(radius * 2 + 1) - radius;
            BlockPos at = underRoof ? openFloor(level, x, centre.getY(), z)
                : new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            // A try that fails any check is skipped, not retried, so a vein can end up with no
            // samples.
            if (at != null && level.getBlockState(at).isAir() && level.getFluidState(at).isEmpty()
                && state.canSurvive(level, at)) {
                level.setBlock(at, state, Block.UPDATE_CLIENTS);
            }
        }
    }

    /** The first air block over a solid one, scanning up at most 64 blocks. */
    private static @Nullable BlockPos openFloor(WorldGenLevel level, int x, int y, int z) {
        // The scan covers y + 1 to y + 64 and gives up at the build limit.
        for (int up = 1; up <= 64; up++) {
            BlockPos at = new BlockPos(x, y + up, z);
            if (level.isOutsideBuildHeight(at)) {
                return null;
            }
            if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isSolid()) {
                return at;
            }
        }
        return null;
    }
}
