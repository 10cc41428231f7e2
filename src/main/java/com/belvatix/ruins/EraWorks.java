/*
 * Draws twelve kinds of ruined industrial site into a world-gen level, writing blocks through the
 * piece and clipped to the given chunk box. draw looks up a material stock and a tier palette from
 * the piece's kind, then dispatches on the kind's shape to one drawer. Most drawers take g, the
 * kind's sink, as ground level, lay a base with WorksKit.pad, then add walls, machines, loot and
 * notes at coordinates that run from 0 to sizeX − 1 and sizeZ − 1. Damage and variation come from
 * p.noise, keyed by position plus a salt number that differs per feature. A later put on the same
 * cell replaces an earlier one, so the order of steps decides which block stays.
 */
package com.belvatix.ruins;

import com.belvatix.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Structure drawers for the ruined works. Each draws with its {@link WorksKit.Stock} and the
 * {@link TierPalette} for its kind into the clip. Some also place a spawner: magma cubes in the
 * basalt quarry, blazes in the refinery, an endermite in the void lab.
 */
final class EraWorks {

    /** Draws the ruin for {@code p}'s kind into the clip. */
    static void draw(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk) {
        // The stock and the palette are resolved once here and passed down, so every drawer for a
        // piece uses the same materials.
        WorksKit.Stock c = WorksKit.stock(p.kind());
        // The palette is keyed by the kind's shown() value rather than by the kind itself.
        TierPalette.Palette t = TierPalette.of(p.kind().shown());
        switch (p.kind().shape) {
            case COKE_WORKS -> cokeWorks(p, level, chunk, c, t);
            case WINDMILL -> windmill(p, level, chunk, c, t);
            case MINE_HEAD -> mineHead(p, level, chunk, c, t);
            case RAIL_DEPOT -> railDepot(p, level, chunk, c, t);
            case ROCKET_YARD -> rocketYard(p, level, chunk, c, t);
            case FACTORY_HALL -> factoryHall(p, level, chunk, c, t);
            case LAVA_PUMP -> lavaPump(p, level, chunk, c, t);
            case BASALT_QUARRY -> basaltQuarry(p, level, chunk, c, t);
            case NETHER_REFINERY -> netherRefinery(p, level, chunk, c, t);
            case VOID_LAB -> voidLab(p, level, chunk, c, t);
            case CRYSTAL_ARRAY -> crystalArray(p, level, chunk, c, t);
            case SUPPLY_DEPOT -> supplyDepot(p, level, chunk, c, t);
            // Any shape not listed above ends up here, so calling draw for such a kind fails at
            // once with an IllegalStateException instead of drawing nothing.
            default -> throw new IllegalStateException(p.kind() + " is drawn by WorldWorks");
        }
    }

    /**
     * Returns a bottom slab of the given block; the block must carry SlabBlock.TYPE, or
     * Minecraft's setValue throws IllegalArgumentException.
     */
    private static BlockState slab(Block b) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    /**
     * Returns a plain rail with the given shape; every caller in this class passes EAST_WEST, so
     * the rails run along x.
     */
    private static BlockState rail(RailShape shape) {
        return Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape);
    }

    /**
     * Returns a pillar block turned to the given axis; the water-tower legs use Y, so the logs
     * stand upright.
     */
    private static BlockState log(Block b, Direction.Axis axis) {
        return b.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    private static void cokeWorks(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // w and d are the largest x and z inside the piece; d is only passed on to the second note
        // position.
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        WorksKit.pad(p, level, chunk, c);
        BlockState oven = WorksKit.s(ModBlocks.COKE_OVEN_BRICKS.get());
        // Four bee-hive ovens in a row, openings facing the open front.
        for (int i = 0; i < 4; i++) {
            // The ovens start at x0 = 1, 5, 9 and 13, each three wide, so one block of gap is left
            // between neighbours; all stand at z = 7 to 9.
            int x0 = 1 + 4 * i, z0 = 7;
            // Salt 10 decides per oven whether its crown has fallen; below 0.3 the top layer is
            // skipped and no chimney block is placed.
            boolean fallen = p.noise(i, 0, 0, 10) < 0.3;
            for (int x = x0; x <= x0 + 2; x++) {
                for (int z = z0; z <= z0 + 2; z++) {
                    for (int y = g + 1; y <= g + 3; y++) {
                        // Only the bottom centre cell of each 3×3×3 oven is hollow; the mouth is
                        // the bottom cell in the z0 wall, so it opens toward the low-z side where
                        // the rail runs.
                        boolean hollow = (x == x0 + 1) && (z == z0 + 1) && (y == g + 1);
                        boolean mouth = (x == x0 + 1) && (z == z0) && (y == g + 1);
                        if (hollow || mouth) {
                            p.put(level, chunk, x, y, z, WorksKit.CAVE_AIR);
                        } else if (fallen && y == g + 3) {
                            // crown collapsed — leave it open
                        } else if (p.noise(x, y, z, 11) < 0.9) {
                            // Intact cells still lose about one in ten blocks, where salt 11 noise
                            // is 0.9 or more.
                            p.put(level, chunk, x, y, z, oven);
                        }
                    }
                }
            }
            if (!fallen) {
                // An intact oven gets one more block on top of its centre: another oven brick
                // where salt 12 noise is below 0.5, otherwise an unlit campfire as a cold chimney.
                p.put(level, chunk, x0 + 1, g + 4, z0 + 1,
                        p.noise(i, 1, 0, 12) < 0.5 ? oven
                                : WorksKit.s(Blocks.CAMPFIRE).setValue(CampfireBlock.LIT, false));
            }
        }
        // A worn rail siding runs along the front.
        for (int x = 1; x <= w - 1; x++) {
            // The siding sits at z = 5, two blocks in front of the oven mouths, and spans x = 1 to
            // w − 1; cells where salt 13 noise reaches 0.85 are left bare.
            if (p.noise(x, g, 5, 13) < 0.85) p.put(level, chunk, x, g + 1, 5, rail(RailShape.EAST_WEST));
        }
        // Coke pile, the machine and the pipe run along the back.
        WorksKit.heap(p, level, chunk, 3, 2, 2, g, WorksKit.s(Blocks.COAL_BLOCK),
                WorksKit.s(Blocks.GRAVEL), 14);
        // The machine stack stands in the back corner at x = w − 1, z = 1 to 2, and the pipe run
        // then continues along that same x from z = 3 to 6 at g + 2.
        p.put(level, chunk, w - 1, g + 1, 1, t.machine());
        p.put(level, chunk, w - 1, g + 2, 1, t.hull());
        p.put(level, chunk, w - 1, g + 1, 2, t.casing());
        for (int z = 3; z <= 6; z++) {
            if (p.noise(w - 1, g + 2, z, 15) < 0.8) {
                p.put(level, chunk, w - 1, g + 2, z, FerrantBlocks.pipeBlock());
            }
        }
        // A shack against one end; its door faces the open front too.
        WorksKit.walls(p, level, chunk, 7, 0, 11, 3, g, 3, c, 0.4, 16, WorksKit.door(9, 3));
        // The chest and barrel stand at z = 1, inside the shack, which is drawn first so the walls
        // do not overwrite them.
        p.chest(level, chunk, 8, g + 1, 1, Direction.EAST, WorksKit.loot(p));
        p.barrel(level, chunk, 10, g + 1, 1, WorksKit.loot(p));
        // notes takes two positions, each with its own facing; here the second lies at the far
        // corner (w, d).
        WorksKit.notes(p, level, chunk, 10, g + 1, 2, Direction.WEST,
                w, g + 1, d, Direction.NORTH);
        WorksKit.debris(p, level, chunk, WorksKit.s(Blocks.COAL_BLOCK), 5, g, 17);
    }

    private static void windmill(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // m = 6 is the centre of the round tower in both x and z; every ring and hub test below
        // measures distance from (m, m).
        int g = p.kind().sink, m = 6;
        WorksKit.pad(p, level, chunk, c);
        // Outer ring walls around a hub room, with an open loft above.
        int loft = g + 5;
        for (int x = 0; x < p.sizeX; x++) {
            for (int z = 0; z < p.sizeZ; z++) {
                // Cells are sorted by distance from the centre: more than 4.6 is outside the
                // tower, 3.6 to 4.6 is the ring wall, and less than 3.6 is the hub. For example
                // (10, 6) is at r = 4 and becomes wall, while (9, 6) is at r = 3 and gets loft
                // planks.
                double r = Math.hypot(x - m, z - m);
                if (r > 4.6) continue;
                p.put(level, chunk, x, g, z, c.floor());
                if (r >= 3.6) {
                    // The ring, ragged — no straight walls on a ruin.
                    int top = 8 + (int) (4 * p.noise(x, 30, z, 20));
                    for (int y = g + 1; y <= g + top; y++) {
                        // The doorway is the column at x = m with z ≤ 3, which is the low-z side
                        // of the ring, kept open for two blocks above the floor.
                        boolean door = x == m && z <= 3 && y <= g + 2;
                        // Arrow slits sit one layer up at g + 4, on every wall cell whose x + z is
                        // a multiple of 4.
                        boolean slit = y == g + 4 && (x + z) % 4 == 0;
                        if (!door && !slit) p.put(level, chunk, x, y, z, c.wall(p.noise(x, y, z, 21)));
                    }
                } else {
                    // The hub: an open loft over the stone floor, ladder up one wall.
                    if (p.noise(x, loft, z, 22) < 0.7 && !(x == m + 2 && z == m)) {
                        p.put(level, chunk, x, loft, z, WorksKit.s(Blocks.SPRUCE_PLANKS));
                    }
                }
            }
        }
        // The ladder faces west and hangs on the trim post drawn one block east at m + 3, which
        // runs the same height from g + 1 to the loft.
        for (int y = g + 1; y <= loft; y++) p.put(level, chunk, m + 2, y, m, WorksKit.ladder(Direction.WEST));
        p.fill(level, chunk, m + 3, g + 1, m, m + 3, loft, m, c.trim());   // the post the ladder hangs on
        // This plank is set no matter what the noise did, so one loft cell beside the centre
        // always exists to carry a note.
        p.put(level, chunk, m - 1, loft, m + 1, WorksKit.s(Blocks.SPRUCE_PLANKS));
        // A stone block and slab in the centre.
        p.put(level, chunk, m, g + 1, m, WorksKit.s(Blocks.SMOOTH_STONE));
        p.put(level, chunk, m, g + 2, m, slab(Blocks.SMOOTH_STONE_SLAB));
        // Machine parts on the ground floor and above the loft.
        p.put(level, chunk, m - 2, g + 1, m, t.casing());
        p.put(level, chunk, m - 2, g + 2, m, t.hull());
        p.put(level, chunk, m, loft + 1, m, t.machine());
        p.chest(level, chunk, m - 2, g + 1, m + 2, Direction.NORTH, WorksKit.loot(p));
        // This barrel is a plain block with no loot, unlike the ones placed through p.barrel.
        p.put(level, chunk, m + 1, g + 1, m + 2, WorksKit.s(Blocks.BARREL));
        WorksKit.notes(p, level, chunk, m - 1, g + 1, m - 2, Direction.SOUTH,
                m - 1, loft + 1, m + 1, Direction.NORTH);
        // The sails: fence arms with white wool, one arm lost.
        int hy = g + 12;
        p.put(level, chunk, m, hy, 1, c.trim());
        // One of the four arms is skipped; a salt 23 noise of 0.6 gives (int) 2.4 = 2, the arm
        // that points upward.
        int lost = (int) (4 * p.noise(0, 0, 0, 23));
        for (int arm = 0; arm < 4; arm++) {
            if (arm == lost) continue;
            for (int i = 1; i <= 5; i++) {
                // Arms 0 and 1 run east and west along x, arms 2 and 3 run up and down along y,
                // each five blocks from the hub.
                int x = m + (arm == 0 ? i : arm == 1 ? -i : 0);
                int y = hy + (arm == 2 ? i : arm == 3 ? -i : 0);
                p.put(level, chunk, x, y, 0, WorksKit.s(Blocks.SPRUCE_FENCE));
                if (i >= 2 && p.noise(x, y, 0, 24) < 0.6) {
                    // The wool cloth is offset across each arm: one block up on the horizontal
                    // arms and one block east on the vertical ones, from the second fence block
                    // outward.
                    p.put(level, chunk, x + (arm >= 2 ? 1 : 0), y + (arm < 2 ? 1 : 0), 0,
                            WorksKit.s(Blocks.WOOL.pick(DyeColor.WHITE)));
                }
            }
        }
        WorksKit.debris(p, level, chunk, WorksKit.s(Blocks.HAY_BLOCK), 4, g, 25);
    }

    private static void mineHead(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // m = 7 is the shaft's centre in x and z; the shaft box spans m − 2 to m + 2.
        int g = p.kind().sink, m = 7;
        WorksKit.pad(p, level, chunk, c);
        // The timber-lined shaft, with a high gantry over it.
        p.room(level, chunk, m - 2, 0, m - 2, m + 2, g, m + 2, WorksKit.s(Blocks.DARK_OAK_PLANKS));
        // Clearing the inner 3×3 from y = 1 to g after the box is drawn leaves a timber lining one
        // block thick around an open shaft.
        p.fill(level, chunk, m - 1, 1, m - 1, m + 1, g, m + 1, WorksKit.CAVE_AIR);
        // The ladder hangs on the north inner face at z = m − 1 and runs from the bottom up to
        // ground level.
        for (int y = 1; y <= g; y++) p.put(level, chunk, m, y, m - 1, WorksKit.ladder(Direction.SOUTH));
        // A drift running east with a short line of rail out of it.
        p.room(level, chunk, m + 1, 0, m - 2, p.sizeX - 1, 4, m + 2, c.rock());
        // The drift's box starts at x = m + 1, inside the shaft's span, so after it is drawn this
        // fill clears a slice at that x, y = 1 to 3, z = m − 1 to m + 1, to join the two.
        p.fill(level, chunk, m + 1, 1, m - 1, m + 1, 3, m + 1, WorksKit.CAVE_AIR);
        for (int x = m + 2; x <= p.sizeX - 2; x++) {
            if (p.noise(x, 1, m, 30) < 0.85) p.put(level, chunk, x, 1, m, rail(RailShape.EAST_WEST));
            // Fence props stand on the south side of the drift wherever x − m is a multiple of 3;
            // since the loop starts at m + 2, the first prop is at m + 3.
            if ((x - m) % 3 == 0) {
                for (int y = 1; y <= 3; y++) {
                    p.put(level, chunk, x, y, m + 1, WorksKit.s(Blocks.DARK_OAK_FENCE));
                }
            }
        }
        p.chest(level, chunk, p.sizeX - 2, 1, m - 1, Direction.WEST, WorksKit.loot(p));
        p.put(level, chunk, m + 2, 3, m - 1, WorksKit.s(Blocks.LANTERN));
        // A note on a lectern by the rails.
        p.lectern(level, chunk, p.sizeX - 3, 1, m + 1, Direction.WEST,
                SiteNotes.of(p.kind()).get(1));
        // Gantry legs and the top beams.
        int top = g + 11;
        for (int[] leg : new int[][]{{m - 2, m - 2}, {m + 2, m - 2}, {m - 2, m + 2}, {m + 2, m + 2}}) {
            for (int y = g + 1; y <= top; y++) {
                // Legs are solid up to top − 3; each of the top three cells of each leg survives
                // only where salt 31 noise is below 0.8.
                if (y < top - 2 || p.noise(leg[0], y, leg[1], 31) < 0.8) {
                    p.put(level, chunk, leg[0], y, leg[1], t.frame());
                }
            }
        }
        // The beams along z = m − 2 and m + 2 are placed without any noise, so the top frame is
        // always whole even where the legs below it broke.
        for (int i = m - 2; i <= m + 2; i++) {
            p.put(level, chunk, i, top, m - 2, t.frame());
            p.put(level, chunk, i, top, m + 2, t.frame());
        }
        p.put(level, chunk, m, top + 1, m, c.trim());   // the trolley
        // The chain hangs beside the shaft's centre at x = m + 1, from g + 2 up to one below the
        // beams.
        for (int y = g + 2; y < top; y++) p.put(level, chunk, m + 1, y, m, WorksKit.s(Blocks.IRON_CHAIN));
        // The hoist house, and its workroom.
        WorksKit.walls(p, level, chunk, 0, 0, 5, 4, g, 5, c, 0.35, 32, WorksKit.door(3, 4));
        WorksKit.roof(p, level, chunk, 1, 1, 4, 3, g + 5, slab(Blocks.STONE_BRICK_SLAB), 0.5, 33);
        p.put(level, chunk, 1, g + 1, 1, t.hull());
        p.put(level, chunk, 2, g + 1, 1, t.machine());
        p.put(level, chunk, 1, g + 2, 1, t.casing());
        // The cable runs from the hoist machines at x = 2 toward the gantry leg at m − 2, three
        // above ground at z = 2.
        for (int x = 2; x <= m - 2; x++) {
            if (p.noise(x, g + 3, 2, 34) < 0.8) p.put(level, chunk, x, g + 3, 2, t.cable());
        }
        p.barrel(level, chunk, 4, g + 1, 1, WorksKit.loot(p));
        p.lectern(level, chunk, 1, g + 1, 3, Direction.EAST, SiteNotes.of(p.kind()).get(0));
        // A heap of gravel and iron ore near the far corner at (12, 12), salt 35.
        WorksKit.heap(p, level, chunk, 12, 12, 2, g, WorksKit.s(Blocks.GRAVEL),
                WorksKit.s(Blocks.IRON_ORE), 35);
    }

    private static void railDepot(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // The rails run the full length in x, so w is also where the platform and its barrel end.
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        WorksKit.pad(p, level, chunk, c);
        // Two parallel lines of rail along the whole length.
        for (int x = 0; x <= w; x++) {
            for (int z : new int[]{6, 10}) {
                if (p.noise(x, g, z, 40) < 0.9) p.put(level, chunk, x, g + 1, z, rail(RailShape.EAST_WEST));
            }
        }
        // A roofed arcade over them, pillars holding the steel roof.
        for (int x = 0; x <= 14; x++) {
            for (int z : new int[]{3, 13}) {
                // Every fourth x along the arcade (0, 4, 8, 12) is a full trim pillar six high;
                // the rest are ragged stubs of 1 + (int)(5 · noise), so a noise of 0.5 gives 1 + 2
                // = 3.
                int top = x % 4 == 0 ? 6 : (1 + (int) (5 * p.noise(x, 0, z, 41)));
                for (int y = g + 1; y <= g + top; y++) {
                    p.put(level, chunk, x, y, z, x % 4 == 0 ? c.trim() : c.wall(p.noise(x, y, z, 42)));
                }
            }
        }
        // The steel roof at g + 7 spans the arcade from z = 3 to 13, one above the tallest
        // pillars.
        WorksKit.roof(p, level, chunk, 0, 3, 14, 13, g + 7,
                WorksKit.s(ModBlocks.STEEL_FRAME.get()), 0.3, 43);
        // A wrecked engine standing on the first line.
        for (int x = 3; x <= 8; x++) p.put(level, chunk, x, g + 2, 6, x <= 6 ? t.machine() : t.hull());
        p.put(level, chunk, 3, g + 3, 6, c.trim());
        p.put(level, chunk, 8, g + 3, 6, t.casing());
        p.put(level, chunk, 7, g + 3, 6, t.cable());
        // The depot shed at the far end.
        WorksKit.walls(p, level, chunk, 15, 11, 18, 14, g, 3, c, 0.5, 44, WorksKit.door(16, 11));
        p.chest(level, chunk, 17, g + 1, 13, Direction.WEST, WorksKit.loot(p));
        // A coal and gravel heap, and a water tower on spruce legs.
        WorksKit.heap(p, level, chunk, 18, 2, 1, g, WorksKit.s(Blocks.COAL_BLOCK),
                WorksKit.s(Blocks.GRAVEL), 45);
        // Four upright spruce legs four high under the tank box that starts at g + 5.
        for (int[] leg : new int[][]{{19, 12}, {22, 12}, {19, 14}, {22, 14}}) {
            for (int y = g + 1; y <= g + 4; y++) {
                p.put(level, chunk, leg[0], y, leg[1], log(Blocks.SPRUCE_LOG, Direction.Axis.Y));
            }
        }
        WorksKit.shell(p, level, chunk, 19, g + 5, 12, 22, g + 7, 14,
                WorksKit.s(Blocks.SPRUCE_PLANKS), 0.8, 46);
        // Platform between the lines with its posts and lamps.
        for (int x = 15; x <= w; x++) {
            // The platform is a strip of bottom slabs at z = 7 to 9, between the two rail lines at
            // z = 6 and 10, from x = 15 to the end.
            for (int z = 7; z <= 9; z++) p.put(level, chunk, x, g + 1, z, slab(Blocks.STONE_BRICK_SLAB));
        }
        // Lamp posts stand every third x from 16 along the platform's middle row z = 8, each kept
        // where salt 47 noise is below 0.7.
        for (int x = 16; x <= w; x += 3) {
            if (p.noise(x, 1, 8, 47) < 0.7) {
                p.put(level, chunk, x, g + 2, 8, WorksKit.s(Blocks.DARK_OAK_FENCE));
                p.put(level, chunk, x, g + 3, 8, WorksKit.s(Blocks.LANTERN));
            }
        }
        // The barrel sits at g + 2, the layer above the platform slabs.
        p.barrel(level, chunk, w, g + 2, 7, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 16, g + 1, 13, Direction.EAST,
                20, g + 2, 9, Direction.SOUTH);
    }

    private static void rocketYard(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // m = 14 is the centre of the round pad; w bounds the pad loop in both x and z.
        int g = p.kind().sink, m = 14, w = p.sizeX - 1;
        WorksKit.pad(p, level, chunk, c);
        // The concrete blocks are looked up by id through PlanetRuins.block and then turned into
        // states like the others.
        BlockState concrete = WorksKit.s(PlanetRuins.block("minecraft:light_gray_concrete"));
        BlockState scorch = WorksKit.s(PlanetRuins.block("minecraft:black_concrete"));
        BlockState white = WorksKit.s(PlanetRuins.block("minecraft:white_concrete"));
        // The pad: round concrete slab, the scorched blast circle at its core.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= w; z++) {
                double r = Math.hypot(x - m, z - m);
                if (r > 10.5) continue;
                double n = p.noise(x, g, z, 50);
                // One noise value decides both the blast radius and the block: a cell is inside
                // the circle when r < 3.5 + 2n, and inside it n < 0.3 gives blackstone, otherwise
                // black concrete. So n = 0.25 scorches out to r = 4 with blackstone, while n = 0.5
                // reaches r = 4.5 with black concrete; outside the circle n < 0.1 gives gravel.
                p.put(level, chunk, x, g, z, r < 3.5 + 2 * n
                        ? (n < 0.3 ? WorksKit.s(Blocks.BLACKSTONE) : scorch)
                        : (n < 0.1 ? WorksKit.s(Blocks.GRAVEL) : concrete));
            }
        }
        // The flame trench east of the pad.
        for (int x = m + 3; x <= w; x++) {
            // The trench is three wide at z = m − 1 to m + 1 and starts at m + 3. Since it is cut
            // after the pad is laid, it removes pad blocks at g and opens two layers above a
            // blackstone floor at g − 2.
            for (int z = m - 1; z <= m + 1; z++) {
                p.put(level, chunk, x, g - 2, z, WorksKit.s(Blocks.BLACKSTONE));
                p.put(level, chunk, x, g - 1, z, WorksKit.CAVE_AIR);
                p.put(level, chunk, x, g, z, WorksKit.CAVE_AIR);
            }
        }
        // Gantry tower west of the pad, its top broken.
        int top = g + 20;
        for (int y = g + 1; y <= top; y++) {
            // Noise keyed only by y decides each layer, so all four legs and the bracing at that
            // height stand or fall together; only the top five layers (y ≥ top − 4) can be lost,
            // each kept where salt 51 noise is below 0.6.
            boolean whole = y < top - 4 || p.noise(0, y, 0, 51) < 0.6;
            for (int[] leg : new int[][]{{3, m - 2}, {5, m - 2}, {3, m + 2}, {5, m + 2}}) {
                if (whole) p.put(level, chunk, leg[0], y, leg[1], t.frame());
            }
            // Bracing runs along z on both x = 3 and x = 5 at each y that is a multiple of 5; the
            // test uses the absolute y, not the height above g.
            if (y % 5 == 0 && whole) {
                for (int i = m - 2; i <= m + 2; i++) {
                    p.put(level, chunk, 3, y, i, t.frame());
                    p.put(level, chunk, 5, y, i, t.frame());
                }
            }
        }
        // Two arms reach east from the tower toward the pad at g + 9 and g + 15, along the centre
        // line z = m.
        for (int armY : new int[]{g + 9, g + 15}) {
            for (int x = 6; x <= 9; x++) {
                if (p.noise(x, armY, m, 52) < 0.8) p.put(level, chunk, x, armY, m, t.frame());
            }
        }
        p.put(level, chunk, 4, top + 1, m, WorksKit.s(Blocks.LIGHTNING_ROD.waxed().weathered()));
        // The rocket lying on its side: hollow plating with fins at the tail.
        for (int x = 9; x <= 21; x++) {
            for (int y = g + 1; y <= g + 3; y++) {
                for (int z = 24; z <= 26; z++) {
                    // Every surface cell of the 13 × 3 × 3 hull is skin except the x = 21 face,
                    // which is left without a cap; the single inside row at y = g + 2, z = 25 is
                    // cleared to cave air.
                    boolean skin = y == g + 1 || y == g + 3 || z == 24 || z == 26 || x == 9;
                    if (!skin) { p.put(level, chunk, x, y, z, WorksKit.CAVE_AIR); continue; }
                    if (p.noise(x, y, z, 53) < 0.8) {
                        // Skin cells where x % 4 == 1 (x = 9, 13, 17, 21) become casing bands
                        // around the white body.
                        p.put(level, chunk, x, y, z, x % 4 == 1 ? t.casing() : white);
                    }
                }
            }
        }
        // The three fins sit at the tail end x = 9: one on top and one on each side.
        for (int[] fin : new int[][]{{9, g + 4, 25}, {9, g + 2, 27}, {9, g + 2, 23}}) {
            p.put(level, chunk, fin[0], fin[1], fin[2], WorksKit.s(Blocks.IRON_BARS));
        }
        // Fuel tanks and a line of machines beside them.
        WorksKit.tank(p, level, chunk, 24, 4, 2.5, g + 1, 6, white, t.casing(), 0.85, 54);
        WorksKit.tank(p, level, chunk, 18, 3, 2.0, g + 1, 5, white, t.casing(), 0.85, 55);
        // The row of machines at x = 21 runs from z = 6 to m − 3 = 11, beside the tanks.
        for (int z = 6; z <= m - 3; z++) {
            if (p.noise(21, g + 1, z, 56) < 0.8) p.put(level, chunk, 21, g + 1, z, t.machine());
        }
        // The blockhouse, and its screen.
        WorksKit.shell(p, level, chunk, 0, g, 0, 7, g + 4, 6, concrete, 0.95, 57);
        // The tinted glass forms a viewing slit in the blockhouse's z = 6 wall at g + 3, facing
        // the pad.
        p.fill(level, chunk, 2, g + 3, 6, 5, g + 3, 6, WorksKit.s(Blocks.TINTED_GLASS));
        // This clears a doorway two high in the east wall at x = 7, z = 2.
        p.fill(level, chunk, 7, g + 1, 2, 7, g + 2, 2, WorksKit.CAVE_AIR);
        WorksKit.machines(p, level, chunk, 1, 6, g + 1, 1, t, 58);
        p.chest(level, chunk, 1, g + 1, 5, Direction.EAST, WorksKit.loot(p));
        p.barrel(level, chunk, 22, g + 1, 22, WorksKit.loot(p));
        // Notes in the blockhouse and out by the gantry.
        WorksKit.notes(p, level, chunk, 4, g + 1, 4, Direction.SOUTH, 7, g + 1, m + 4, Direction.EAST);
        // Frame debris scattered over the site, salt 59.
        WorksKit.debris(p, level, chunk, t.frame(), 8, g, 59);
    }

    private static void factoryHall(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        WorksKit.pad(p, level, chunk, c);
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // The piece is paved over again after pad, with about 12 % of cells gravel, where
                // salt 60 noise is below 0.12.
                p.put(level, chunk, x, g, z, p.noise(x, g, z, 60) < 0.12
                        ? WorksKit.s(Blocks.GRAVEL) : c.floor());
            }
        }
        // Tall brick shell with two openings, a few roof beams left across the top.
        WorksKit.Stock brick = new WorksKit.Stock(c.ground(), c.rock(), WorksKit.s(Blocks.BRICKS),
                WorksKit.s(Blocks.CRACKED_STONE_BRICKS), c.floor(),
                WorksKit.s(ModBlocks.STEEL_FRAME.get()), c.glass(), c.light(), c.accent());
        // The openings are a three-wide gap at x = 12 to 14 in the z = 0 wall and a three-wide gap
        // at z = 9 to 11 in the east wall.
        WorksKit.walls(p, level, chunk, 0, 0, w, d, g, 10, brick, 0.3, 61,
                (x, z) -> (z == 0 && x >= 12 && x <= 14) || (x == w && z >= 9 && z <= 11));
        for (int x = 2; x < w; x += 4) {
            for (int z = 1; z < d; z++) {
                // Beams at g + 10 lie on every fourth x from 2, and each cell stays only where
                // salt 62 noise is below 0.4, so most of each beam is gone.
                if (p.noise(x, 11, z, 62) < 0.4) p.put(level, chunk, x, g + 10, z, t.frame());
            }
        }
        WorksKit.debris(p, level, chunk, c.glass(), 6, g, 63);
        // Two machine rows and a belt line down the centre.
        WorksKit.machines(p, level, chunk, 3, 22, g + 1, 4, t, 64);
        WorksKit.machines(p, level, chunk, 3, 20, g + 1, 16, t, 65);
        for (int x = 4; x <= 21; x++) {
            if (p.noise(x, g + 1, 10, 66) < 0.8) {
                // The belt lies along z = 10 from x = 4 to 21, with a hull block where x is a
                // multiple of 5 and casing between.
                p.put(level, chunk, x, g + 1, 10, x % 5 == 0 ? t.hull() : t.casing());
            }
        }
        // Crane rails, the bridge across them and its hanging chain.
        for (int x = 1; x < w; x++) {
            for (int z : new int[]{2, d - 2}) {
                // The crane rails run at g + 8 along z = 2 and z = d − 2.
                if (p.noise(x, g + 8, z, 67) < 0.85) p.put(level, chunk, x, g + 8, z, t.frame());
            }
        }
        // The bridge lands on one x from 8 upward; a salt 68 noise of 0.3 gives 8 + 2 = 10, and it
        // is not tested against the rails' noise, so it is always complete.
        int bridge = 8 + (int) (8 * p.noise(0, 0, 0, 68));
        for (int z = 2; z <= d - 2; z++) p.put(level, chunk, bridge, g + 8, z, t.frame());
        // The chain hangs from the bridge at z = 10, over the belt line, from g + 4 to g + 7.
        for (int y = g + 4; y < g + 8; y++) p.put(level, chunk, bridge, y, 10, WorksKit.s(Blocks.IRON_CHAIN));
        // Foreman's loft office in the back corner.
        for (int x = 22; x < w; x++) {
            for (int z = 13; z < d; z++) p.put(level, chunk, x, g + 4, z, WorksKit.s(Blocks.SPRUCE_PLANKS));
        }
        // The ladder at x = 21 faces west and rests against the frame column at x = 22, which ends
        // one below the loft floor at g + 4.
        for (int y = g + 1; y <= g + 4; y++) p.put(level, chunk, 21, y, 14, WorksKit.ladder(Direction.WEST));
        p.fill(level, chunk, 22, g + 1, 14, 22, g + 3, 14, t.frame());
        // The chest sits under the loft at ground level and the barrel on the loft at g + 5; the
        // second note also sits on the loft.
        p.chest(level, chunk, 24, g + 1, 17, Direction.WEST, WorksKit.loot(p));
        p.barrel(level, chunk, 23, g + 5, 18, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 14, g + 1, 2, Direction.SOUTH,
                24, g + 5, 15, Direction.WEST);
    }

    private static void lavaPump(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // A raised platform on posts over the lava — drawn relative to its kind's own sink.
        int deck = p.kind().sink + 3;
        int w = p.sizeX - 1, d = p.sizeZ - 1, m = 7;
        // The whole volume over the lake belongs to the air.
        p.fill(level, chunk, 0, deck + 1, 0, w, p.sizeY - 1, d, WorksKit.AIR);
        // Posts down into the lava.
        for (int[] post : new int[][]{{0, 0}, {w, 0}, {0, d}, {w, d}, {m, 0}, {0, m}, {w, m}, {m, d}}) {
            p.post(level, chunk, post[0], deck - 1, post[1], c.trim(), 24);
        }
        // Deck with an opening around the pump shaft, and the cabin.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // The deck skips the 3×3 cells around (m, m) so the pump shaft is open; the
                // remaining cells keep about 90 % of their floor.
                if (x < m - 1 || x > m + 1 || z < m - 1 || z > m + 1) {
                    if (p.noise(x, deck, z, 70) < 0.9) p.put(level, chunk, x, deck, z, c.floor());
                }
            }
        }
        // The door sits at (m, 2), on the low-z wall, in line with the shaft.
        WorksKit.walls(p, level, chunk, 2, 2, w - 2, d - 2, deck, 5, c, 0.3, 71, WorksKit.door(m, 2));
        WorksKit.roof(p, level, chunk, 3, 3, w - 3, d - 3, deck + 6,
                slab(Blocks.POLISHED_BLACKSTONE_BRICK_SLAB), 0.45, 72);
        // The pump: machines around the shaft, a pipe down into the lake and one running east.
        for (int[] at : new int[][]{{m - 2, m}, {m + 2, m}, {m, m + 2}}) {
            p.put(level, chunk, at[0], deck + 1, at[1], t.machine());
        }
        // The pipe runs down from just under the deck into the lake, then three blocks up through
        // the deck; the block at deck + 3 is the elbow where the east run starts at m + 1.
        p.post(level, chunk, m, deck - 1, m, FerrantBlocks.pipeBlock(), 12);
        p.fill(level, chunk, m, deck, m, m, deck + 2, m, FerrantBlocks.pipeBlock());
        p.put(level, chunk, m, deck + 3, m, FerrantBlocks.pipeBlock());
        // A column of machines along x = w − 3, from z = 4 to d − 4.
        WorksKit.machinesZ(p, level, chunk, w - 3, deck + 1, 4, d - 4, t, 73);
        for (int x = m + 1; x <= w; x++) {
            if (p.noise(x, deck + 3, m, 74) < 0.85) p.put(level, chunk, x, deck + 3, m, FerrantBlocks.pipeBlock());
        }
        p.chest(level, chunk, 3, deck + 1, d - 3, Direction.EAST, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 3, deck + 1, 4, Direction.EAST,
                m, deck + 1, d - 3, Direction.NORTH);
    }

    private static void basaltQuarry(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // m = 9 is the centre of the pit; w bounds both x and z.
        int g = p.kind().sink, w = p.sizeX - 1, m = 9;
        WorksKit.pad(p, level, chunk, c);
        // The round pit, stepped deeper toward the centre — air above, basalt below.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= w; z++) {
                double r = Math.hypot(x - m, z - m);
                if (r > 7.5) continue;
                // Depth steps by 2 for each 1.5 of distance inward, capped at g so the pit never
                // goes below y = 0. For example r = 7 gives (int) 0.33 · 2 + 1 = 1, r = 3 gives 3
                // · 2 + 1 = 7, and the centre gives 11 when g allows.
                int depth = Math.min(g, (int) ((7.5 - r) / 1.5) * 2 + 1);
                // Cells from the pit floor up to g are emptied, and the block just below them
                // becomes the basalt bed, plain where salt 80 noise is below 0.3 and polished
                // pillar otherwise.
                for (int y = g - depth + 1; y <= g; y++) p.put(level, chunk, x, y, z, WorksKit.CAVE_AIR);
                p.put(level, chunk, x, g - depth,
                        z, p.noise(x, 0, z, 80) < 0.3 ? WorksKit.s(Blocks.BASALT)
                                : WorksKit.pillar(Blocks.POLISHED_BASALT));
            }
        }
        // Basalt columns left by the cut.
        for (int[] stack : new int[][]{{1, 1}, {w - 1, 1}, {1, w - 1}}) {
            // Three corner columns stand 1 to 3 high; a noise of 0.7 gives 1 + 2 = 3.
            int h = 1 + (int) (3 * p.noise(stack[0], 0, stack[1], 81));
            for (int y = g + 1; y <= g + h; y++) {
                p.put(level, chunk, stack[0], y, stack[1], WorksKit.pillar(Blocks.POLISHED_BASALT));
            }
        }
        // Derrick over the pit's rim.
        WorksKit.mast(p, level, chunk, 1, m, g + 1, 10, t.frame(), c.light(), 82);
        // The boom runs at g + 10 from the mast at x = 1 to the pit centre, and the chain hangs
        // from its end down to g − 2.
        for (int x = 2; x <= m; x++) {
            if (p.noise(x, g + 10, m, 83) < 0.85) p.put(level, chunk, x, g + 10, m, t.frame());
        }
        for (int y = g - 2; y < g + 10; y++) p.put(level, chunk, m, y, m, WorksKit.s(Blocks.IRON_CHAIN));
        // Hauling engine at the far rim.
        p.put(level, chunk, w - 1, g + 1, m, t.hull());
        p.put(level, chunk, w - 1, g + 2, m, t.machine());
        p.put(level, chunk, w - 1, g + 1, m + 1, t.casing());
        // The hut.
        WorksKit.walls(p, level, chunk, 13, 14, w, w, g, 4, c, 0.4, 84, WorksKit.door(15, 14));
        p.chest(level, chunk, 17, g + 1, 17, Direction.WEST, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 14, g + 1, 17, Direction.EAST,
                2, g + 1, 3, Direction.SOUTH);
        // The magma cube spawner sits on the pit's centre line at g − 5; with the full centre
        // depth of 11, that cell is inside the cleared pit.
        p.spawner(level, chunk, m, g - 5, m, EntityTypes.MAGMA_CUBE);
    }

    private static void netherRefinery(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // w is not used after this point; the sizes that matter are x up to 12 for the shed and d
        // for its length.
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        WorksKit.pad(p, level, chunk, c);
        // The long shed, with openings in two of its walls.
        WorksKit.walls(p, level, chunk, 0, 0, 12, d, g, 9, c, 0.3, 90,
                (x, z) -> (z == 0 && x >= 5 && x <= 6) || (x == 12 && z >= 7 && z <= 8));
        // The kiln: a casing shell flecked with firebrick around rings of coil.
        for (int x = 2; x <= 8; x++) {
            for (int z = 7; z <= 13; z++) {
                boolean shell = x == 2 || x == 8 || z == 7 || z == 13;
                // The coil is the ring one step inside the shell: the cells with x = 3 or 7, or z
                // = 8 or 12, that are not on the shell itself.
                boolean coil = (x == 3 || x == 7 || z == 8 || z == 12) && !shell;
                for (int y = g + 1; y <= g + 6; y++) {
                    // Each column's height is capped at g + 2 + (int)(4 · noise), with noise keyed
                    // by (x, z), so a noise of 0.6 stops that column at g + 4; the cap applies to
                    // coil cells as well as shell.
                    if (y > g + 2 + (int) (4 * p.noise(x, 91, z, 92))) continue;
                    if (shell) {
                        // About 20 % of shell cells become firebrick, where salt 93 noise is below
                        // 0.2; the rest are casing.
                        p.put(level, chunk, x, y, z, p.noise(x, y, z, 93) < 0.2
                                ? WorksKit.s(ModBlocks.FIREBRICKS.get()) : t.casing());
                    } else if (coil && y <= g + 4) {
                        p.put(level, chunk, x, y, z, t.coil());
                    }
                }
            }
        }
        // The 3×3 core inside the coil gets an accent floor at g + 1, and its centre is then
        // swapped for lava.
        p.fill(level, chunk, 4, g + 1, 9, 6, g + 1, 11, c.accent());
        p.put(level, chunk, 5, g + 1, 10, WorksKit.s(Blocks.LAVA));   // the feed pool
        // Treatment tanks and the pump line between coil and tanks.
        WorksKit.machinesZ(p, level, chunk, 11, g + 1, 2, d - 2, t, 94);
        WorksKit.tank(p, level, chunk, 16, 4, 2.0, g + 1, 6, t.casing(), t.machine(), 0.85, 95);
        WorksKit.tank(p, level, chunk, 16, 12, 2.0, g + 1, 5, t.casing(), t.machine(), 0.85, 96);
        // The pipe runs at g + 4 along z = 8 from x = 12 to 14, between the kiln and the tanks.
        for (int x = 12; x <= 14; x++) {
            if (p.noise(x, g + 4, 8, 97) < 0.8) p.put(level, chunk, x, g + 4, 8, FerrantBlocks.pipeBlock());
        }
        // The ore heap at (17, 8) sits between the two tanks at z = 4 and z = 12.
        WorksKit.heap(p, level, chunk, 17, 8, 1, g, WorksKit.s(Blocks.NETHER_QUARTZ_ORE),
                WorksKit.s(Blocks.NETHER_GOLD_ORE), 98);
        p.chest(level, chunk, 1, g + 1, 1, Direction.EAST, WorksKit.loot(p));
        p.barrel(level, chunk, 10, g + 1, 1, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 1, g + 1, 4, Direction.EAST, 1, g + 1, d - 1, Direction.EAST);
        // The blaze spawner stands inside the shed at (5, g + 1, 4), between the kiln and the z =
        // 0 wall opening.
        p.spawner(level, chunk, 5, g + 1, 4, EntityTypes.BLAZE);
    }

    private static void voidLab(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        // The pad: the chamber floor on a foundation, purpur beyond it.
        p.foundationAt(level, chunk, 0, 0, w, 9, g - 1, c.rock());
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // The floor splits at z = 9: chamber floor up to it, purpur past it.
                p.put(level, chunk, x, g, z, z <= 9 ? c.floor() : WorksKit.s(Blocks.PURPUR_BLOCK));
            }
        }
        // Everything above the floor is cleared to plain air before the chamber is built, since
        // this drawer uses no pad.
        p.fill(level, chunk, 0, g + 1, 0, w, p.sizeY - 1, d, WorksKit.AIR);
        // The chamber, with a tinted-glass cell in its middle.
        WorksKit.walls(p, level, chunk, 0, 0, w, 9, g, 6, c, 0.35, 100,
                (x, z) -> (z == 0 && x == 7) || (z == 9 && x >= 6 && x <= 8));
        WorksKit.roof(p, level, chunk, 1, 1, w - 1, 8, g + 7,
                slab(Blocks.PURPUR_SLAB), 0.4, 101);
        // The accent floor under the cell is laid before the glass shell, so the 5×5 cell from x =
        // 5 to 9, z = 3 to 7 stands on it.
        p.fill(level, chunk, 5, g, 3, 9, g, 7, c.accent());
        WorksKit.shell(p, level, chunk, 5, g + 1, 3, 9, g + 5, 7,
                WorksKit.s(Blocks.TINTED_GLASS), 0.75, 102);
        // The cell's centre at (7, 5) holds an end rod with crying obsidian above it.
        p.put(level, chunk, 7, g + 2, 5, WorksKit.s(Blocks.END_ROD));
        p.put(level, chunk, 7, g + 3, 5, WorksKit.s(Blocks.CRYING_OBSIDIAN));
        // Machines down both sides.
        WorksKit.machinesZ(p, level, chunk, 1, g + 1, 2, 7, t, 103);
        WorksKit.machinesZ(p, level, chunk, w - 1, g + 1, 2, 7, t, 104);
        for (int x = 2; x <= 4; x++) p.put(level, chunk, x, g + 1, 5, t.cable());
        p.put(level, chunk, 10, g + 1, 2, t.coil());
        // A broken row of iron bars along the far edge.
        for (int x = 0; x <= w; x++) {
            // The bars run along the last row z = d, past the chamber, and each is kept where salt
            // 105 noise is below 0.8.
            if (p.noise(x, g + 1, d, 105) < 0.8) p.put(level, chunk, x, g + 1, d, WorksKit.s(Blocks.IRON_BARS));
        }
        p.put(level, chunk, 1, g + 1, d - 1, WorksKit.s(Blocks.END_ROD));
        p.chest(level, chunk, 3, g + 1, 8, Direction.EAST, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 11, g + 1, 8, Direction.WEST,
                7, g + 1, 12, Direction.NORTH);
        // The endermite spawner is inside the chamber at (12, g + 1, 4), east of the glass cell,
        // which ends at x = 9.
        p.spawner(level, chunk, 12, g + 1, 4, EntityTypes.ENDERMITE);
    }

    private static void crystalArray(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // m = 9 is the centre of the ring and the dais.
        int g = p.kind().sink, m = 9;
        WorksKit.pad(p, level, chunk, c);
        // Six focusing posts on a ring, with crystal tips crowning the standing ones.
        for (int i = 0; i < 6; i++) {
            double a = 2 * Math.PI * i / 6;
            // Posts sit on a radius-7 circle at 60° steps. For i = 1, 7 · cos 60° = 3.5 rounds to
            // 4 and 7 · sin 60° ≈ 6.06 rounds to 6, giving (13, 15); for i = 0 it is (16, 9). No
            // post lands on x = m.
            int x = m + (int) Math.round(7 * Math.cos(a));
            int z = m + (int) Math.round(7 * Math.sin(a));
            p.put(level, chunk, x, g, z, c.accent());
            // Standing posts are 5 to 8 high before the tip; a noise of 0.5 gives 5 + 2 = 7.
            int h = 5 + (int) (4 * p.noise(i, 0, 0, 110));
            // A fallen post is a stub two high, and its amethyst lies on the ground one block
            // inward in x, toward the centre.
            boolean fallen = p.noise(i, 1, 0, 111) < 0.3;
            for (int y = g + 1; y <= g + (fallen ? 2 : h); y++) {
                p.put(level, chunk, x, y, z, t.frame());
            }
            if (!fallen) {
                p.put(level, chunk, x, g + h + 1, z, WorksKit.s(Blocks.AMETHYST_BLOCK));
                p.put(level, chunk, x, g + h + 2, z, WorksKit.s(Blocks.END_ROD));
            } else {
                p.put(level, chunk, x + (x < m ? 1 : -1), g + 1, z, WorksKit.s(Blocks.AMETHYST_BLOCK));
            }
            // Faint line to the centre column.
            for (int k = 2; k <= 5; k++) {
                // The cable marks points 2 to 5 out along each spoke. The k = 2 point always lies
                // inside the dais (for i = 0 it is (11, 9), at r = 2), so the dais floor drawn
                // later replaces that cable.
                int cx = m + (int) Math.round(k * Math.cos(a));
                int cz = m + (int) Math.round(k * Math.sin(a));
                if (p.noise(cx, g, cz, 112) < 0.8) p.put(level, chunk, cx, g + 1, cz, t.cable());
            }
        }
        // The array's heart: a small dais with a column in the middle.
        for (int x = m - 2; x <= m + 2; x++) {
            for (int z = m - 2; z <= m + 2; z++) {
                double r = Math.hypot(x - m, z - m);
                // The dais is the 5×5 square around the centre without its four corners, which are
                // at r ≈ 2.83: 21 cells.
                if (r > 2.3) continue;
                p.put(level, chunk, x, g + 1, z, c.floor());
                // The glass rim uses the dais cells with r > 1.3, which includes the diagonal
                // neighbours at r ≈ 1.41; only the centre and its four direct neighbours never get
                // glass.
                if (r > 1.3 && p.noise(x, 0, z, 113) < 0.7) p.put(level, chunk, x, g + 2, z, c.glass());
            }
        }
        // The centre column is hull, coil and an end rod stacked from g + 2.
        p.put(level, chunk, m, g + 2, m, t.hull());
        p.put(level, chunk, m, g + 3, m, t.coil());
        p.put(level, chunk, m, g + 4, m, WorksKit.s(Blocks.END_ROD));
        // A shack in the corner.
        WorksKit.walls(p, level, chunk, 0, 0, 4, 4, g, 4, c, 0.5, 114, WorksKit.door(2, 4));
        p.chest(level, chunk, 1, g + 1, 1, Direction.SOUTH, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 3, g + 1, 1, Direction.SOUTH,
                m, g + 1, m + 4, Direction.SOUTH);
    }

    private static void supplyDepot(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
            WorksKit.Stock c, TierPalette.Palette t) {
        // w bounds the landing pad and d bounds the shed and its roof.
        int g = p.kind().sink, w = p.sizeX - 1, d = p.sizeZ - 1;
        WorksKit.pad(p, level, chunk, c);
        // The shed, with a wide loading gap and a door gap.
        WorksKit.walls(p, level, chunk, 0, 1, 10, d, g, 6, c, 0.4, 120,
                (x, z) -> (x == 10 && z >= 5 && z <= 9) || (z == 1 && x == 5));
        WorksKit.roof(p, level, chunk, 1, 2, 9, d - 1, g + 7,
                slab(Blocks.PURPUR_SLAB), 0.35, 121);
        // Shipping bays: three stacks of casing standing in for crates.
        for (int[] crate : new int[][]{{1, 2}, {1, 11}, {5, 11}}) {
            // Each crate stack covers a 2×2 footprint and stands 1 to 2 high; a noise of 0.5 gives
            // 1 + 1 = 2.
            int h = 1 + (int) (2 * p.noise(crate[0], 0, crate[1], 122));
            p.fill(level, chunk, crate[0], g + 1, crate[1], crate[0] + 1, g + h, crate[1] + 1, t.casing());
        }
        // Plain barrels at x = 4, 6 and 8 along z = 3; the loot barrel placed later at (6, g + 1,
        // 3) lands on the middle one.
        for (int x = 4; x <= 8; x += 2) p.put(level, chunk, x, g + 1, 3, WorksKit.s(Blocks.BARREL));
        // A small machine and its cable.
        p.put(level, chunk, 8, g + 1, 12, t.hull());
        p.put(level, chunk, 8, g + 2, 12, t.cable());
        // The landing pad along the east half: a ring of accent blocks, lights at the corners.
        for (int x = 11; x <= w; x++) {
            for (int z = 4; z <= 10; z++) {
                // The pad runs from x = 11 to w and z = 4 to 10, with accent blocks on its border
                // and floor inside, lined up with the shed's loading gap.
                boolean ring = x == 11 || x == w || z == 4 || z == 10;
                p.put(level, chunk, x, g, z, ring ? c.accent() : c.floor());
            }
        }
        // The lamps stand on the pad's four corners, and each is kept where salt 123 noise is
        // below 0.7.
        for (int[] lamp : new int[][]{{11, 4}, {w, 4}, {11, 10}, {w, 10}}) {
            if (p.noise(lamp[0], 1, lamp[1], 123) < 0.7) {
                p.put(level, chunk, lamp[0], g + 1, lamp[1], WorksKit.s(Blocks.END_ROD));
            }
        }
        p.chest(level, chunk, 2, g + 1, 7, Direction.EAST, WorksKit.loot(p));
        p.barrel(level, chunk, 6, g + 1, 3, WorksKit.loot(p));
        WorksKit.notes(p, level, chunk, 2, g + 1, 5, Direction.EAST,
                14, g + 1, 12, Direction.NORTH);
    }

    /**
     * The private constructor means no instance can be made outside this class; everything here is
     * used through the static draw.
     */
    private EraWorks() {}
}
