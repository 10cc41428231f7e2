package com.belvatix.client.guide;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/**
 * The map page's terrain: one colour per block column, kept in tiles of 128 x 128 columns (8 x 8
 * chunks) that are drawn a few chunks per frame, nearest the player first, and kept least recently
 * seen first out up to {@link CodexAdvancementsSettings#MAP_MAX_TILES}. The surface and the cave
 * view have tiles of their own.
 */
public final class MapTiles {
    static final int TILE = 128;
    private static final int CHUNKS = TILE / 16;
    /** How far from the player, in chunks, chunks are looked for: past the client's view distance nothing is loaded. */
    private static final int REACH = 32;
    /** The chunks round the player are drawn again this often, so the map follows the world changing. */
    private static final long REFRESH_MS = 5000;
    /** A cave chunk is drawn again once the head has moved this far up or down since. */
    private static final int CAVE_DRIFT = 2;
    /** Blocks per cell for each detail level: the full tile, then 4 x 4 averages of the level before. */
    private static final int[] STEPS = {1, 4, 16, 64};

    private static final class Tile {
        /** ARGB per cell for each level of {@link #STEPS}; alpha 0 where nothing is drawn yet. */
        final int[][] levels = new int[STEPS.length][];
        boolean averagesStale;
        /** Per chunk of the tile: when it was drawn (0 never), whether with shading, and at what head height. */
        final long[] drawnAt = new long[CHUNKS * CHUNKS];
        final boolean[] detailed = new boolean[CHUNKS * CHUNKS];
        final int[] headY = new int[CHUNKS * CHUNKS];

        Tile() {
            for (int i = 0; i < STEPS.length; i++) {
                int side = TILE / STEPS[i];
                levels[i] = new int[side * side];
            }
        }

        /** Rebuilds the averaged levels from the full one. */
        void average() {
            if (!averagesStale) return;
            averagesStale = false;
            for (int i = 1; i < STEPS.length; i++) {
                int side = TILE / STEPS[i];
                int below = side * 4;
                for (int z = 0; z < side; z++) {
                    for (int x = 0; x < side; x++) {
                        levels[i][z * side + x] = MapMath.average4x4(levels[i - 1], z * 4 * below + x * 4, below);
                    }
                }
            }
        }
    }

    /** Access-ordered, so the eldest entry is the least recently seen tile. */
    private static final LinkedHashMap<Long, Tile> TILES = new LinkedHashMap<>(64, 0.75f, true);
    private static WeakReference<ClientLevel> drawnFor = new WeakReference<>(null);
    private static MapMath.@Nullable Style drawnStyle;

    private MapTiles() {}

    private static long key(boolean caves, int tileX, int tileZ) {
        return (((long) tileX << 32) | (tileZ & 0xFFFFFFFFL)) * 2 + (caves ? 1 : 0);
    }

    static boolean loaded(ClientLevel level, int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ);
    }

    /** Draws up to the per-frame budget of the chunks in view that are missing or out of date, nearest the player first. */
    static void update(ClientLevel level, int playerChunkX, int playerChunkZ, boolean caves, int headY,
                       int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ, boolean detailed) {
        MapMath.Style style = CodexAdvancementsSettings.MAP_STYLE.get();
        // Another world or dimension, or another style, starts the map over.
        if (drawnFor.get() != level || style != drawnStyle) {
            TILES.clear();
            drawnFor = new WeakReference<>(level);
            drawnStyle = style;
        }
        int budget = CodexAdvancementsSettings.MAP_CHUNKS_PER_FRAME.get();
        long now = System.currentTimeMillis();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // Rings of growing distance round the player's chunk.
        for (int r = 0; r <= REACH && budget > 0; r++) {
            for (int i = 0; i < Math.max(1, 8 * r) && budget > 0; i++) {
                int dx, dz;
                if (r == 0) {
                    dx = 0;
                    dz = 0;
                } else if (i < 2 * r + 1) {
                    dx = i - r;
                    dz = -r;
                } else if (i < 4 * r + 2) {
                    dx = i - 3 * r - 1;
                    dz = r;
                } else if (i < 6 * r + 1) {
                    dx = -r;
                    dz = i - 5 * r - 1;
                } else {
                    dx = r;
                    dz = i - 7 * r;
                }
                int cx = playerChunkX + dx, cz = playerChunkZ + dz;
                if (cx < minChunkX || cx > maxChunkX || cz < minChunkZ || cz > maxChunkZ || !loaded(level, cx, cz)) continue;
                Tile tile = TILES.get(key(caves, Math.floorDiv(cx, CHUNKS), Math.floorDiv(cz, CHUNKS)));
                int slot = Math.floorMod(cz, CHUNKS) * CHUNKS + Math.floorMod(cx, CHUNKS);
                boolean stale = tile == null || tile.drawnAt[slot] == 0
                        || detailed && !tile.detailed[slot]
                        || caves && Math.abs(tile.headY[slot] - headY) > CAVE_DRIFT
                        || r <= 1 && now - tile.drawnAt[slot] > REFRESH_MS;
                if (!stale) continue;
                if (tile == null) tile = newTile(caves, Math.floorDiv(cx, CHUNKS), Math.floorDiv(cz, CHUNKS));
                draw(level, tile, cx, cz, caves, headY, detailed, style, probe);
                tile.drawnAt[slot] = now;
                tile.detailed[slot] = detailed;
                tile.headY[slot] = headY;
                budget--;
            }
        }
    }

    private static Tile newTile(boolean caves, int tileX, int tileZ) {
        Tile tile = new Tile();
        TILES.put(key(caves, tileX, tileZ), tile);
        int max = CodexAdvancementsSettings.MAP_MAX_TILES.get();
        for (Iterator<Tile> eldest = TILES.values().iterator(); TILES.size() > max && eldest.hasNext(); ) {
            eldest.next();
            eldest.remove();
        }
        return tile;
    }

    /** Colours one chunk's 16 x 16 columns into its tile. */
    private static void draw(ClientLevel level, Tile tile, int chunkX, int chunkZ, boolean caves, int headY,
                             boolean detailed, MapMath.Style style, BlockPos.MutableBlockPos probe) {
        int[] cells = tile.levels[0];
        int offX = Math.floorMod(chunkX, CHUNKS) * 16, offZ = Math.floorMod(chunkZ, CHUNKS) * 16;
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int x = chunkX * 16 + dx, z = chunkZ * 16 + dz;
                cells[(offZ + dz) * TILE + offX + dx] = caves
                        ? caveColour(level, x, z, headY, style, probe)
                        : surfaceColour(level, x, z, detailed, style, probe);
            }
        }
        tile.averagesStale = true;
    }

    private static int mapColour(ClientLevel level, BlockState state, BlockPos pos) {
        return 0xFF000000 | state.getMapColor(level, pos).col;
    }

    /** The top block's colour, seen through water, with hill shading and (on parchment) contour lines when detailed. */
    static int surfaceColour(ClientLevel level, int x, int z, boolean detailed, MapMath.Style style,
                             BlockPos.MutableBlockPos probe) {
        int minY = level.getMinY();
        int h = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        int y = h - 1;
        if (y < minY) return 0;
        BlockState state = level.getBlockState(probe.set(x, y, z));
        // Blocks with no map colour (glass, for one) show what lies under them.
        for (int i = 0; i < 16 && y > minY && state.getMapColor(level, probe) == MapColor.NONE; i++) {
            state = level.getBlockState(probe.set(x, --y, z));
        }
        int depth = 0;
        while (state.is(Blocks.WATER) && y > minY && depth < 32) {
            depth++;
            state = level.getBlockState(probe.set(x, --y, z));
        }
        int colour = mapColour(level, state, probe);
        if (depth > 0) {
            return MapMath.styled(MapMath.water(colour, 0xFF000000 | MapColor.WATER.col, depth - 1), style);
        }
        if (!detailed) return MapMath.styled(colour, style);
        int west = level.getHeight(Heightmap.Types.WORLD_SURFACE, x - 1, z);
        int north = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1);
        colour = MapMath.styled(MapMath.shade(colour, MapMath.hillShade(h, west, north)), style);
        if (style == MapMath.Style.PARCHMENT && MapMath.contour(h, west, north, MapMath.CONTOUR)) {
            colour = MapMath.lerp(colour, MapMath.INK, 0.45);
        }
        return colour;
    }

    /** The floor below the head, darker the further down, rock where the head is in stone. */
    static int caveColour(ClientLevel level, int x, int z, int headY, MapMath.Style style, BlockPos.MutableBlockPos probe) {
        int floor = MapColumns.floorBelow(level, level.getMinY(), level.getMaxY(), x, z, headY, probe);
        if (floor == MapColumns.SOLID) return MapMath.ROCK;
        BlockState state = level.getBlockState(probe.set(x, floor, z));
        int colour = MapMath.shade(mapColour(level, state, probe), MapMath.caveShade(headY - floor));
        if (MapColumns.flooded(level, x, z, floor, probe)) {
            int depth = 0;
            while (floor + 1 + depth < headY && level.getBlockState(probe.set(x, floor + 1 + depth, z)).is(Blocks.WATER)) depth++;
            colour = MapMath.water(colour, 0xFF000000 | MapColor.WATER.col, depth);
        }
        return MapMath.styled(colour, style);
    }

    /** Draws the drawn cells in view, at the finest level whose cells are at least a pixel wide. */
    static void render(GuiGraphicsExtractor graphics, boolean caves, int x, int y, int w, int h,
                       double centreX, double centreZ, double pixelsPerBlock) {
        if (drawnFor.get() == null || TILES.isEmpty()) return;
        int level = 0;
        while (level < STEPS.length - 1 && STEPS[level] * pixelsPerBlock < 1) level++;
        int step = STEPS[level];
        int side = TILE / step;
        double midX = x + w / 2.0, midY = y + h / 2.0;
        int cellX0 = Math.floorDiv((int) Math.floor(MapMath.toWorld(x, centreX, midX, pixelsPerBlock)), step);
        int cellX1 = Math.floorDiv((int) Math.floor(MapMath.toWorld(x + w, centreX, midX, pixelsPerBlock)), step);
        int cellZ0 = Math.floorDiv((int) Math.floor(MapMath.toWorld(y, centreZ, midY, pixelsPerBlock)), step);
        int cellZ1 = Math.floorDiv((int) Math.floor(MapMath.toWorld(y + h, centreZ, midY, pixelsPerBlock)), step);
        for (int cz = cellZ0; cz <= cellZ1; cz++) {
            int sy0 = Math.max(y, screen(cz, step, centreZ, midY, pixelsPerBlock));
            int sy1 = Math.min(y + h, screen(cz + 1, step, centreZ, midY, pixelsPerBlock));
            if (sy1 <= sy0) continue;
            int tileZ = Math.floorDiv(cz, side);
            Tile tile = null;
            int tileX = Integer.MIN_VALUE;
            // Neighbouring cells of one colour are filled as one run.
            int runColour = 0, runStart = 0, runEnd = 0;
            for (int cx = cellX0; cx <= cellX1; cx++) {
                if (Math.floorDiv(cx, side) != tileX) {
                    tileX = Math.floorDiv(cx, side);
                    tile = TILES.get(key(caves, tileX, tileZ));
                    if (tile != null) tile.average();
                }
                int colour = tile == null ? 0
                        : tile.levels[level][Math.floorMod(cz, side) * side + Math.floorMod(cx, side)];
                // Cells mostly undrawn leave the paper showing.
                if ((colour >>> 24) < 0x80) colour = 0;
                int sx0 = Math.max(x, screen(cx, step, centreX, midX, pixelsPerBlock));
                int sx1 = Math.min(x + w, screen(cx + 1, step, centreX, midX, pixelsPerBlock));
                if (colour != runColour) {
                    if (runColour != 0 && runEnd > runStart) graphics.fill(runStart, sy0, runEnd, sy1, runColour | 0xFF000000);
                    runColour = colour;
                    runStart = sx0;
                }
                runEnd = sx1;
            }
            if (runColour != 0 && runEnd > runStart) graphics.fill(runStart, sy0, runEnd, sy1, runColour | 0xFF000000);
        }
    }

    /** The screen coordinate of a cell edge. */
    private static int screen(int cell, int step, double centre, double mid, double pixelsPerBlock) {
        return (int) Math.floor(MapMath.toScreen((double) cell * step, centre, mid, pixelsPerBlock));
    }
}
