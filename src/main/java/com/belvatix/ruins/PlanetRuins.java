package com.belvatix.ruins;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Per-planet block palettes and per-piece drawing for the planet ruins. Surface pieces dig a site
 * down to the theme's sink depth and build on it; underground pieces (shafts, rooms, corridors,
 * vaults) build their own shells.
 */
public final class PlanetRuins {

    record Palette(BlockState regolith, BlockState rock, BlockState casing, BlockState trim,
                   BlockState glass, BlockState light, BlockState accent) {}

    /**
     * Block ids per planet, in {@link Palette} slot order. Ids without a namespace are looked up
     * under belvatix by {@code block(String)}.
     */
    public static final Map<PlanetTheme, String[]> PALETTE_IDS =
            new EnumMap<>(PlanetTheme.class);

    private static void palette(PlanetTheme theme, String casing, String trim, String glass,
                                String light, String accent) {
        // Regolith and rock come from theme.rock plus a suffix and have no namespace, so they
        // resolve under belvatix. For example, rock "x" gives "x_regolith" and "x_rock".
        PALETTE_IDS.put(theme, new String[] {theme.rock + "_regolith", theme.rock + "_rock",
                casing, trim, glass, light, accent});
    }

    static {
        palette(PlanetTheme.MOON, "solid_steel_casing", "aluminium_frame", "minecraft:glass",
                "minecraft:sea_lantern", "minecraft:white_concrete");
        palette(PlanetTheme.MARS, "stable_titanium_casing", "titanium_frame", "minecraft:glass",
                "minecraft:sea_lantern", "minecraft:orange_terracotta");
        palette(PlanetTheme.ASTEROIDS, "robust_casing", "tungstensteel_frame",
                "minecraft:tinted_glass", "minecraft:lantern", "minecraft:iron_chain");
        palette(PlanetTheme.VENUS, "inert_casing", "heat_proof_casing", "minecraft:tinted_glass",
                "minecraft:shroomlight", "minecraft:yellow_terracotta");
        palette(PlanetTheme.MERCURY, "heat_proof_casing", "steel_frame", "minecraft:glass",
                "minecraft:sea_lantern", "minecraft:blue_stained_glass");
        palette(PlanetTheme.IO, "heat_proof_casing", "tungstensteel_frame", "minecraft:tinted_glass",
                "minecraft:shroomlight", "minecraft:magma_block");
        palette(PlanetTheme.EUROPA, "frost_proof_casing", "titanium_frame", "minecraft:glass",
                "minecraft:sea_lantern", "minecraft:packed_ice");
        palette(PlanetTheme.TITAN, "distillation_casing", "steel_pipe_casing", "minecraft:tinted_glass",
                "minecraft:lantern", "minecraft:orange_concrete");
        palette(PlanetTheme.PLUTO, "robust_casing", "inert_casing",
                "belvatix:reactor_glass", "minecraft:sea_lantern", "minecraft:end_rod");
    }

    /**
     * Copy-on-write cache of resolved palettes. Readers only ever see a complete, unmodifiable
     * map. If two threads add themes at the same time, one entry can be lost; it is built again on
     * that theme's next call.
     */
    private static volatile Map<PlanetTheme, Palette> PALETTES = Map.of();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState CAVE_AIR = Blocks.CAVE_AIR.defaultBlockState();

    static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(id.contains(":")
                ? Identifier.parse(id) : Identifier.fromNamespaceAndPath("belvatix", id));
    }

    static Palette palette(PlanetTheme theme) {
        Palette palette = PALETTES.get(theme);
        if (palette != null) {
            return palette;
        }
        // The theme must have an entry in PALETTE_IDS; a theme added to PlanetTheme without a
        // palette(...) call fails here on ids.length.
        String[] ids = PALETTE_IDS.get(theme);
        BlockState[] s = new BlockState[ids.length];
        for (int i = 0; i < ids.length; i++) {
            s[i] = block(ids[i]).defaultBlockState();
        }
        // Relies on the slot order set in palette(theme, ...): regolith, rock, casing, trim,
        // glass, light, accent, always seven ids.
        palette = new Palette(s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
        var next = new EnumMap<PlanetTheme, Palette>(PlanetTheme.class);
        next.putAll(PALETTES);
        next.put(theme, palette);
        // Publish a whole new map rather than changing the shared one, so a reader never sees a
        // half-filled map.
        PALETTES = Collections.unmodifiableMap(next);
        return palette;
    }

    /** Draws the part of the piece that falls in the chunk, by piece kind and planet. */
    static void draw(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk) {
        Palette c = palette(p.theme());
        switch (p.kind()) {
            case SURFACE -> {
                // The site is dug first so the theme's structure is drawn over it. eraMachine runs
                // last, so its two blocks replace whatever the structure put at that spot.
                site(p, level, chunk, c);
                switch (p.theme()) {
                    case MOON -> lander(p, level, chunk, c);
                    case MARS -> dome(p, level, chunk, c);
                    case ASTEROIDS -> tether(p, level, chunk, c);
                    case VENUS -> bunker(p, level, chunk, c);
                    case MERCURY -> array(p, level, chunk, c);
                    case IO -> station(p, level, chunk, c);
                    case EUROPA -> cryolab(p, level, chunk, c);
                    case TITAN -> refinery(p, level, chunk, c);
                    case PLUTO -> beacon(p, level, chunk, c);
                    default -> {
                    }
                }
                eraMachine(p, level, chunk);
            }
            case SHAFT -> shaft(p, level, chunk, c);
            case HUB, LAB, STORES, QUARTERS, ARCHIVE, VAULT_STAIR -> room(p, level, chunk, c);
            case VAULT -> vault(p, level, chunk, c);
            case CORRIDOR_X, CORRIDOR_Z -> corridor(p, level, chunk, c);
            default -> {
            }
        }
    }

    /** The tier palette shown for the theme's era, or null when the theme has no era. */
    private static TierPalette.Palette eraPalette(PlanetTheme theme) {
        FerrantEra era = FerrantEra.of(theme);
        return era == null ? null : TierPalette.of(era.shown(era.to));
    }

    private static void eraMachine(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk) {
        TierPalette.Palette t = eraPalette(p.theme());
        int depth = p.theme().sink;
        // Piece-local spots, one block above each theme's floor. Themes drawn on the dug surface
        // use depth + 1. Venus uses y 2 because its bunker floor is doubled to y 1. Io uses deck +
        // 1 = 5. Europa, Titan and Pluto build on y 0, so they use y 1.
        int[] spot = switch (p.theme()) {
            case MOON -> new int[] {6, depth + 1, 6};
            case MARS -> new int[] {12, depth + 1, 5};
            case ASTEROIDS -> new int[] {4, depth + 1, 4};
            case VENUS -> new int[] {13, 2, 6};
            case MERCURY -> new int[] {12, depth + 1, 8};
            case IO -> new int[] {9, 5, 9};
            case EUROPA -> new int[] {10, 1, 3};
            case TITAN -> new int[] {9, 1, 5};
            case PLUTO -> new int[] {8, 1, 4};
            default -> null;
        };
        // Checked after the switch, so a theme with neither an era nor a spot places nothing.
        if (t == null || spot == null) {
            return;
        }
        p.put(level, chunk, spot[0], spot[1], spot[2], t.hull());
        p.put(level, chunk, spot[0], spot[1] + 1, spot[2], t.cable());
    }

    private static ResourceKey<LootTable> cache(PlanetRuin.Piece p) {
        return FerrantPiece.loot(p.theme().cacheLoot());
    }

    private static ResourceKey<LootTable> vaultLoot(PlanetRuin.Piece p) {
        return FerrantPiece.loot(p.theme().vaultLoot());
    }

    /**
     * FACING points away from the wall, so the ladder hangs on the block on the opposite side. A
     * SOUTH ladder rests on the block to its north.
     */
    private static BlockState ladder(Direction facing) {
        return Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing);
    }

    /** Excavation: rock below the depth line, regolith floor at the surface, air above. */
    private static void site(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        int sx = p.sizeX - 1;
        int sz = p.sizeZ - 1;
        int depth = p.theme().sink;
        // With a sink of 0 there is no rock layer; the fill would otherwise run from y 0 down to y
        // -1.
        if (depth > 0) {
            p.fill(level, chunk, 0, 0, 0, sx, depth - 1, sz, c.rock());
        }
        p.fill(level, chunk, 0, depth, 0, sx, depth, sz, c.regolith());
        p.fill(level, chunk, 0, depth + 1, 0, sx, p.sizeY - 1, sz, AIR);
        p.foundation(level, chunk, 0, 0, sx, sz, c.rock());
    }

    /** Scatters up to {@code count} blocks on bare ground at noise-picked spots. */
    private static void debris(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk,
                               BlockState state, int count, int salt) {
        int depth = p.theme().sink;
        BlockState ground = palette(p.theme()).regolith();
        for (int i = 0; i < count; i++) {
            // With noise in [0, 1), x falls in 0..sizeX-1. The same holds for z with sizeZ.
            int x = (int) (p.noise(i, 0, 0, salt) * p.sizeX);
            int z = (int) (p.noise(i, 0, 1, salt) * p.sizeZ);
            // Only lands where the floor is still exactly the regolith default state and the block
            // above is air. Debris therefore skips structures, dug-out crater floor and spots
            // already hit by an earlier pass, and a repeated spot gets one block.
            if (p.get(level, chunk, x, depth + 1, z).isAir()
                    && p.get(level, chunk, x, depth, z).equals(ground)) {
                p.put(level, chunk, x, depth + 1, z, state);
            }
        }
    }

    /**
     * Hollow box: the floor is always solid, the other faces keep a block where the noise is below
     * {@code keep}. The inside is carved to cave air.
     */
    private static void shell(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk,
                              int x0, int y0, int z0, int x1, int y1, int z1, BlockState wall,
                              double keep, int salt) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    if (!edge) {
                        p.put(level, chunk, x, y, z, CAVE_AIR);
                    } else if (y == y0 || p.noise(x, y, z, salt) < keep) {
                        p.put(level, chunk, x, y, z, wall);
                    }
                }
            }
        }
    }

    /** Shaft mouth at the piece centre: 3x3 opening from the bottom up to {@code y}, with a ladder. */
    private static void shaftMouth(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, int y) {
        int mx = p.sizeX / 2;
        int mz = p.sizeZ / 2;
        // The opening runs from y 0 to y inclusive, so y 0 cuts only the floor layer. The ladder
        // faces south and rests on the block just north of the opening.
        p.fill(level, chunk, mx - 1, 0, mz - 1, mx + 1, y, mz + 1, CAVE_AIR);
        for (int ly = 0; ly <= y; ly++) {
            p.put(level, chunk, mx, ly, mz - 1, ladder(Direction.SOUTH));
        }
    }

    // ---- Moon : the lunar module, fallen over later -------------------------
    private static void lander(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int depth = p.theme().sink;
        // Crater: interior dug out, regolith rim ring around it.
        for (int x = 0; x < p.sizeX; x++) {
            for (int z = 0; z < p.sizeZ; z++) {
                // Crater centred on (7, 7). Inside radius 6 the regolith floor is removed; from 6
                // to 7.3 a rim is laid on top. For example, (7, 12) at d 5 is dug out, and (7, 13)
                // at d 6 becomes rim.
                double d = Math.hypot(x - 7, z - 7);
                if (d < 6.0) {
                    p.put(level, chunk, x, depth, z, AIR);
                } else if (d < 7.3) {
                    p.put(level, chunk, x, depth + 1, z, c.regolith());
                }
            }
        }
        // Descent stage: a 5x5 casing box, leaning over near the top.
        for (int y = 0; y < 6; y++) {
            // Layers 4 and 5 shift one block east, so the top of the stage overhangs.
            int lean = y >= 4 ? 1 : 0;
            for (int x = 5; x <= 9; x++) {
                for (int z = 5; z <= 9; z++) {
                    boolean wall = x == 5 || x == 9 || z == 5 || z == 9;
                    if (!wall) {
                        p.put(level, chunk, x + lean, depth + y, z, CAVE_AIR);
                    } else if (p.noise(x, y, z, 11) < 0.93) {
                        p.put(level, chunk, x + lean, depth + y, z, c.casing());
                    }
                }
            }
        }
        // Floor and lid.
        p.fill(level, chunk, 6, depth, 6, 8, depth, 8, c.casing());
        // Lid at x 7..9 follows the one-block lean of the top layers (x 6..8 shifted by +1).
        p.fill(level, chunk, 7, depth + 6, 6, 9, depth + 6, 8, c.casing());
        p.put(level, chunk, 8, depth + 7, 7, c.casing());
        // Hatch on the north side.
        p.put(level, chunk, 7, depth + 2, 5, c.glass());
        p.fill(level, chunk, 7, depth + 1, 5, 7, depth + 2, 5, CAVE_AIR);
        p.put(level, chunk, 7, depth + 2, 5, CAVE_AIR);
        // Landing gear at the corners: trim legs slanting in toward the stage.
        for (int[] leg : new int[][] {{3, 3, 3}, {11, 3, 1}, {3, 11, 3}, {11, 11, 3}}) {
            for (int y = 0; y < leg[2]; y++) {
                p.put(level, chunk, leg[0] + (leg[0] < 7 ? y : -y), depth + y,
                        leg[1] + (leg[1] < 7 ? y : -y), c.trim());
            }
        }
        p.lectern(level, chunk, 6, depth + 1, 8, Direction.SOUTH, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 8, depth + 1, 8, Direction.NORTH, cache(p));
        // Flag pole with an accent flag.
        for (int y = 1; y <= 5; y++) {
            p.put(level, chunk, 2, depth + y, 12, c.trim());
        }
        p.fill(level, chunk, 3, depth + 4, 12, 4, depth + 5, 12, c.accent());
        for (int y = 1; y <= 6; y++) {
            p.put(level, chunk, 12, depth + y, 2, c.trim());
        }
        p.put(level, chunk, 12, depth + 7, 2, c.light()); // the mast light
        debris(p, level, chunk, c.casing(), 6, 12);
        debris(p, level, chunk, c.trim(), 4, 13);
    }

    // ---- Mars : the greenhouse dome, gutted decades ago ---------------------
    private static void dome(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int depth = p.theme().sink;
        final int m = 9;
        for (int x = 0; x < p.sizeX; x++) {
            for (int z = 0; z < p.sizeZ; z++) {
                double d = Math.hypot(x - m, z - m);
                if (d > 8.5) {
                    continue;
                }
                p.put(level, chunk, x, depth, z, c.casing());
                for (int y = 1; y <= 9; y++) {
                    // Radius shrinks with height. y 1 gives about 8.48, y 8 gives about 3.22, and
                    // y 9 goes negative under the root. Math.max clamps it to 0 so sqrt never
                    // returns NaN, which leaves only the centre column as skin.
                    double r = Math.sqrt(Math.max(0, 8.5 * 8.5 - (y - 0.5) * (y - 0.5) * 1.1));
                    // The skin is the 1.2-wide band just inside the radius at that height.
                    boolean skin = d <= r && d > r - 1.2;
                    if (skin) {
                        // The lowest ring is casing and is placed regardless of noise, so the base
                        // of the dome is always whole.
                        BlockState pane = y <= 1 ? c.casing() : c.glass();
                        if (y <= 1 || p.noise(x, y, z, 21) < 0.6) {
                            p.put(level, chunk, x, depth + y, z, pane);
                        }
                    }
                }
            }
        }
        // Main airlock on the north side: a 3-wide doorway.
        p.fill(level, chunk, m - 1, depth + 1, 1, m + 1, depth + 3, 1, CAVE_AIR);
        // Work bench along the west wall with a brewing stand and a cauldron.
        p.fill(level, chunk, 3, depth + 1, 6, 3, depth + 1, 12, c.trim());
        p.put(level, chunk, 3, depth + 2, 7, Blocks.BREWING_STAND.defaultBlockState());
        p.put(level, chunk, 3, depth + 2, 11, Blocks.CAULDRON.defaultBlockState());
        // Trim post on the east side, capped with glass.
        for (int y = 1; y <= 4; y++) {
            p.put(level, chunk, 14, depth + y, 9, c.trim());
        }
        p.put(level, chunk, 14, depth + 5, 9, c.glass());
        // Dead planter-lamp hanging in the middle.
        p.put(level, chunk, m, depth + 8, m, c.light());
        p.lectern(level, chunk, m, depth + 1, 12, Direction.SOUTH, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 4, depth + 1, 9, Direction.EAST, cache(p));
        // A small shed in the SE corner, partly fallen in.
        shell(p, level, chunk, 13, depth, 13, 17, depth + 4, 17, c.casing(), 0.85, 22);
        p.fill(level, chunk, 15, depth + 1, 13, 15, depth + 2, 13, CAVE_AIR);
        p.barrel(level, chunk, 16, depth + 1, 16, cache(p));
        debris(p, level, chunk, c.glass(), 8, 23);
    }

    // ---- Asteroids : the wreck, gone to rust, tethered to a vault shaft -----
    private static void tether(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int depth = p.theme().sink;
        final int m = 8;
        // Buried 7x7 casing box below the surface.
        shell(p, level, chunk, m - 3, 0, m - 3, m + 3, depth, m + 3, c.casing(), 0.9, 31);
        // Opened at the top, with a ladder down the north side.
        p.fill(level, chunk, m - 2, 1, m - 2, m + 2, depth + 1, m + 2, CAVE_AIR);
        for (int y = 1; y <= depth; y++) {
            p.put(level, chunk, m, y, m - 2, ladder(Direction.SOUTH));
        }
        // Iron bars between two vault chests on the south side.
        p.put(level, chunk, m, 1, m + 2, Blocks.IRON_BARS.defaultBlockState());
        p.chest(level, chunk, m - 2, 1, m + 2, Direction.NORTH, vaultLoot(p));
        p.chest(level, chunk, m + 2, 1, m + 2, Direction.NORTH, vaultLoot(p));
        // Trim posts at the corners joined by two beams up top, with the accent tether up the middle.
        for (int[] leg : new int[][] {{m - 3, m - 3}, {m + 3, m - 3}, {m - 3, m + 3}, {m + 3, m + 3}}) {
            for (int y = depth + 1; y <= depth + 8; y++) {
                p.put(level, chunk, leg[0], y, leg[1], c.trim());
            }
        }
        p.fill(level, chunk, m - 3, depth + 8, m - 3, m + 3, depth + 8, m - 3, c.trim());
        p.fill(level, chunk, m - 3, depth + 8, m + 3, m + 3, depth + 8, m + 3, c.trim());
        // Starts one above the box floor and runs up through the opening to just under the beams
        // at depth + 8.
        for (int y = 2; y <= depth + 7; y++) {
            p.put(level, chunk, m, y, m, c.accent());
        }
        // Small hut in the NW corner.
        shell(p, level, chunk, 0, depth, 0, 5, depth + 4, 5, c.casing(), 0.88, 32);
        p.fill(level, chunk, 2, depth + 1, 5, 3, depth + 2, 5, CAVE_AIR);
        p.put(level, chunk, 2, depth + 3, 2, c.light());
        p.lectern(level, chunk, 1, depth + 1, 1, Direction.SOUTH, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 4, depth + 1, 1, Direction.SOUTH, cache(p));
        debris(p, level, chunk, c.rock(), 10, 33);
    }

    // ---- Venus : the blast bunker, sealed before it burned -------------------
    private static void bunker(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int depth = p.theme().sink;
        shell(p, level, chunk, 1, 0, 1, 15, depth, 15, c.casing(), 1.0, 41);
        // Doubles the floor, so the usable floor inside the bunker is y 2; the chests, lectern and
        // bars all start there.
        p.fill(level, chunk, 1, 1, 1, 15, 1, 15, c.casing()); // second floor layer
        p.fill(level, chunk, 2, 2, 2, 14, depth - 1, 14, CAVE_AIR);
        // Trim ribs at x = 1, 8 and 15: posts at the end walls, beams under the ceiling.
        for (int x = 1; x <= 15; x += 7) {
            for (int y = 1; y <= depth; y++) {
                for (int z = 1; z <= 15; z++) {
                    if (z == 1 || z == 15 || y == depth) {
                        p.put(level, chunk, x, y, z, c.trim());
                    }
                }
            }
        }
        // Central hatch column: shaft through the middle, ladder on its south face.
        p.fill(level, chunk, 7, depth, 7, 9, depth + 3, 9, c.trim());
        p.fill(level, chunk, 8, 2, 8, 8, depth + 2, 8, CAVE_AIR);
        for (int y = 2; y <= depth + 2; y++) {
            p.put(level, chunk, 8, y, 7, c.trim());
        }
        for (int y = 2; y <= depth + 2; y++) {
            p.put(level, chunk, 8, y, 9, ladder(Direction.NORTH));
        }
        p.fill(level, chunk, 8, depth + 1, 9, 8, depth + 2, 9, CAVE_AIR);
        p.put(level, chunk, 8, depth + 1, 10, AIR); // headroom
        // Worn accent columns along the north wall.
        for (int x = 3; x <= 13; x += 2) {
            p.fillWorn(level, chunk, x, 2, 3, x, 4, 3, c.accent(), 0.6, 42 + x);
        }
        p.lectern(level, chunk, 3, 2, 8, Direction.EAST, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 3, 2, 12, Direction.EAST, cache(p));
        p.put(level, chunk, 3, depth - 1, 8, c.light());
        // Barred vault corner with a gap at the front and two vault chests.
        p.fill(level, chunk, 10, 2, 11, 14, depth - 1, 11, Blocks.IRON_BARS.defaultBlockState());
        p.fill(level, chunk, 10, 2, 11, 10, depth - 1, 14, Blocks.IRON_BARS.defaultBlockState());
        p.put(level, chunk, 12, 2, 11, CAVE_AIR);
        p.chest(level, chunk, 13, 2, 14, Direction.NORTH, vaultLoot(p));
        p.chest(level, chunk, 12, 2, 14, Direction.NORTH, vaultLoot(p));
        debris(p, level, chunk, c.accent(), 6, 43);
    }

    // ---- Mercury : the survey array, mothballed on the day's side ------------
    private static void array(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int depth = p.theme().sink;
        // Panel rows every fourth z: trim posts, an accent bar and daylight detectors, kept clear
        // of the central block.
        for (int row = 1; row < p.sizeZ; row += 4) {
            for (int x = 1; x < p.sizeX - 1; x++) {
                // Skips the square x and row 6..14 around the central hut and its plate.
                if (x >= 6 && x <= 14 && row >= 6 && row <= 14) {
                    continue;
                }
                if (p.noise(x, 0, row, 51) < 0.2) {
                    continue; // erosion of decades
                }
                // A post at x 1, 4, 7 and so on.
                if (x % 3 == 1) {
                    p.put(level, chunk, x, depth + 1, row, c.trim());
                }
                p.put(level, chunk, x, depth + 2, row, c.accent());
                p.put(level, chunk, x, depth + 2, row + 1, Blocks.DAYLIGHT_DETECTOR.defaultBlockState());
            }
        }
        // Central hut with a trim plate on top.
        shell(p, level, chunk, 7, depth, 7, 13, depth + 4, 13, c.casing(), 0.9, 52);
        // One block wider than the hut on each side.
        p.fill(level, chunk, 6, depth + 5, 6, 14, depth + 5, 14, c.trim()); // dish plate
        p.fill(level, chunk, 10, depth + 1, 7, 10, depth + 2, 7, CAVE_AIR); // north door
        p.lectern(level, chunk, 8, depth + 1, 12, Direction.SOUTH, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 12, depth + 1, 12, Direction.SOUTH, cache(p));
        p.put(level, chunk, 10, depth + 4, 10, c.light());
        // Basement under the hut, own access ladder, vault chests.
        shell(p, level, chunk, 7, 0, 7, 13, depth, 13, c.casing(), 1.0, 53);
        // Must follow the basement shell, which would otherwise close this hatch again.
        p.put(level, chunk, 8, depth, 8, CAVE_AIR);
        // The ladder rests on the basement wall block at z 7.
        for (int y = 1; y < depth; y++) {
            p.put(level, chunk, 8, y, 8, ladder(Direction.SOUTH));
        }
        p.chest(level, chunk, 12, 1, 12, Direction.WEST, vaultLoot(p));
        p.chest(level, chunk, 12, 1, 11, Direction.WEST, vaultLoot(p));
        p.put(level, chunk, 10, depth - 1, 10, c.light());
    }

    // ---- Io : the lava-fall platform, anchor cables still taut ---------------
    private static void station(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // Fixed deck height that ignores the theme's sink. Io's eraMachine spot at y 5 is deck + 1
        // and depends on this value.
        final int deck = 4; // platform deck y
        final int m = p.sizeX / 2;
        // Hardened lava-crust floor around the legs: ragged accent patches on the pit floor.
        for (int x = 0; x < p.sizeX; x++) {
            for (int z = 0; z < p.sizeZ; z++) {
                if (p.noise(x, 0, z, 61) < 0.18) {
                    p.put(level, chunk, x, 0, z, c.accent());
                }
            }
        }
        // Four trim legs down to the crust under an 11x11 deck.
        for (int[] leg : new int[][] {{2, 2}, {10, 2}, {2, 10}, {10, 10}}) {
            for (int y = 1; y < deck; y++) {
                p.put(level, chunk, leg[0], y, leg[1], c.trim());
            }
        }
        p.fill(level, chunk, 1, deck, 1, 11, deck, 11, c.casing());
        // Hut on the deck.
        shell(p, level, chunk, 2, deck, 2, 10, deck + 5, 10, c.casing(), 0.9, 62);
        p.fill(level, chunk, 5, deck + 2, 2, 7, deck + 3, 2, c.glass()); // north window
        // North doorway and the outside ladder up to the deck.
        p.fill(level, chunk, m, deck + 1, 2, m, deck + 2, 2, CAVE_AIR);
        for (int y = 1; y < deck; y++) {
            p.put(level, chunk, m, y, 1, ladder(Direction.NORTH));
        }
        // Replaces the deck block at z 1, so the climb continues to the doorway at deck + 1.
        p.put(level, chunk, m, deck, 1, ladder(Direction.NORTH));
        // Mast above the hut with a light on top.
        for (int y = deck + 6; y < p.sizeY - 1; y++) {
            p.put(level, chunk, 9, y, 9, c.trim());
        }
        p.put(level, chunk, 9, p.sizeY - 1, 9, c.light());
        p.lectern(level, chunk, 3, deck + 1, 9, Direction.EAST, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 9, deck + 1, 3, Direction.WEST, cache(p));
        // Casing plug under the deck, cut through by the shaft mouth.
        p.fill(level, chunk, m - 2, 0, m - 2, m + 2, deck - 1, m + 2, c.casing());
        shaftMouth(p, level, chunk, deck);
    }

    // ---- Europa : the cryo lab, beside a hole in the ice ---------------------
    private static void cryolab(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int m = p.sizeX / 2;
        // Accent patches strewn over the floor.
        for (int x = 0; x < p.sizeX; x++) {
            for (int z = 0; z < p.sizeZ; z++) {
                if (p.noise(x, 0, z, 71) < 0.3) {
                    p.put(level, chunk, x, 0, z, c.accent());
                }
            }
        }
        // Lab box 11x11 up to y 5, north door with glass panels beside it.
        shell(p, level, chunk, 1, 0, 1, 11, 5, 11, c.casing(), 0.92, 72);
        p.fill(level, chunk, m, 1, 1, m, 2, 1, CAVE_AIR);
        p.fill(level, chunk, 3, 3, 1, 4, 3, 1, c.glass());
        p.fill(level, chunk, 8, 3, 1, 9, 3, 1, c.glass());
        // Mast: 4 trim columns tapering toward the emitter at the top.
        for (int y = 6; y < p.sizeY - 1; y++) {
            // Legs step one block inward every four layers. y 6..9 sit at m ± 3, and y 10..13 at m
            // ± 2.
            int in = (y - 6) / 4;
            for (int[] leg : new int[][] {{m - 3 + in, m - 3 + in}, {m + 3 - in, m - 3 + in}, {m - 3 + in, m + 3 - in}, {m + 3 - in, m + 3 - in}}) {
                p.put(level, chunk, leg[0], y, leg[1], c.trim());
            }
        }
        p.put(level, chunk, m, p.sizeY - 1, m, c.light()); // emitter
        p.lectern(level, chunk, 2, 1, 9, Direction.EAST, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 10, 1, 9, Direction.WEST, cache(p));
        p.put(level, chunk, 2, 4, 2, c.light());
        // Shaft mouth in the middle of the floor.
        shaftMouth(p, level, chunk, 0);
    }

    // ---- Titan : the hydrocarbon refinery, gone under the lake ---------------
    private static void refinery(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int m = p.sizeX / 2;
        // Two round casing tanks, capped at y 7, worn by noise.
        for (int[] tank : new int[][] {{3, 3}, {11, 11}}) {
            for (int y = 1; y <= 7; y++) {
                int r = 2;
                for (int x = tank[0] - r; x <= tank[0] + r; x++) {
                    for (int z = tank[1] - r; z <= tank[1] + r; z++) {
                        double d = Math.hypot(x - tank[0], z - tank[1]);
                        // Wall ring where 1.3 < d <= 2.3, plus a full disc at y 7. For example,
                        // offset (1, 1) at d 1.41 is wall, (1, 0) at d 1.0 only appears in the
                        // cap, and (2, 2) at d 2.83 is outside.
                        if (d <= r + 0.3 && (d > r - 0.7 || y == 7) && p.noise(x, y, z, 81) < 0.9) {
                            p.put(level, chunk, x, y, z, c.casing());
                        }
                    }
                }
            }
        }
        // A trim stack, broken up above y 11.
        for (int y = 1; y < p.sizeY - 2; y++) {
            // Noise uses a fixed x and z, so only y varies. The stack is whole below y 11 and
            // about half kept above.
            if (y < 11 || p.noise(0, y, 0, 82) < 0.5) {
                p.put(level, chunk, 12, y, 2, c.trim());
            }
        }
        // Control hut in the middle: box, north door, lamp.
        shell(p, level, chunk, m - 3, 0, m - 3, m + 3, 5, m + 3, c.casing(), 0.9, 83);
        p.fill(level, chunk, m, 1, m - 3, m, 2, m - 3, CAVE_AIR);
        p.put(level, chunk, m - 2, 4, m, c.light());
        p.lectern(level, chunk, m - 2, 1, m + 2, Direction.SOUTH, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, m + 2, 1, m + 2, Direction.SOUTH, cache(p));
        p.fill(level, chunk, 5, 1, 12, 6, 1, 12, c.accent()); // cracked loading pad
        // Shaft mouth in the hut floor.
        shaftMouth(p, level, chunk, 0);
    }

    // ---- Pluto : the Beacon Array, a spire on a dead shelf -------------------
    private static void beacon(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int m = p.sizeX / 2;
        // Five layers are left above the tower: the roof deck at top + 1 and the lantern room up
        // to top + 4 = sizeY - 1.
        final int top = p.sizeY - 5;
        // Tower walls up to the roof, with glass bands on the north and south faces every sixth layer.
        for (int y = 0; y <= top; y++) {
            for (int x = 2; x <= 10; x++) {
                for (int z = 2; z <= 10; z++) {
                    boolean wall = x == 2 || x == 10 || z == 2 || z == 10;
                    if (wall) {
                        // Glass lands only on the north and south faces (z 2 and z 10), at x 3..9,
                        // on layers y 3, 9, 15 and so on.
                        boolean band = y % 6 == 3 && (x == 2 || x == 10 || z == 2 || z == 10) && x != 2 && x != 10;
                        p.put(level, chunk, x, y, z, band ? c.glass() : c.casing());
                    }
                }
            }
        }
        // Trim corners all the way up.
        for (int[] corner : new int[][] {{2, 2}, {10, 2}, {2, 10}, {10, 10}}) {
            for (int y = 0; y <= top; y++) {
                p.put(level, chunk, corner[0], y, corner[1], c.trim());
            }
        }
        // Casing floor, north door, ladder up the inside corner.
        p.fill(level, chunk, 3, 0, 3, 9, 0, 9, c.casing());
        p.fill(level, chunk, m, 1, 2, m, 2, 2, CAVE_AIR);
        // Ladder faces west, so it rests on the east wall at x 10.
        for (int y = 1; y <= top; y++) {
            p.put(level, chunk, 9, y, 9, ladder(Direction.WEST));
        }
        // Roof deck with a glass lantern room full of light, accent rods around it.
        p.fill(level, chunk, 2, top + 1, 2, 10, top + 1, 10, c.casing());
        shell(p, level, chunk, 4, top + 1, 4, 8, top + 4, 8, c.glass(), 1.0, 91);
        // Fills the whole cave-air interior of the glass room (x and z 5..7, top + 2 to top + 3)
        // with light.
        p.fill(level, chunk, 5, top + 2, 5, 7, top + 3, 7, c.light());
        for (int[] rod : new int[][] {{3, 6}, {9, 6}, {6, 3}, {6, 9}}) {
            p.put(level, chunk, rod[0], top + 2, rod[1], c.accent());
        }
        // Must follow the roof deck fill, which covered the ladder column; this lets the ladder
        // reach the roof.
        p.fill(level, chunk, 9, top + 1, 9, 9, top + 1, 9, ladder(Direction.WEST));
        p.lectern(level, chunk, 3, 1, 8, Direction.EAST, PlanetNotes.world(p.theme()));
        p.chest(level, chunk, 3, 1, 4, Direction.EAST, cache(p));
        // Shaft mouth in the tower floor.
        shaftMouth(p, level, chunk, 0);
    }

    // ---- shafts: straight ladder runs straight down --------------------------
    private static void shaft(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // Every layer is only walls and air, with no floor or cap, so stacked shafts join into one
        // open run.
        for (int y = 0; y < p.sizeY; y++) {
            for (int x = 0; x < 5; x++) {
                for (int z = 0; z < 5; z++) {
                    boolean wall = x == 0 || x == 4 || z == 0 || z == 4;
                    p.put(level, chunk, x, y, z, wall ? c.casing() : CAVE_AIR);
                }
            }
            p.put(level, chunk, 2, y, 1, ladder(Direction.SOUTH));
            // Wall light on the north side at y 4, 12, 20 and so on.
            if (y % 8 == 4) {
                p.put(level, chunk, 2, y, 0, c.light());
            }
        }
    }

    // ---- halls / corridors: local shell around underground space -------------
    private static void room(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        // z also uses s, so the room is square on sizeX whatever sizeZ is.
        final int s = p.sizeX - 1;
        final int h = p.sizeY - 1;
        final int m = s / 2;
        p.room(level, chunk, 0, 0, 0, s, h, s, c.casing());
        p.fill(level, chunk, 1, 0, 1, s - 1, 0, s - 1, c.rock());
        // Trim pillars in the corners.
        for (int[] pillar : new int[][] {{1, 1}, {s - 1, 1}, {1, s - 1}, {s - 1, s - 1}}) {
            p.fill(level, chunk, pillar[0], 1, pillar[1], pillar[0], h - 1, pillar[1], c.trim());
        }
        // Centre ceiling light. HUB replaces it with an open skylight.
        p.put(level, chunk, m, h, m, c.light());
        switch (p.kind()) {
            case HUB -> {
                p.put(level, chunk, m, h, m, CAVE_AIR); // skylight hole up top
                p.put(level, chunk, 2, h, 2, c.light());
                p.barrel(level, chunk, s - 2, 1, 2, cache(p));
            }
            case LAB -> {
                p.fill(level, chunk, 2, 1, 2, 2, 1, s - 2, c.trim()); // bench running south
                p.put(level, chunk, 2, 2, 3, Blocks.BREWING_STAND.defaultBlockState());
                p.put(level, chunk, 2, 2, s - 3, Blocks.CAULDRON.defaultBlockState());
                p.fill(level, chunk, s - 2, 1, 3, s - 2, 2, s - 3, c.glass()); // viewing plate
                p.chest(level, chunk, 3, 1, m, Direction.EAST, cache(p));
                // Machine hull of the theme's era, where the theme has one.
                TierPalette.Palette t = eraPalette(p.theme());
                if (t != null) {
                    p.put(level, chunk, s - 2, 1, s - 2, t.hull());
                }
            }
            case STORES -> {
                for (int x = 2; x <= s - 2; x += 2) {
                    for (int z = 2; z <= s - 2; z += 3) {
                        if (p.noise(x, 1, z, 101) < 0.35) {
                            p.barrel(level, chunk, x, 1, z, cache(p));
                        } else if (p.noise(x, 1, z, 102) < 0.6) {
                            p.put(level, chunk, x, 1, z, c.casing());
                        }
                    }
                }
                p.chest(level, chunk, m, 1, s - 2, Direction.NORTH, cache(p));
            }
            case QUARTERS -> {
                for (int z = 2; z <= s - 3; z += 3) {
                    p.bed(level, chunk, 2, 1, z, Direction.EAST, Blocks.BED.pick(DyeColor.LIGHT_GRAY).defaultBlockState());
                }
                p.put(level, chunk, s - 2, 1, m, Blocks.CRAFTING_TABLE.defaultBlockState());
                p.chest(level, chunk, s - 2, 1, 2, Direction.WEST, cache(p));
            }
            case ARCHIVE -> {
                // Bookshelves along the north and south walls, lectern mid-hall.
                for (int x = 2; x <= s - 2; x++) {
                    p.fill(level, chunk, x, 1, 1, x, 3, 1, Blocks.BOOKSHELF.defaultBlockState());
                    p.fill(level, chunk, x, 1, s - 1, x, 3, s - 1, Blocks.BOOKSHELF.defaultBlockState());
                }
                p.lectern(level, chunk, m, 1, m, Direction.SOUTH, PlanetNotes.archive(p.theme()));
                p.chest(level, chunk, 2, 1, m, Direction.EAST, cache(p));
            }
            case VAULT_STAIR -> {
                // Opening in the floor mid-room with a ladder stub going down.
                p.fill(level, chunk, m - 1, 0, m - 1, m + 1, 0, m + 1, CAVE_AIR);
                p.put(level, chunk, m, 0, m - 1, ladder(Direction.SOUTH));
            }
            default -> {
            }
        }
    }

    private static void corridor(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        boolean alongX = p.kind() == PlanetRuin.Kind.CORRIDOR_X;
        int length = alongX ? p.sizeX : p.sizeZ;
        for (int i = 0; i < length; i++) {
            for (int lateral = 0; lateral < 5; lateral++) {
                for (int y = 0; y < 5; y++) {
                    boolean wall = lateral == 0 || lateral == 4 || y == 0 || y == 4;
                    // Fixed 5x5 cross-section with a rock floor and casing walls and ceiling.
                    // lateral is z for CORRIDOR_X and x otherwise.
                    BlockState state = wall ? (y == 0 ? c.rock() : c.casing()) : CAVE_AIR;
                    if (alongX) {
                        p.put(level, chunk, i, y, lateral, state);
                    } else {
                        p.put(level, chunk, lateral, y, i, state);
                    }
                }
            }
            // Ceiling light at i 2, 7, 12 and so on along the corridor.
            if (i % 5 == 2) {
                if (alongX) {
                    p.put(level, chunk, i, 4, 2, c.light());
                } else {
                    p.put(level, chunk, 2, 4, i, c.light());
                }
            }
        }
    }

    private static void vault(PlanetRuin.Piece p, WorldGenLevel level, BoundingBox chunk, Palette c) {
        final int s = p.sizeX - 1;
        final int h = p.sizeY - 1;
        final int m = s / 2;
        p.room(level, chunk, 0, 0, 0, s, h, s, c.casing());
        p.fill(level, chunk, 1, 0, 1, s - 1, 0, s - 1, c.trim());
        // Entry hatch in the ceiling with a ladder down.
        p.fill(level, chunk, m - 1, h, m - 1, m + 1, h, m + 1, CAVE_AIR);
        // The ladder rests on the block at m - 2, which is the room interior below the ceiling.
        for (int y = 1; y <= h; y++) {
            p.put(level, chunk, m, y, m - 1, ladder(Direction.SOUTH));
        }
        // Strongbox wall: iron bars up to the ceiling, blasted open dead center.
        p.fill(level, chunk, 1, 1, s - 3, s - 1, h - 1, s - 3, Blocks.IRON_BARS.defaultBlockState());
        p.fill(level, chunk, m, 1, s - 3, m, 2, s - 3, CAVE_AIR);
        for (int x = 2; x <= s - 2; x += 2) {
            p.chest(level, chunk, x, 1, s - 1, Direction.NORTH, vaultLoot(p));
        }
        p.put(level, chunk, 2, h - 1, 2, c.light());
        p.put(level, chunk, s - 2, h - 1, 2, c.light());
    }

    private PlanetRuins() {
    }
}
