package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The End rooms of the relay complex, built from end stone, purpur and a few
 * EV-tier machine blocks.
 */
final class EndRuins {

    /**
     * Kinds not listed here draw nothing in this class.
     */
    static void draw(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        switch (p.kind()) {
            case RELAY_PLATFORM -> platform(p, level, chunk);
            case BEACON_FRAME -> beaconFrame(p, level, chunk);
            case STAR_OBSERVATORY -> observatory(p, level, chunk);
            case RELAY_QUARTERS -> quarters(p, level, chunk);
            case RELAY_VAULT -> vault(p, level, chunk);
            default -> {
            }
        }
    }

    private static BlockState state(net.minecraft.world.level.block.Block block) {
        return block.defaultBlockState();
    }

    private static BlockState pillar() {
        return state(Blocks.PURPUR_PILLAR).setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    /**
     * Noise below 0.15 gives end stone, 0.15 to 0.30 purpur, and the rest end stone bricks. The
     * checks must stay in ascending order.
     */
    private static BlockState wall(double n) {
        if (n < 0.15) {
            return state(Blocks.END_STONE);
        }
        if (n < 0.30) {
            return state(Blocks.PURPUR_BLOCK);
        }
        return state(Blocks.END_STONE_BRICKS);
    }

    // -------------------------------------------------------------- //
    // The relay platform: an end-stone deck with a purpur rim.
    // -------------------------------------------------------------- //

    private static void platform(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        int w = p.sizeX - 1;
        int d = p.sizeZ - 1;
        int top = p.sizeY - 1;
        p.foundation(level, chunk, 0, 0, w, d, state(Blocks.END_STONE));

        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // Solid end stone below the deck.
                for (int y = 0; y < top; y++) {
                    p.put(level, chunk, x, y, z, state(Blocks.END_STONE));
                }
                // The outer ring of the deck is purpur. Inside it, noise below 0.10 leaves plain
                // end stone among the bricks.
                boolean ring = x == 0 || z == 0 || x == w || z == d;
                double n = p.noise(x, top, z, 1);
                BlockState deck = ring ? state(Blocks.PURPUR_BLOCK)
                        : n < 0.10 ? state(Blocks.END_STONE) : state(Blocks.END_STONE_BRICKS);
                p.put(level, chunk, x, top, z, deck);
            }
        }

        // A ladder from the base up to the deck.
        for (int y = 0; y <= top; y++) {
            // This runs after the solid fill, so the ladder replaces those blocks. Facing west, it
            // hangs on the block at x=6. The column stays at (5, 15) whatever the piece size.
            p.put(level, chunk, 5, y, 15,
                    state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        }

        for (int[] at : new int[][]{{1, 1}, {w - 1, 1}, {1, d - 1}, {w - 1, d - 1}}) {
            // A corner keeps its end rod when its noise is below 0.75, and the rod replaces the
            // deck block there.
            if (p.noise(at[0], 9, at[1], 2) < 0.75) {
                p.put(level, chunk, at[0], top, at[1], state(Blocks.END_ROD));
            }
        }
    }

    // -------------------------------------------------------------- //
    // The beacon frame: pillar legs, copper pipe rings and a barred cage.
    // -------------------------------------------------------------- //

    private static void beaconFrame(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        int w = p.sizeX - 1;
        int d = p.sizeZ - 1;
        // The cage spans five layers from here, so its roof sits at sizeY - 2; with sizeY 20 the
        // cage runs from y=14 to y=18.
        int cage = p.sizeY - 6;                      // Bottom of the cage.
        p.clear(level, chunk, 0, 0, w, d, 0, p.sizeY - 1);

        // A ring of EV casing on the floor around an EV hull.
        BlockState casing = TierPalette.of(VoltageTier.EV).casing();
        // Casing forms the 5x5 outline from x,z 2 to 6, and the hull at (4, 4) sits in its middle.
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                boolean ring = x == 2 || x == 6 || z == 2 || z == 6;
                if (ring) {
                    p.put(level, chunk, x, 0, z, casing);
                }
            }
        }
        p.put(level, chunk, 4, 0, 4, state(ModBlocks.EV_HULL.get()));

        // Purpur pillar legs at the corners; some stop short of the cage.
        int stands = cage - 2 + (int) (3 * p.noise(0, 30, 0, 3));
        for (int[] leg : new int[][]{{1, 1}, {w - 1, 1}, {1, d - 1}, {w - 1, d - 1}}) {
            // Short legs top out at stands - 6, and full legs reach cage + 1, one layer into the
            // cage. With cage 14 and noise 0.5, stands is 13 and a short leg ends at y=7.
            int height = p.noise(leg[0], 31, leg[1], 4) < 0.25 ? stands - 6 : cage + 1;
            for (int y = 0; y <= height; y++) {
                p.put(level, chunk, leg[0], y, leg[1], pillar());
            }
        }

        // Copper pipe rings every five blocks up, with gaps.
        for (int y = 4; y < cage; y += 5) {
            // Rings sit at y=4, 9, 14 and so on, and stop below the cage bottom.
            for (int i = 1; i < w; i++) {
                // One noise value per i decides all four sides, so a gap falls at the same offset
                // on every side of the ring.
                if (p.noise(i, y, 0, 5) < 0.8) {
                    p.put(level, chunk, i, y, 1, FerrantBlocks.pipe());
                    p.put(level, chunk, i, y, d - 1, FerrantBlocks.pipe());
                    p.put(level, chunk, 1, y, i, FerrantBlocks.pipe());
                    p.put(level, chunk, w - 1, y, i, FerrantBlocks.pipe());
                }
            }
        }

        // The cage: a shell of iron bars with a few missing.
        for (int x = 2; x <= 6; x++) {
            for (int y = cage; y <= cage + 4; y++) {
                for (int z = 2; z <= 6; z++) {
                    boolean shell = x == 2 || x == 6 || y == cage || y == cage + 4 || z == 2 || z == 6;
                    // Bars go only on the outer faces of the 5x5x5 block from x,z 2 to 6, so the
                    // 3x3x3 inside stays as cleared air.
                    if (shell && p.noise(x, y, z, 6) < 0.85) {
                        p.put(level, chunk, x, y, z, state(Blocks.IRON_BARS));
                    }
                }
            }
        }

        // A sea lantern at the centre of the cage with an end rod on each face.
        int cy = cage + 2;
        p.put(level, chunk, 4, cy, 4, state(Blocks.SEA_LANTERN));
        for (Direction way : Direction.values()) {
            // Every offset stays inside the cage's hollow (x,z 3 to 5, y cage+1 to cage+3), so no
            // rod replaces a bar.
            p.put(level, chunk, 4 + way.getStepX(), cy + way.getStepY(), 4 + way.getStepZ(),
                    state(Blocks.END_ROD).setValue(BlockStateProperties.FACING, way));
        }
    }

    // -------------------------------------------------------------- //
    // The observatory: a round room under a glass dome.
    // -------------------------------------------------------------- //

    private static void observatory(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        int w = p.sizeX - 1;
        int d = p.sizeZ - 1;
        // The centre comes from sizeX for both axes, so the circle is centred in z only when sizeZ
        // equals sizeX. With sizeX 11, c is 5.0, matching the telescope column at (5, 5).
        double c = w / 2.0;

        // The round floor on an end-stone base, cleared above, with the wall ring.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                double r = Math.hypot(x - c, z - c);
                // Cells farther than 5.4 from the centre are left untouched. The band from 4.3 to
                // 5.4 becomes the wall.
                if (r > 5.4) {
                    continue;
                }
                p.post(level, chunk, x, -1, z, state(Blocks.END_STONE), 12);
                // Everything above the floor inside the circle becomes air before the wall and
                // fittings are placed.
                p.fill(level, chunk, x, 1, z, x, p.sizeY - 1, z, state(Blocks.AIR));
                p.put(level, chunk, x, 0, z, (x + z) % 2 == 0
                        ? state(Blocks.PURPUR_BLOCK) : state(Blocks.END_STONE_BRICKS));

                if (r >= 4.3) {
                    // The wall, with purple glass panes at y=3 and a doorway
                    // left open at the far end.
                    int top = 3 + (int) (3 * p.noise(x, 20, z, 2));
                    // top is at least 3, so the pane layer at y=3 is always built.
                    for (int y = 1; y <= top; y++) {
                        // In an 11 by 11 piece the cell (5, d) lies at distance 5, inside the wall
                        // band. Skipping y 1 and 2 there leaves a two-high doorway.
                        if (z == d && x == 5 && y <= 2) {
                            continue;
                        }
                        boolean pane = y == 3 && (x + z) % 3 == 0;
                        BlockState s = pane ? state(Blocks.STAINED_GLASS.pick(DyeColor.PURPLE))
                                : wall(p.noise(x, y, z, 3));
                        p.put(level, chunk, x, y, z, s);
                    }
                }
            }
        }

        // The dome: a shell of glass and tinted glass, with gaps.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                for (int y = 5; y <= 10; y++) {
                    // The shell radius shrinks with height: about 4.9 at y=5, 1.6 at y=9, and 0 at
                    // y=10. There the negative value is clamped, so only cells within 0.7 of the
                    // centre remain.
                    double shell = Math.sqrt(Math.max(0, 25 - (y - 4) * (y - 4) * 0.9));
                    // A cell joins the dome when its horizontal distance lies within 0.7 of that
                    // radius, which gives a shell about 1.4 blocks thick.
                    if (Math.abs(Math.hypot(x - c, z - c) - shell) < 0.7
                            && p.noise(x, y, z, 4) < 0.6) {
                        boolean ribbed = p.noise(x, y, z, 5) < 0.4;
                        p.put(level, chunk, x, y, z, ribbed
                                ? state(Blocks.TINTED_GLASS) : state(Blocks.GLASS));
                    }
                }
            }
        }

        // The telescope: a pillar, a copper block, a tinted glass lens and an end rod.
        p.put(level, chunk, 5, 1, 5, pillar());
        // The telescope is placed after the clearing pass, so the air fill does not erase it.
        p.put(level, chunk, 5, 2, 5, FerrantBlocks.pipeBlock());
        p.put(level, chunk, 5, 3, 5, state(Blocks.TINTED_GLASS));
        p.put(level, chunk, 5, 4, 5, state(Blocks.END_ROD));

        // A loot chest, a lectern with notes, a cartography table and an EV hull with cable.
        p.chest(level, chunk, 2, 1, 5, Direction.EAST, FerrantPiece.loot(RuinRoom.STAR_OBSERVATORY.loot));
        p.lectern(level, chunk, 8, 1, 5, Direction.WEST, FerrantNotes.end("relay_keeper"));
        p.put(level, chunk, 5, 1, 2, state(Blocks.CARTOGRAPHY_TABLE));
        TierPalette.Palette ev = TierPalette.of(VoltageTier.EV);
        p.put(level, chunk, 8, 1, 7, ev.hull());
        p.put(level, chunk, 8, 2, 7, ev.cable());
    }

    // -------------------------------------------------------------- //
    // Quarters: a walled room with doors, bunks and stores.
    // -------------------------------------------------------------- //

    private static void quarters(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        int w = p.sizeX - 1;
        int d = p.sizeZ - 1;
        p.foundation(level, chunk, 0, 0, w, d, state(Blocks.END_STONE));
        p.clear(level, chunk, 0, 0, w, d, 1, p.sizeY - 1);

        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                p.put(level, chunk, x, 0, z, state(Blocks.PURPUR_BLOCK));
                if (x == 0 || z == 0 || x == w || z == d) {
                    // The loop caps the wall height at 5, one below the slab ceiling at y=6.
                    int top = 2 + (int) (4 * p.noise(x, 20, z, 2));
                    for (int y = 1; y <= Math.min(5, top); y++) {
                        // This leaves a two-high door gap at z=4 in both x-side walls.
                        if ((x == 0 || x == w) && z == 4 && y <= 2) {
                            continue;                   // The door.
                        }
                        // Corner posts are purpur pillars; the other wall blocks follow wall().
                        BlockState s = (x == 0 || x == w) && (z == 0 || z == d)
                                ? pillar() : wall(p.noise(x, y, z, 3));
                        p.put(level, chunk, x, y, z, s);
                    }
                }
            }
        }

        // A patchy purpur-slab ceiling.
        for (int x = 1; x < w; x++) {
            for (int z = 1; z < d; z++) {
                if (p.noise(x, 6, z, 4) < 0.5) {
                    p.put(level, chunk, x, 6, z, state(Blocks.PURPUR_SLAB));
                }
            }
        }

        // The bunks (purpur slabs with carpet), then barrels, a chest and a
        // brewing stand along the back.
        for (int z = 1; z <= 2; z++) {
            for (int x : new int[]{1, 7}) {
                p.put(level, chunk, x, 1, z, state(Blocks.PURPUR_SLAB));
                // Carpet sits on top of each slab bunk at x=1 and x=7.
                p.put(level, chunk, x, 2, z, state(Blocks.CARPET.pick(DyeColor.WHITE)));
            }
        }
        p.put(level, chunk, 1, 1, 7, state(Blocks.BARREL));
        p.put(level, chunk, 2, 1, 7, state(Blocks.BARREL));
        p.chest(level, chunk, 7, 1, 7, Direction.WEST, FerrantPiece.loot(RuinRoom.RELAY_QUARTERS.loot));
        p.put(level, chunk, 4, 1, 7, state(Blocks.BREWING_STAND));
    }

    // -------------------------------------------------------------- //
    // The vault: a closed purpur room with a ladder up through it.
    // -------------------------------------------------------------- //

    private static void vault(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox chunk) {
        int w = p.sizeX - 1;
        int d = p.sizeZ - 1;
        int h = p.sizeY - 1;

        // Purpur shell, with the walls patched in obsidian.
        p.room(level, chunk, 0, 0, 0, w, h, d, state(Blocks.PURPUR_BLOCK));
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                if (x == 0 || z == 0 || x == w || z == d) {
                    // Only y 1 to h-1 of the side walls is patched, so the floor and roof stay
                    // purpur.
                    for (int y = 1; y < h; y++) {
                        if (p.noise(x, y, z, 1) < 0.3) {
                            p.put(level, chunk, x, y, z, state(Blocks.OBSIDIAN));
                        }
                    }
                }
            }
        }
        for (int y = 1; y <= h; y++) {
            // The ladder reaches y=h and replaces the roof block at (4, 4), opening a way through
            // the top. Facing west, it hangs on the purpur column at x=5 and, at the top, on the
            // roof block there.
            p.put(level, chunk, 4, y, 4, state(Blocks.LADDER)
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        }
        // A purpur column behind the ladder.
        p.fill(level, chunk, 5, 1, 4, 5, h - 1, 4, state(Blocks.PURPUR_BLOCK));

        // Two loot chests, a lectern with notes and an endermite spawner.
        p.chest(level, chunk, 1, 1, 1, Direction.SOUTH, FerrantPiece.loot(RuinRoom.RELAY_VAULT.loot));
        p.chest(level, chunk, w - 1, 1, d - 1, Direction.NORTH, FerrantPiece.loot(RuinRoom.RELAY_VAULT.loot));
        p.lectern(level, chunk, 1, 1, d - 1, Direction.NORTH, FerrantNotes.end("beacon_charter"));
        p.spawner(level, chunk, w - 1, 1, 1, EntityTypes.ENDERMITE);
        p.put(level, chunk, 4, 1, d - 1, state(Blocks.END_ROD));
    }

    private EndRuins() {
    }
}
