package com.belvatix.ruins;

import com.belvatix.blockentity.VoidMinerBlockEntity;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The seeded grid of bedrock veins, read by the bedrock drill and the Prospector. Each 8x8-chunk
 * cell may hold one vein, whose field is the chunks around the cell's centre;
 * {@link #plan(long, TechMaterial.OreHost, ChunkPos)} answers for any chunk inside a vein's field.
 */
public final class BedrockVeins {

    /** Cell size in chunks. */
    public static final int GRID = 8;

    /** One cell in {@code ONE_IN} holds a vein. */
    public static final int ONE_IN = 4;

    /** Chunks across a vein's field. */
    public static final int FIELD = 3;

    /** A planned vein. Its field is the {@link #FIELD}x{@link #FIELD} chunks around the centre. */
    public record Planned(OreVein vein, ChunkPos centre) {
        /** Does a vein at this centre cover {@code chunk}? */
        public boolean covers(ChunkPos chunk) {
            // FIELD / 2 is 1, so a vein covers its centre chunk plus one chunk each way: 3 x 3.
            return Math.abs(chunk.x() - centre.x()) <= FIELD / 2
                    && Math.abs(chunk.z() - centre.z()) <= FIELD / 2;
        }
    }

    private BedrockVeins() {}

    /** The centre of the 8x8 cell {@code chunk} lies in. */
    public static ChunkPos centreOf(ChunkPos chunk) {
        // floorDiv keeps negative chunks in the right cell. Chunk 5 has centre 4, and chunk -1 has
        // cell -1, so centre -4.
        return new ChunkPos(
                Math.floorDiv(chunk.x(), GRID) * GRID + GRID / 2,
                Math.floorDiv(chunk.z(), GRID) * GRID + GRID / 2);
    }

    /** The vein whose field covers {@code chunk}, or {@code null}. */
    public static @Nullable Planned plan(long worldSeed, TechMaterial.OreHost host, ChunkPos chunk) {
        // Only the 3 x 3 around a cell's centre answer. The other 55 chunks of the 64-chunk cell
        // get null.
        Planned cell = planCell(worldSeed, host, Math.floorDiv(chunk.x(), GRID), Math.floorDiv(chunk.z(), GRID));
        return cell != null && cell.covers(chunk) ? cell : null;
    }

    /** The vein planted in cell {@code (cellX, cellZ)}, or {@code null}; deterministic per world seed. */
    public static @Nullable Planned planCell(long worldSeed, TechMaterial.OreHost host, int cellX, int cellZ) {
        if (!Ruins.hasBedrockVeins(host)) {
            return null;
        }
        // Cell coordinates and host are mixed into one seed, so the same world seed always gives
        // the same vein per cell and host.
        long seed = worldSeed ^ ((long) cellX * 7146057691288625177L)
                ^ ((long) cellZ * -7046029254386353131L)
                ^ ((long) host.ordinal() << 52)
                ^ 0xBED70C4F11L;
        RandomSource random = RandomSource.create(seed);
        // One cell in four holds a vein. pick must keep drawing from this same random after this
        // roll, or every world's veins change.
        if (random.nextInt(ONE_IN) != 0) {
            return null;
        }
        OreVein vein = pick(random, host);
        return vein == null ? null : new Planned(vein, new ChunkPos(
                cellX * GRID + GRID / 2, cellZ * GRID + GRID / 2));
    }

    /** A weighted pick among the {@link #candidates} of {@code host}, or {@code null} if there are none. */
    private static @Nullable OreVein pick(RandomSource random, TechMaterial.OreHost host) {
        List<OreVein> veins = candidates(host);
        int total = veins.stream().mapToInt(v -> v.weight).sum();
        if (total == 0) {
            return null;
        }
        // With weights 3 and 1, the total is 4: rolls 0 to 2 give the first vein, and 3 gives the
        // second.
        int roll = random.nextInt(total);
        for (OreVein vein : veins) {
            roll -= vein.weight;
            if (roll < 0) {
                return vein;
            }
        }
        // Only reached if the loop runs out. With a positive total and non-negative weights, the
        // loop has already returned.
        return veins.getLast();
    }

    /** Every vein of {@code host} without a biome restriction. */
    public static List<OreVein> candidates(TechMaterial.OreHost host) {
        List<OreVein> veins = new ArrayList<>();
        for (OreVein vein : OreVein.values()) {
            // Biome-tagged veins never become bedrock veins. The pick follows the order of
            // OreVein.values(), so reordering it changes existing worlds.
            if (vein.host == host && vein.biomeTag == null) {
                veins.add(vein);
            }
        }
        return veins;
    }

    /** The bedrock-vein host for a dimension, or {@code null} if it has none. */
    public static TechMaterial.@Nullable OreHost host(Level level) {
        if (level.dimension() == Level.OVERWORLD) {
            return TechMaterial.OreHost.OVERWORLD;
        }
        if (level.dimension() == Level.NETHER) {
            return TechMaterial.OreHost.NETHER;
        }
        return null;
    }

    /** The vein whose field covers {@code chunk} in this world, or {@code null}. */
    public static @Nullable Planned at(ServerLevel level, ChunkPos chunk) {
        TechMaterial.OreHost host = host(level);
        return host == null ? null : plan(level.getSeed(), host, chunk);
    }

    /**
     * One mined ore: a third of the time from the vein's {@link OreVein#primary}, a third from
     * {@link OreVein#secondary}, two ninths from {@link OreVein#between} and one ninth from
     * {@link OreVein#sporadic}.
     */
    public static ItemStack haul(OreVein vein, RandomSource random) {
        // Rolls 0 to 2 give primary, 3 to 5 secondary, 6 to 7 between, and 8 sporadic.
        int layer = random.nextInt(9);
        String material = layer < 3 ? vein.primary
                : layer < 6 ? vein.secondary
                : layer < 8 ? vein.between
                : vein.sporadic;
        return VoidMinerBlockEntity.oreItem(material, vein.host);
    }

    /** The distinct materials of the vein's ores, as a comma-separated list of their names. */
    public static MutableComponent oreList(OreVein vein) {
        MutableComponent ores = Component.empty();
        List<String> seen = new ArrayList<>();
        for (String ore : vein.ores()) {
            // Repeated materials are skipped, so each name appears once. Commas go only between
            // names.
            if (seen.contains(ore)) {
                continue;
            }
            if (!seen.isEmpty()) {
                ores.append(", ");
            }
            seen.add(ore);
            ores.append(Component.translatable("material.belvatix." + ore));
        }
        return ores;
    }

    /**
     * Reports every bedrock vein whose field covers a chunk within {@code radius} chunks of
     * {@code centre}, once per vein, in the order first seen.
     */
    public static void prospect(ServerLevel level, ChunkPos centre, int radius, List<Component> lines) {
        // Keyed by vein centre, so a vein seen from several chunks is reported once. LinkedHashMap
        // keeps first-seen order.
        Map<ChunkPos, Planned> found = new LinkedHashMap<>();
        // Checks (2r + 1)^2 chunks, e.g. radius 2 gives 25 lookups.
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                Planned plan = at(level, new ChunkPos(centre.x() + dx, centre.z() + dz));
                if (plan != null) {
                    found.putIfAbsent(plan.centre(), plan);
                }
            }
        }
        for (Planned plan : found.values()) {
            lines.add(Component.translatable("message.belvatix.prospector_bedrock",
                            Component.translatable("vein.belvatix." + plan.vein().id),
                            BedrockVeins.oreList(plan.vein()),
                            plan.centre().getMiddleBlockX(), plan.centre().getMiddleBlockZ())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

}
