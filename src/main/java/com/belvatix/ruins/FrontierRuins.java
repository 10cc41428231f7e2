package com.belvatix.ruins;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Draws frontier ruin pieces: the surface sites and the tunnel rooms below them, each built from its
 * world's block palette.
 */
final class FrontierRuins {

    /** One world's material vocabulary, resolved to block states once and then reused. */
    record Palette(BlockState regolith, BlockState rock, BlockState casing, BlockState frame,
                   BlockState hull, BlockState glass, BlockState light, BlockState accent,
                   Map<String, BlockState> machines, List<BlockState> ores) {
        /**
         * Returns null for a tag outside FrontierWorld.MACHINES, so every tag the builders pass
         * must be listed there.
         */
        BlockState machine(String tag) { return machines.get(tag); }
    }

    /** Resolves a block id by name; ids without a namespace are taken from belvatix. */
    static BlockState block(String path) {
        // An id with a colon is parsed as given, e.g. "minecraft:glass"; a bare "casing" becomes
        // belvatix:casing.
        Identifier id = path.contains(":") ? Identifier.parse(path) : Identifier.fromNamespaceAndPath("belvatix", path);
        return BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
    }

    /**
     * Built per world on first use; each addition replaces the whole map, so readers never see a
     * partly filled one.
     */
    private static volatile Map<FrontierWorld, Palette> PALETTES = Map.of();

    /**
     * Concurrent first calls may each build a palette, and one map may overwrite another's new
     * entry; the dropped world is simply built again on its next call, so lookups stay correct at
     * the cost of repeated work.
     */
    static Palette palette(FrontierWorld w) {
        Palette p = PALETTES.get(w);
        if (p == null) {
            Map<String, BlockState> machines = new HashMap<>();
            for (String tag : FrontierWorld.MACHINES) machines.put(tag, block(w.machine(tag)));
            p = new Palette(
                    block(w.world + "_regolith"),
                    block(w.world + "_rock"),
                    block(w.casing()),
                    block(w.frame()),
                    block(w.hull()),
                    block(w.glass()),
                    block(w.light),
                    block(w.accent),
                    Map.copyOf(machines),
                    w.ores().stream().map(FrontierRuins::block).toList());
            // The published map is never mutated: each addition copies it into a fresh EnumMap,
            // fills it completely, and only then swaps it in through the volatile write below.
            Map<FrontierWorld, Palette> next = new EnumMap<>(FrontierWorld.class);
            next.putAll(PALETTES);
            next.put(w, p);
            // The wrapper is over a map no other code holds, so once published its contents never
            // change.
            PALETTES = Collections.unmodifiableMap(next);
        }
        return p;
    }

    static void draw(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk) {
        var c = palette(p.world());
        // Order matters for surface pieces: site() fills everything above the sink with air, so
        // the site builder must run after it.
        switch (p.kind()) {
            case SURFACE -> {
                site(p, level, chunk, c);
                switch (p.site()) {
                    case LANDING  -> landing(p, level, chunk, c);
                    case OUTPOST  -> outpost(p, level, chunk, c);
                    case WORKS    -> works(p, level, chunk, c);
                    case RESEARCH -> research(p, level, chunk, c);
                    case COMPLEX  -> hall(p, level, chunk, c);
                    // Sites without a builder keep only the bare ground from site().
                    default       -> {}
                }
            }
            case SHAFT    -> shaft(p, level, chunk, c);
            case CORRIDOR_X, CORRIDOR_Z -> corridor(p, level, chunk, c);
            case VAULT    -> vault(p, level, chunk, c);
            case HUB, LAB, STORES, ARCHIVE, STAIR -> room(p, level, chunk, c);
        }
    }

    /**
     * AIR is used for open ground and roof holes, CAVE_AIR for enclosed interiors.
     */
    private static final BlockState AIR      = Blocks.AIR.defaultBlockState();
    private static final BlockState CAVE_AIR = Blocks.CAVE_AIR.defaultBlockState();

    /** The world's cache loot table for this piece's site. */
    private static ResourceKey<net.minecraft.world.level.storage.loot.LootTable> cache(FrontierRuin.Piece p) {
        return FerrantPiece.loot(p.world().cacheLoot(p.site()));
    }

    /** The world's vault loot table. */
    private static ResourceKey<net.minecraft.world.level.storage.loot.LootTable> vaultLoot(FrontierRuin.Piece p) {
        return FerrantPiece.loot(p.world().vaultLoot());
    }

    /**
     * FACING is the side the ladder faces. Every ladder here faces SOUTH and hangs on the block
     * just north of it.
     */
    private static BlockState ladder(net.minecraft.core.Direction facing) {
        return Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing);
    }

    /** A lectern holding this world's notes for the piece's site. */
    private static void note(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk,
                             int x, int y, int z, net.minecraft.core.Direction facing) {
        p.lectern(level, chunk, x, y, z, facing, FrontierNotes.of(p.world(), p.site()));
    }

    // ----- ground -----

    /**
     * Lays the ground of a surface piece: rock below the site's sink level, regolith at it, open air
     * above it, and a rock foundation underneath.
     */
    private static void site(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int mx = p.sizeX - 1;
        int mz = p.sizeZ - 1;
        int sink = p.site().sink;
        // With sink 0 there are no rock rows, and the guard avoids a fill from y 0 to y -1. For
        // sink 3, rows 0 to 2 are rock, row 3 is regolith, and rows 4 and up are air.
        if (sink > 0) p.fill(level, chunk, 0, 0, 0, mx, sink - 1, mz, c.rock());
        p.fill(level, chunk, 0, sink, 0, mx, sink, mz, c.regolith());
        p.fill(level, chunk, 0, sink + 1, 0, mx, p.sizeY - 1, mz, AIR);
        p.foundation(level, chunk, 0, 0, mx, mz, c.rock());
    }

    // ----- shell -----

    /** Hollow box: the floor is always laid, the other faces keep a block only where noise is below keep. */
    private static void shell(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk,
                              int x0, int y0, int z0, int x1, int y1, int z1,
                              BlockState wall, double keep, int salt) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    if (!edge) {
                        p.put(level, chunk, x, y, z, CAVE_AIR);
                    } else {
                        // A face block that fails the noise check is skipped, not cleared, so
                        // whatever site() or earlier steps left there shows through as the gap.
                        // With keep 1.0, a face block is kept wherever noise stays below 1.
                        if (y == y0 || p.noise(x, y, z, salt) < keep) p.put(level, chunk, x, y, z, wall);
                    }
                }
    }

    /** Scatters blocks onto open regolith only, where there is air above the ground. */
    private static void debris(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c,
                               BlockState state, int count, int salt) {
        int sink = p.site().sink;
        for (int i = 0; i < count; i++) {
            // Noise scaled by the piece size picks a column, e.g. 0.5 with sizeX 17 gives x = 8.
            // The loop index i in the noise input gives each block its own spot.
            int x = (int) (p.noise(i, 0, 0, salt) * p.sizeX);
            int z = (int) (p.noise(i, 0, 1, salt) * p.sizeZ);
            // The spot must be exactly regolith with air above, so debris never lands on pads,
            // floors or structures. Builders therefore call it last, after everything else is
            // placed. isAir also matches CAVE_AIR.
            if (p.get(level, chunk, x, sink + 1, z).isAir()
                    && p.get(level, chunk, x, sink, z).equals(c.regolith()))
                p.put(level, chunk, x, sink + 1, z, state);
        }
    }

    // ----- SURFACE room kinds -----

    /** A landed craft on a pad: worn hull on legs, a note and a cache inside, spilt cargo and a mast. */
    private static void landing(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int sink = p.site().sink;
        final int cx = 7;
        final int cz = 7;
        // landing pad: patchy rock, thinning toward the edge
        for (int x = 0; x < p.sizeX; x++)
            for (int z = 0; z < p.sizeZ; z++) {
                double r = Math.hypot(x - cx, z - cz);
                // Rock density falls with distance from the centre: the threshold is 0.75 at r = 0
                // and 0.45 at r = 6, and nothing is laid beyond r = 6.5.
                if (r < 6.5 && p.noise(x, 0, z, 201) < 0.75 - r / 20.0)
                    p.put(level, chunk, x, sink, z, c.rock());
            }
        // the landed hull: a worn shell with a casing roof.
        final int hx0 = cx - 2;
        final int hx1 = cx + 2;
        shell(p, level, chunk, hx0, sink + 1, cx - 2, hx1, sink + 6, cx + 2, c.casing(), 0.9, 202);
        p.fill(level, chunk, hx0 + 1, sink + 7, cx - 1, hx1 - 1, sink + 7, cx + 1, c.casing());
        // hull and frame on top, a door on the north side, glass side panels.
        p.put(level, chunk, cx, sink + 8, cx, c.hull());
        p.put(level, chunk, cx, sink + 9, cx, c.frame());
        p.fill(level, chunk, cx, sink + 2, cx - 2, cx, sink + 3, cx - 2, CAVE_AIR);
        p.put(level, chunk, cx + 2, sink + 4, cx, c.glass());
        p.put(level, chunk, cx - 2, sink + 4, cx, c.glass());
        // legs and struts anchoring it to the pad.
        for (int[] leg : new int[][]{{cx - 4, cx - 4, 3}, {cx + 4, cx - 4, 3}, {cx - 4, cx + 4, 1}, {cx + 4, cx + 4, 3}})
            for (int d = 0; d < leg[2]; d++)
                p.put(level, chunk, leg[0] + (leg[0] < cx ? d : -d), sink + 1 + d, leg[1] + (leg[1] < cx ? d : -d), c.frame());
        // inside: the notes, a cache chest and a light.
        note(p, level, chunk, cx - 1, sink + 2, cx + 1, net.minecraft.core.Direction.SOUTH);
        p.chest(level, chunk, cx + 1, sink + 2, cx + 1, net.minecraft.core.Direction.NORTH, cache(p));
        p.put(level, chunk, cx + 1, sink + 5, cx - 1, c.light());
        // spilt cargo on the south-east side.
        p.fillWorn(level, chunk, cx + 4, sink + 1, cx + 3, cx + 6, sink + 2, cx + 5, c.casing(), 0.6, 203);
        p.barrel(level, chunk, cx + 5, sink + 1, cx + 6, cache(p));
        p.put(level, chunk, cx + 3, sink + 1, cx + 6, c.machine("battery_buffer"));
        // a mast still erect, with a light on top and an accent block on its side.
        for (int y = sink + 1; y <= sink + 7; y++) p.put(level, chunk, cx - 6, y, cx + 5, c.frame());
        p.put(level, chunk, cx - 6, sink + 8, cx + 5, c.light());
        p.put(level, chunk, cx - 5, sink + 6, cx + 5, c.accent());
        debris(p, level, chunk, c, c.casing(), 6, 204);
        debris(p, level, chunk, c, c.hull(), 2, 205);
    }

    /** An outpost: a sunken storeroom, a bunk wing, a utility wing with machines, and a mast. */
    private static void outpost(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int sink = p.site().sink;
        // When this world's vault site is the outpost, the storeroom holds vault-loot chests
        // instead of cache barrels.
        boolean vaultHere = p.world().vaultSite() == FrontierSite.OUTPOST;
        // deepest chamber: runs the site's full sink, with a ladder up.
        shell(p, level, chunk, 4, 0, 4, 12, sink, 12, c.casing(), 1.0, 211);
        for (int y = 1; y <= sink; y++) p.put(level, chunk, 10, y, 5, ladder(net.minecraft.core.Direction.SOUTH));
        // Runs for x = 6 and x = 10 only: two containers.
        for (int x = 6; x <= 10; x += 4) {
            if (vaultHere) p.chest(level, chunk, x, 1, 11, net.minecraft.core.Direction.NORTH, vaultLoot(p));
            else           p.barrel(level, chunk, x, 1, 11, cache(p));
        }
        p.put(level, chunk, 5, 1, 11, c.hull());
        p.put(level, chunk, 11, sink - 1, 11, c.light()); // a trouble light still burning down
        // a worn accent wall inside the chamber.
        p.fillWorn(level, chunk, 5, 1, 6, 5, 3, 9, c.accent(), 0.7, 212);
        // accommodation wing to the west.
        shell(p, level, chunk, 1, sink, 3, 7, sink + 4, 13, c.casing(), 0.88, 213);
        // utility wing to the east.
        shell(p, level, chunk, 9, sink, 3, 15, sink + 4, 13, c.casing(), 0.9, 214);
        p.put(level, chunk, 10, sink, 5, ladder(net.minecraft.core.Direction.SOUTH)); // the ladder's top rung
        // The wings' walls sit at x = 7 and x = 9, so this cut must come after both shells to open
        // them into the gap at x = 8.
        p.fill(level, chunk, 7, sink + 1, 7, 9, sink + 2, 9, CAVE_AIR); // passage between the wings
        p.fill(level, chunk, 7, sink + 3, 7, 9, sink + 3, 9, c.casing()); // its roof
        p.fill(level, chunk, 4, sink + 1, 3, 4, sink + 2, 3, CAVE_AIR);   // door into the west wing
        p.fill(level, chunk, 1, sink + 3, 6, 1, sink + 3, 10, c.glass());
        p.fill(level, chunk, 15, sink + 3, 6, 15, sink + 3, 10, c.glass());
        // Beds at z = 5, 8 and 11.
        for (int z = 5; z <= 11; z += 3)
            p.bed(level, chunk, 2, sink + 1, z, net.minecraft.core.Direction.EAST,
                    Blocks.BED.pick(net.minecraft.world.item.DyeColor.GRAY).defaultBlockState());
        note(p, level, chunk, 6, sink + 1, 12, net.minecraft.core.Direction.WEST);
        // utility wing: a battery buffer, an assembler and a cache chest.
        p.put(level, chunk, 14, sink + 1, 12, c.machine("battery_buffer"));
        p.put(level, chunk, 14, sink + 1, 10, c.machine("assembler"));
        p.chest(level, chunk, 14, sink + 1, 8, net.minecraft.core.Direction.WEST, cache(p));
        p.put(level, chunk, 4, sink + 3, 8, c.light());
        p.put(level, chunk, 12, sink + 3, 8, c.light());
        // a short mast on the east wing roof, topped with an accent block.
        for (int y = sink + 5; y <= sink + 8; y++) p.put(level, chunk, 12, y, 11, c.frame());
        p.put(level, chunk, 12, sink + 9, 11, c.accent());
        debris(p, level, chunk, c, c.frame(), 5, 215);
    }

    /** Works: an ore pit under a frame tower, a processing row, and an ore pile. */
    private static void works(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int sink = p.site().sink;
        List<BlockState> ores = c.ores();
        // dug-out pit, its walls studded with the world's ores.
        for (int y = 1; y <= sink; y++)
            for (int x = 1; x <= 9; x++)
                for (int z = 1; z <= 9; z++) {
                    // Walls are the ring at 1 and 9; the inside, 2 to 8, is dug out. Wall blocks
                    // that miss the ore roll keep the rock from site(). The isEmpty check avoids
                    // indexing an empty ore list. A roll of 0.7 with three ores picks index 2.
                    boolean edge = x == 1 || x == 9 || z == 1 || z == 9;
                    if (!edge) p.put(level, chunk, x, y, z, CAVE_AIR);
                    else if (!ores.isEmpty() && p.noise(x, y, z, 221) < 0.35)
                        p.put(level, chunk, x, y, z, ores.get((int) (p.noise(x, y, z, 222) * ores.size())));
                }
        for (int y = 1; y <= sink; y++) p.put(level, chunk, 5, y, 2, ladder(net.minecraft.core.Direction.SOUTH));
        // frame tower: corner posts stepping inward every three blocks, a centre post, a light on top.
        p.fill(level, chunk, 2, 0, 2, 8, 0, 8, c.rock());
        final int top = p.sizeY - 2;
        for (int y = sink + 1; y < top; y++) {
            // The posts step in by one every three layers. With sink 4, layers 5 to 7 use posts at
            // 1 and 9, and layers 8 to 10 use posts at 2 and 8.
            int inset = (y - sink - 1) / 3;
            for (int[] post : new int[][]{{1 + inset, 1 + inset}, {9 - inset, 1 + inset},
                                          {1 + inset, 9 - inset}, {9 - inset, 9 - inset}})
                p.put(level, chunk, post[0], y, post[1], c.frame());
        }
        // The centre post starts on the pit floor and skips about one layer in ten.
        for (int y = 1; y < top; y++) {
            if (p.noise(5, y, 5, 223) < 0.9) p.put(level, chunk, 5, y, 5, c.frame());
        }
        p.put(level, chunk, 5, top, 5, c.light());
        // processing row, one strip, every machine a different palette slot.
        shell(p, level, chunk, 10, sink, 1, 16, sink + 5, 9, c.casing(), 0.9, 224);
        p.fill(level, chunk, 13, sink + 1, 9, 13, sink + 2, 9, CAVE_AIR);
        final String[] line = {"macerator", "ore_washer", "centrifuge", "chemical_reactor"};
        for (int i = 0; i < line.length; i++) {
            if (p.noise(i, 0, 0, 225) < 0.85)
                p.put(level, chunk, 11 + i, sink + 1, 2, c.machine(line[i]));
            else
                p.put(level, chunk, 11 + i, sink + 1, 2, c.hull()); // gutted, foundation only
        }
        // casing at the wall between the pit and the processing hall.
        p.fill(level, chunk, 10, sink + 1, 5, 9, sink + 1, 5, c.casing());
        note(p, level, chunk, 11, sink + 1, 7, net.minecraft.core.Direction.EAST);
        p.chest(level, chunk, 15, sink + 1, 7, net.minecraft.core.Direction.WEST, cache(p));
        p.put(level, chunk, 13, sink + 4, 5, c.light()); // a cold floodlight on the line
        // ore pile: low mounds of rock capped with regolith, with some of the world's ores mixed in.
        for (int x = 1; x < p.sizeX - 1; x++)
            for (int z = 11; z < p.sizeZ - 1; z++) {
                double n = p.noise(x, 0, z, 226);
                // Mound height: noise below 0.25 gives 2, below 0.55 gives 1, otherwise 0. The top
                // block is regolith unless it rolls as ore.
                int h = n < 0.25 ? 2 : n < 0.55 ? 1 : 0;
                for (int y = 1; y <= h; y++) {
                    boolean ore = !ores.isEmpty() && p.noise(x, y, z, 227) < 0.2;
                    p.put(level, chunk, x, sink + y, z,
                            ore ? ores.get((int) (p.noise(x, y, z, 228) * ores.size()))
                                : y == h ? c.regolith() : c.rock());
                }
            }
        p.barrel(level, chunk, 15, sink + 1, 13, cache(p));
        debris(p, level, chunk, c, c.accent(), 4, 229);
    }

    /** Research: a broken glass dome around a scanner, with bench machines and an antenna mast. */
    private static void research(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int sink = p.site().sink;
        final int cx = 7;
        final int cz = 7;
        // dome plot: casing pad, a hollow glass hemisphere with a casing rim at its foot.
        for (int x = 0; x < p.sizeX; x++)
            for (int z = 0; z < p.sizeZ; z++) {
                double r = Math.hypot(x - cx, z - cz);
                // Columns beyond radius 6.5 keep the ground from site().
                if (r > 6.5) continue;
                p.put(level, chunk, x, sink, z, c.casing());
                for (int y = 1; y <= 7; y++) {
                    double dy = (y - 0.5);
                    // Radius of the dome at layer y, flattened by the 0.9 factor. For y = 1, dy =
                    // 0.5 gives about 6.48. For y = 7, dy = 6.5 gives sqrt(4.225), about 2.06.
                    // Max(0, ...) keeps the root real where the product would pass 6.5 squared.
                    double sphere = Math.sqrt(Math.max(0, 6.5 * 6.5 - dy * dy * 0.9));
                    // Only a band 1.2 blocks thick inside the radius is built, which leaves the
                    // dome hollow.
                    if (r <= sphere && r > sphere - 1.2) {
                        if (y <= 1) p.put(level, chunk, x, sink + y, z, c.casing());
                        else if (p.noise(x, y, z, 231) < 0.55) p.put(level, chunk, x, sink + y, z, c.glass());
                    }
                }
            }
        // dome door, a scanner on a hull block, frame stands around it.
        p.fill(level, chunk, cx, sink + 1, cz - 6, cx, sink + 3, cz - 6, CAVE_AIR);
        p.put(level, chunk, cx, sink + 1, cx, c.hull());
        p.put(level, chunk, cx, sink + 2, cx, c.machine("scanner"));
        for (int[] stand : new int[][]{{cx - 2, cx}, {cx + 2, cx}, {cx, cx - 2}, {cx, cx + 2}})
            p.put(level, chunk, stand[0], sink + 1, stand[1], c.frame());
        // bench machines, the notes and a cache chest.
        p.put(level, chunk, 3, sink + 1, 10, c.machine("assembler"));
        p.put(level, chunk, 3, sink + 1, 9, c.machine("chemical_reactor"));
        note(p, level, chunk, 3, sink + 1, 5, net.minecraft.core.Direction.EAST);
        p.chest(level, chunk, 11, sink + 1, 9, net.minecraft.core.Direction.WEST, cache(p));
        p.put(level, chunk, cx, sink + 6, cx, c.light());
        // antenna mast topped with an accent block and a light.
        for (int y = sink + 1; y <= sink + 9; y++) p.put(level, chunk, 13, y, 13, c.frame());
        p.put(level, chunk, 13, sink + 10, 13, c.accent());
        p.put(level, chunk, 13, sink + 11, 13, c.light());
        debris(p, level, chunk, c, c.glass(), 6, 232);
    }

    /** Complex: a large hall with pillars and machines, and a pit down through its floor. */
    private static void hall(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // Used for both x and z, so the hall assumes a square piece. The hall spans 2 to 16 with a
        // centre at 9, which is what mx gives when sizeX is 18 or 19.
        int mx = p.sizeX / 2;
        // one tall open hall, no partitions - reads as a space.
        shell(p, level, chunk, 2, 0, 2, 16, 7, 16, c.casing(), 0.9, 241);
        // holes in the roof.
        for (int x = 3; x <= 15; x++)
            for (int z = 3; z <= 15; z++) {
                // Plain AIR, since the roof holes open to the sky.
                if (p.noise(x, 7, z, 242) < 0.45) p.put(level, chunk, x, 7, z, AIR);
            }
        // corner posts rising above the roof, each topped with a light.
        for (int[][] pil : new int[][][]{{{2, 2}}, {{16, 2}}, {{2, 16}}, {{16, 16}}}) {
            p.fill(level, chunk, pil[0][0], 1, pil[0][1], pil[0][0], 9, pil[0][1], c.frame());
            p.put(level, chunk, pil[0][0], 10, pil[0][1], c.light());
        }
        // worn hull pillars inside the hall.
        for (int[][] pil : new int[][][]{{{6, 6}}, {{12, 6}}, {{6, 12}}, {{12, 12}}}) {
            p.fillWorn(level, chunk, pil[0][0], 1, pil[0][1], pil[0][0], 6, pil[0][1], c.hull(), 0.85, 243);
        }
        // entrance, windows, and machines in three corners with a cache chest in the fourth.
        p.fill(level, chunk, mx, 1, 2, mx, 3, 2, CAVE_AIR); // entrance arch
        p.fill(level, chunk, 2, 4, 6, 2, 4, 12, c.glass());
        p.fill(level, chunk, 16, 4, 6, 16, 4, 12, c.glass());
        p.put(level, chunk, 3, 1, 3, c.machine("battery_buffer"));
        p.put(level, chunk, 15, 1, 3, c.machine("assembler"));
        p.put(level, chunk, 3, 1, 15, c.machine("centrifuge"));
        p.chest(level, chunk, 15, 1, 15, net.minecraft.core.Direction.WEST, cache(p));
        p.put(level, chunk, mx, 5, 4, c.light());
        // a pit in the middle of the floor with a ladder, and a broken frame rail around it.
        p.fill(level, chunk, mx - 1, 0, mx - 1, mx + 1, 0, mx + 1, CAVE_AIR);
        p.put(level, chunk, mx, 0, mx - 1, ladder(net.minecraft.core.Direction.SOUTH));
        for (int x = mx - 2; x <= mx + 2; x++)
            for (int z = mx - 2; z <= mx + 2; z++) {
                // The rail covers the west, east and south sides. The north side stays open beside
                // the ladder.
                boolean wall = x == mx - 2 || x == mx + 2 || z == mx + 2;
                if (wall && p.noise(x, 1, z, 244) < 0.7) p.put(level, chunk, x, 1, z, c.frame());
            }
        debris(p, level, chunk, c, c.casing(), 8, 245);
    }

    /** A 5x5 casing shaft with a ladder up its north wall and a light every eight blocks. */
    private static void shaft(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // Every layer, top and bottom included, is a ring with no floor or roof, so the shaft
        // opens at both ends.
        for (int y = 0; y < p.sizeY; y++) {
            for (int x = 0; x < 5; x++) {
                for (int z = 0; z < 5; z++) {
                    boolean edge = x == 0 || x == 4 || z == 0 || z == 4;
                    p.put(level, chunk, x, y, z, edge ? c.casing() : CAVE_AIR);
                }
            }
            // the ladder on the inside of the north wall.
            p.put(level, chunk, 2, y, 1, ladder(net.minecraft.core.Direction.SOUTH));
            // Lights sit at y = 4, 12, 20 and so on. Each replaces the north wall block behind the
            // ladder.
            if (y % 8 == 4) p.put(level, chunk, 2, y, 0, c.light());
        }
    }

    // ----- TUNNEL room kinds -----

    /**
     * Tunnel room: a casing box with a rock floor and corner pillars, doorways on the sides its kind
     * opens to, then the kind's furnishings.
     */
    private static void room(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // m is used for both x and z, so rooms are square. With sizeX 11, m = 10 and c0 = 5, so
        // doorways span 4 to 6 and are three blocks high.
        int m = p.sizeX - 1;
        int top = p.sizeY - 1;
        int c0 = m / 2;
        p.room(level, chunk, 0, 0, 0, m, top, m, c.casing());
        // rock floor.
        p.fill(level, chunk, 1, 0, 1, m - 1, 0, m - 1, c.rock());
        // corner pillars.
        for (int[] pil : new int[][]{{1, 1}, {m - 1, 1}, {1, m - 1}, {m - 1, m - 1}})
            p.fill(level, chunk, pil[0], 1, pil[1], pil[0], top - 1, pil[1], c.frame());
        // ceiling light in the middle of the room.
        p.put(level, chunk, c0, top, c0, c.light());
        // doorways: a hub opens on all four sides, the other kinds on one each.
        FrontierRuin.Kind kind = p.kind();
        // West is x = 0, east is x = m, north is z = 0, and south is z = m.
        if (kind == FrontierRuin.Kind.HUB || kind == FrontierRuin.Kind.LAB) p.fill(level, chunk, 0, 1, c0 - 1, 0, 3, c0 + 1, CAVE_AIR); // west
        if (kind == FrontierRuin.Kind.HUB || kind == FrontierRuin.Kind.STORES) p.fill(level, chunk, m, 1, c0 - 1, m, 3, c0 + 1, CAVE_AIR); // east
        if (kind == FrontierRuin.Kind.HUB || kind == FrontierRuin.Kind.ARCHIVE) p.fill(level, chunk, c0 - 1, 1, 0, c0 + 1, 3, 0, CAVE_AIR); // north
        if (kind == FrontierRuin.Kind.HUB || kind == FrontierRuin.Kind.STAIR) p.fill(level, chunk, c0 - 1, 1, m, c0 + 1, 3, m, CAVE_AIR); // south
        switch (p.kind()) {
            case HUB -> {
                // Replaces the centre light placed above; the light at (2, top, 2) stands in for
                // it.
                p.put(level, chunk, c0, top, c0, CAVE_AIR); // opening in the ceiling
                p.put(level, chunk, 2, top, 2, c.light());
                p.barrel(level, chunk, m - 2, 1, 2, cache(p));
                p.put(level, chunk, 2, 1, m - 2, c.machine("battery_buffer"));
            }
            case LAB -> {
                p.put(level, chunk, m - 2, 1, 3, c.machine("scanner"));
                p.put(level, chunk, m - 2, 1, 4, c.machine("chemical_reactor"));
                p.put(level, chunk, m - 2, 1, m - 4, c.machine("assembler"));
                p.fill(level, chunk, 3, 1, m - 2, m - 3, 1, m - 2, c.hull());
                p.chest(level, chunk, 3, 1, 3, net.minecraft.core.Direction.SOUTH, cache(p));
            }
            case STORES -> {
                for (int x = 2; x <= m - 2; x += 2)
                    for (int z = 2; z <= m - 2; z += 3) {
                        // Skipping c0 ± 1 keeps an aisle in line with the doorways.
                        if (x >= c0 - 1 && x <= c0 + 1) continue; // the middle rows stay clear
                        if (z >= c0 - 1 && z <= c0 + 1) continue;
                        if (p.noise(x, 1, z, 251) < 0.35) p.barrel(level, chunk, x, 1, z, cache(p));
                        else if (p.noise(x, 1, z, 252) < 0.6) p.put(level, chunk, x, 1, z, c.casing());
                    }
                p.chest(level, chunk, 2, 1, m - 2, net.minecraft.core.Direction.EAST, cache(p));
            }
            case ARCHIVE -> {
                // bookshelf rows along the north and south walls, the lectern in the middle.
                for (int x = 2; x <= m - 2; x++) {
                    // The same gap leaves the north doorway clear of shelves.
                    if (x >= c0 - 1 && x <= c0 + 1) continue;
                    p.fill(level, chunk, x, 1, 1, x, 3, 1, Blocks.BOOKSHELF.defaultBlockState());
                    p.fill(level, chunk, x, 1, m - 1, x, 3, m - 1, Blocks.BOOKSHELF.defaultBlockState());
                }
                p.lectern(level, chunk, c0, 1, c0, net.minecraft.core.Direction.SOUTH,
                        FrontierNotes.of(p.world(), "archive"));
                p.chest(level, chunk, 2, 1, c0 + 2, net.minecraft.core.Direction.EAST, cache(p));
            }
            case STAIR -> {
                // a hole in the middle of the floor with a ladder on its north side.
                p.fill(level, chunk, c0 - 1, 0, c0 - 1, c0 + 1, 0, c0 + 1, CAVE_AIR);
                // The ladder is on the north edge of the 3 x 3 hole, facing into it.
                p.put(level, chunk, c0, 0, c0 - 1, ladder(net.minecraft.core.Direction.SOUTH));
                p.put(level, chunk, 2, 1, 2, c.accent());
            }
            default -> {}
        }
    }

    /** A 5x5 casing tube along X or Z with a rock floor and a light every five blocks. */
    private static void corridor(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        boolean alongX = p.kind() == FrontierRuin.Kind.CORRIDOR_X;
        // Only the long axis comes from the piece size. The cross section is always 5 x 5 with a
        // rock floor row and no end caps.
        int long_ = alongX ? p.sizeX : p.sizeZ;
        for (int i = 0; i < long_; i++) {
            for (int t = 0; t < 5; t++) {
                for (int h = 0; h < 5; h++) {
                    boolean wall = t == 0 || t == 4 || h == 0 || h == 4;
                    BlockState s = wall ? (h == 0 ? c.rock() : c.casing()) : CAVE_AIR;
                    if (alongX) p.put(level, chunk, i, h, t, s);
                    else        p.put(level, chunk, t, h, i, s);
                }
            }
            // Lights at i = 2, 7, 12 and so on, set into the ceiling row at h = 4.
            if (i % 5 == 2) {
                if (alongX) p.put(level, chunk, i, 4, 2, c.light());
                else        p.put(level, chunk, 2, 4, i, c.light());
            }
        }
    }

    /**
     * The vault: a hardened cell entered by a ladder from a pit in its roof, with the world's vault
     * loot in chests behind iron bars.
     */
    private static void vault(FrontierRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int m = p.sizeX - 1;
        int top = p.sizeY - 1;
        int c0 = m / 2;
        p.room(level, chunk, 0, 0, 0, m, top, m, c.casing());        // the cell walls
        p.fill(level, chunk, 1, 0, 1, m - 1, 0, m - 1, c.hull());    // hull floor
        p.fill(level, chunk, c0 - 1, top, c0 - 1, c0 + 1, top, c0 + 1, CAVE_AIR); // the pit
        // The ladder climbs the north edge of the roof pit, and its last rung sits in the opening.
        for (int y = 1; y <= top; y++)
            p.put(level, chunk, c0, y, c0 - 1, ladder(net.minecraft.core.Direction.SOUTH));
        // iron bars across the back of the room, with a one-wide gap in the middle.
        p.fill(level, chunk, 1, 1, m - 3, m - 1, top - 1, m - 3, Blocks.IRON_BARS.defaultBlockState());
        // A gap two blocks high through the bars at x = c0.
        p.fill(level, chunk, c0, 1, m - 3, c0, 2, m - 3, CAVE_AIR);
        // With m = 10, chests stand at x = 2, 4, 6 and 8 against the back wall.
        for (int x = 2; x <= m - 2; x += 2)
            p.chest(level, chunk, x, 1, m - 1, net.minecraft.core.Direction.NORTH, vaultLoot(p));
        p.put(level, chunk, 2, top - 1, 2, c.light());
        p.put(level, chunk, m - 2, top - 1, 2, c.light());
        // the closing order is only left in its own world's vault.
        if (p.world() == FrontierNotes.CLOSING_ORDER_WORLD)
            p.lectern(level, chunk, c0, 1, c0 + 1, net.minecraft.core.Direction.NORTH,
                    FrontierNotes.CLOSING_ORDER);
    }

    private FrontierRuins() {}
}
