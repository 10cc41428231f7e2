package com.belvatix.machine;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.space.SpaceDestinations;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.Tags;

/**
 * Underground fluid deposits, one per chunk at most, picked deterministically from the world seed,
 * the dimension and the biome, with optional depletion.
 */
public final class FluidDeposits {
    /**
     * Ordinals index the chance arrays. Adding or reordering constants means updating every
     * literal array in chances(), each of which has nine entries.
     */
    public enum Kind {
        OIL("oil", 10, 80), NATURAL_GAS("natural_gas", 20, 120), SALT_WATER("salt_water", 20, 100),
        LAVA("lava", 5, 40), LIGHT_OIL("light_crude_oil", 10, 90), HEAVY_OIL("heavy_crude_oil", 10, 60),
        RAW_OIL("raw_oil", 5, 40), SOUR_GAS("sour_natural_gas", 20, 120),
        SULFURIC_ACID("sulfuric_acid", 10, 60);

        public final String id;
        /**
         * maxRate − minRate must be a multiple of five, or the integer division in at() never
         * reaches maxRate.
         */
        public final int minRate, maxRate; // rates step by five from minRate

        Kind(String id, int minRate, int maxRate) {
            this.id = id;
            this.minRate = minRate;
            this.maxRate = maxRate;
        }

        /** The fluid a deposit of this kind yields. */
        public Fluid fluid() {
            return switch (this) {
                case OIL -> ModFluids.get(FluidKind.OIL);
                case NATURAL_GAS -> ModFluids.get(FluidKind.NATURAL_GAS);
                case SALT_WATER -> ModFluids.get(FluidKind.SALT_WATER);
                case LAVA -> Fluids.LAVA;
                case LIGHT_OIL -> ModFluids.get(FluidKind.LIGHT_CRUDE_OIL);
                case HEAVY_OIL -> ModFluids.get(FluidKind.HEAVY_CRUDE_OIL);
                case RAW_OIL -> ModFluids.get(FluidKind.RAW_OIL);
                case SOUR_GAS -> ModFluids.get(FluidKind.SOUR_NATURAL_GAS);
                case SULFURIC_ACID -> ModFluids.get(FluidKind.SULFURIC_ACID);
            };
        }

        public boolean crude() {
            return this == OIL || this == LIGHT_OIL || this == HEAVY_OIL || this == RAW_OIL;
        }
    }

    public record Deposit(Kind kind, int rate) {}

    /** Test-only: chunks pinned to a fixed kind and rate. */
    private static final Map<ChunkPos, Deposit> TEST_OVERRIDES = new HashMap<>();

    /**
     * The deposit for one chunk, with its rate reduced by depletion when depletion is enabled;
     * null when the chunk has none.
     */
    public static Deposit at(ServerLevel level, ChunkPos chunk) {
        // A pinned chunk skips the seed roll, but its rate still goes through depletion below.
        Deposit base = TEST_OVERRIDES.containsKey(chunk) ? TEST_OVERRIDES.get(chunk)
                : at(level.getSeed(), level.dimension(),
                        level.getBiome(biomePos(level, level.getSeaLevel(), chunk)), chunk);
        // Depletion changes only the rate, never the kind. A chunk with no deposit passes through
        // as null.
        if (base == null || !FluidVeinDepletion.enabled()) return base;
        return new Deposit(base.kind(), FluidVeinDepletion.rate(level, chunk, base.rate()));
    }

    /** The position whose biome decides a chunk's deposit: chunk centre, just above sea level. */
    public static BlockPos biomePos(LevelHeightAccessor level,
                                    int seaLevel, ChunkPos chunk) {
        // The clamp keeps the sample inside the level's height even when sea level lies outside
        // it.
        return new BlockPos(chunk.getMiddleBlockX(),
                Math.clamp(seaLevel + 1, level.getMinY(), level.getMaxY()), chunk.getMiddleBlockZ());
    }

    public static void pumped(ServerLevel level, ChunkPos chunk, int amount) {
        FluidVeinDepletion.pump(level, chunk, amount);
    }

    /** The remaining-percentage note; empty when depletion is off. */
    public static Component remainingNote(ServerLevel level, ChunkPos chunk) {
        if (!FluidVeinDepletion.enabled()) return Component.empty();
        // The value is floored to a whole percent, so a remaining fraction of 0.995 shows as 99.
        return Component.translatable("message.belvatix.deposit_remaining",
                (int) Math.floor(FluidVeinDepletion.remaining(level, chunk) * 100));
    }

    /** A stable hash per chunk picks the kind, then the rate. */
    public static Deposit at(long seed, ResourceKey<Level> dimension, Holder<Biome> biome, ChunkPos chunk) {
        // Multiplication binds tighter than XOR. Dimension and biome are not hashed: the same
        // coordinates roll the same number everywhere, and only the chance table differs.
        long h = seed ^ chunk.x() * 0x9E3779B97F4A7C15L ^ chunk.z() * 0xC2B2AE3D27D4EB4FL;
        // These shift-multiply-shift steps spread the bits so that neighbouring chunks roll
        // unrelated values.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // floorMod keeps the roll within 0..99 even when h is negative.
        int roll = Math.floorMod(h, 100);
        Kind kind = null;
        int[] chances = chances(dimension, biome);
        // This walks cumulative bands: with the default table, rolls 0–14 give OIL and 15–22 give
        // NATURAL_GAS. Rolls at or above the table's sum give no deposit, and any band past 100
        // can never be reached.
        for (Kind k : Kind.values()) {
            if (roll < chances[k.ordinal()]) {
                kind = k;
                break;
            }
            roll -= chances[k.ordinal()];
        }
        if (kind == null) return null;
        int steps = (kind.maxRate - kind.minRate) / 5;
        // The rate uses the bits above the low eight, so it varies apart from the kind roll. OIL
        // has 14 steps, giving 15 rates from 10 to 80.
        return new Deposit(kind, kind.minRate + 5 * Math.floorMod(h >>> 8, steps + 1));
    }

    /** Rate of one chunk if it holds this kind, else 0. */
    public static int rate(ServerLevel level, ChunkPos chunk, Kind kind) {
        // This goes through test pins and depletion, like at(level, chunk).
        Deposit d = at(level, chunk);
        return d != null && d.kind() == kind ? d.rate() : 0;
    }

    /** Per-kind percentages, indexed by {@link Kind} ordinal; space destinations use their own table. */
    public static int[] chances(ResourceKey<Level> dimension, Holder<Biome> biome) {
        var world = SpaceDestinations.byDimension(dimension);
        if (world.isPresent()) return spaceChances(world.get().id());
        // The Nether sums to 70 %: lava 55, sour gas 10 and natural gas 5.
        if (dimension == Level.NETHER) return new int[]{0, 5, 0, 55, 0, 0, 0, 10, 0}; // lava-heavy
        // All zeros, so chunks in any other dimension never hold a deposit.
        if (dimension != Level.OVERWORLD) return new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Tags are tested in this order, so a biome carrying several tags gets the first matching
        // table. The overworld tables sum to between 42 and 53 %.
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_DEEP_OCEAN))
            return new int[]{10, 4, 30, 0, 5, 0, 0, 1, 0};
        if (biome.is(BiomeTags.IS_BADLANDS))
            return new int[]{5, 8, 5, 3, 5, 10, 10, 4, 0};
        if (biome.is(Tags.Biomes.IS_DESERT) || biome.is(BiomeTags.IS_SAVANNA))
            return new int[]{10, 10, 5, 3, 15, 5, 0, 5, 0};
        if (biome.is(Tags.Biomes.IS_SWAMP) || biome.is(BiomeTags.IS_JUNGLE))
            return new int[]{5, 5, 5, 2, 0, 15, 5, 5, 0};
        return new int[]{15, 8, 5, 3, 5, 5, 0, 2, 0};
    }

    /**
     * Chances for a space destination, indexed [OIL, NATURAL_GAS, SALT_WATER, LAVA, LIGHT_OIL,
     * HEAVY_OIL, RAW_OIL, SOUR_GAS, SULFURIC_ACID]; unlisted worlds have none.
     */
    public static int[] spaceChances(String worldId) {
        // Sized from Kind.values(), so this table follows the enum and unlisted worlds stay all
        // zero.
        int[] c = new int[Kind.values().length];
        switch (worldId) {
            case "mars" -> c[Kind.SALT_WATER.ordinal()] = 20;
            case "venus" -> { c[Kind.SULFURIC_ACID.ordinal()] = 25; c[Kind.LAVA.ordinal()] = 10; }
            case "mercury" -> c[Kind.LAVA.ordinal()] = 8;
            case "io" -> c[Kind.LAVA.ordinal()] = 40;
            case "europa" -> c[Kind.SALT_WATER.ordinal()] = 40;
            case "titan" -> { c[Kind.LIGHT_OIL.ordinal()] = 20; c[Kind.RAW_OIL.ordinal()] = 10; }
            case "ceres" -> c[Kind.SALT_WATER.ordinal()] = 25;
            case "ganymede" -> c[Kind.SALT_WATER.ordinal()] = 15;
            case "callisto" -> c[Kind.SALT_WATER.ordinal()] = 10;
            case "enceladus" -> c[Kind.SALT_WATER.ordinal()] = 45;
            default -> { }
        }
        return c;
    }

    /** One line per destination listing the kinds it can hold and their chances. */
    public static String spaceSummary() {
        StringBuilder sb = new StringBuilder();
        for (var d : SpaceDestinations.ALL) {
            int[] c = spaceChances(d.id());
            StringBuilder row = new StringBuilder();
            for (Kind k : Kind.values())
                if (c[k.ordinal()] != 0) {
                    if (!row.isEmpty()) row.append(", ");
                    // Each entry reads, for example, "salt water 20 %".
                    row.append(codexName(k)).append(' ').append(c[k.ordinal()]).append(" %");
                }
            // Destinations with no possible deposit are left out of the summary.
            if (row.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(d.displayName()).append(": ").append(row).append('.');
        }
        return sb.toString();
    }

    public static String codexName(Kind kind) {
        return switch (kind) {
            case OIL -> "oil";
            case NATURAL_GAS -> "natural gas";
            case SALT_WATER -> "salt water";
            case LAVA -> "lava";
            case LIGHT_OIL -> "light crude";
            case HEAVY_OIL -> "heavy crude";
            case RAW_OIL -> "raw oil";
            case SOUR_GAS -> "sour gas";
            case SULFURIC_ACID -> "sulfuric acid";
        };
    }

    /** Per level and chunk: rig position to the last tick it reported working. */
    private static final Map<Level, Map<Long, Map<Long, Long>>> RIGS
            = new WeakHashMap<>();

    /** Rigs working in the chunk within the last two ticks, counting {@code rig} itself. */
    public static int rigs(ServerLevel level, ChunkPos chunk, BlockPos rig) {
        long now = level.getGameTime();
        var here = RIGS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(chunk.pack(), c -> new HashMap<>());
        // A rig stays counted for two ticks after its last working() call.
        here.values().removeIf(t -> now - t > 2);
        // every 1200 ticks, drop the maps of other chunks whose rigs have all gone stale
        if (now % 1200 == 0)
            RIGS.get(level).values().removeIf(rigs -> rigs != here && rigs.values().stream().allMatch(t -> now - t > 2));
        // The caller counts even before it has called working(), so an empty chunk returns 1.
        return here.size() + (here.containsKey(rig.asLong()) ? 0 : 1);
    }

    public static void working(ServerLevel level, ChunkPos chunk, BlockPos rig) {
        // This stores game time, which rigs() compares against for staleness.
        RIGS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(chunk.pack(), c -> new HashMap<>())
                .put(rig.asLong(), level.getGameTime());
    }

    /** Test hook: pin a chunk to a kind and rate. */
    public static void overrideForTesting(ChunkPos chunk, Kind kind, int rate) {
        TEST_OVERRIDES.put(chunk, new Deposit(kind, rate));
    }

    private FluidDeposits() {}
}
