package com.belvatix.ruins;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Draws the habitat, the mine, the refinery, the foundry and the research
 * lab: floor, walls, roof, services, scatter, and a broken machine in each.
 */
final class WorldWorks
{

	static void draw(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk)
	{
		WorksKit.Stock c = WorksKit.stock(p.kind());
		TierPalette.Palette t = TierPalette.of(p.kind().shown());
		// Kinds without an ore block use their rock instead.
		var ore = p.kind().oreBlock() == null ? c.rock()
				: WorksKit.s(PlanetRuins.block(p.kind().oreBlock()));
		switch (p.kind().shape)
		{
			case HABITAT -> habitat(p, level, chunk, c, t, ore);
			case MINE -> mine(p, level, chunk, c, t, ore);
			case REFINERY -> refinery(p, level, chunk, c, t, ore);
			case FOUNDRY -> foundry(p, level, chunk, c, t, ore);
			case LAB -> lab(p, level, chunk, c, t, ore);
			// Only these five shapes are drawn here. Any other shape reaching this method throws.
			default -> throw new IllegalStateException(p.kind() + " is drawn by EraWorks");
		}
	}

	/** An enclosed shell with windows; walls and roof lose blocks to noise. */
	private static void module(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			int x0, int z0, int x1, int z1, int g, WorksKit.Stock c, int salt)
	{
		for (int y = g; y <= g + 5; y++)
			for (int x = x0; x <= x1; x++)
				for (int z = z0; z <= z1; z++)
				{
					boolean xEdge = x == x0 || x == x1;
					boolean zEdge = z == z0 || z == z1;
					// Above the floor the four vertical edges are skipped. Floor corners are kept.
					if (xEdge && zEdge && y > g)
						continue; // corners stay open
					boolean edge = xEdge || zEdge || y == g || y == g + 5;
					if (!edge)
					{
						p.put(level, chunk, x, y, z, WorksKit.CAVE_AIR);
						continue;
					}
					// A block survives when its noise is below this: 0.9 for walls, 0.7 for the
					// roof. The floor (y g) is never thinned.
					double keep = y == g + 5 ? 0.7 : 0.9; // the bites in the walls
					if (y != g && p.noise(x, y, z, salt) >= keep)
						continue;
					// Windows run at g + 3 on every other block, at odd offsets from the module's
					// corner.
					boolean window = y == g + 3 && (xEdge ? (z - z0) % 2 == 1 : (x - x0) % 2 == 1);
					p.put(level, chunk, x, y, z,
							window ? c.glass()
									: (y == g + 5 && (x + z) % 3 == 0 ? c.trim() : c.wall()));
				}
	}

	/** A walled corridor, three wide and four high. */
	private static void tube(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			boolean alongX, int a0, int a1, int at, int g, WorksKit.Stock c)
	{
		for (int a = a0; a <= a1; a++)
			for (int side = -1; side <= 1; side++)
				for (int y = g; y <= g + 3; y++)
				{
					int x = alongX ? a : at + side;
					int z = alongX ? at + side : a;
					// the sides, floor and ceiling are wall; the middle is air
					boolean wall = side != 0 || y == g || y == g + 3;
					p.put(level, chunk, x, y, z, wall ? c.wall() : WorksKit.CAVE_AIR);
				}
	}

	private static void habitat(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			WorksKit.Stock c, TierPalette.Palette t, BlockState ore)
	{
		int g = p.kind().sink;
		WorksKit.pad(p, level, chunk, c);
		int px = 14;
		int pz = 14;

		// the landing pad: a casing ring around rock and ground
		for (int x = px - 6; x <= px + 6; x++)
			for (int z = pz - 6; z <= pz + 6; z++)
			{
				double r = Math.hypot(x - px, z - pz);
				// Only cells within 5.3 of the centre are laid. Those beyond 4.3 form a casing
				// ring about one block wide.
				if (r > 5.3)
					continue;
				p.put(level, chunk, x, g, z,
						r > 4.3 ? t.casing()
								: (p.noise(x, g, z, 200) < 0.4 ? c.rock() : c.ground()));
			}

		// the lander hull on the pad
		WorksKit.shell(p, level, chunk, px - 1, g + 1, pz - 1, px + 1, g + 4, pz + 1,
				t.hull(), 0.85, 201);
		p.put(level, chunk, px, g + 5, pz, t.casing());
		// One noise sample for the whole piece. The leg whose index equals it gets no brace.
		int buckled = (int) (p.noise(0, 0, 0, 202) * 4);
		int[][] legs = {{px - 3, pz - 3}, {px + 3, pz - 3}, {px - 3, pz + 3}, {px + 3, pz + 3}};
		for (int i = 0; i < 4; i++) // four landing legs, one bent out
		{
			int lx = legs[i][0];
			int lz = legs[i][1];
			p.put(level, chunk, lx, g + 1, lz, t.frame());
			// The brace sits one up and one step diagonally toward the pad centre. For the leg at
			// (17, 17) it goes to (16, g + 2, 16).
			if (i != buckled)
				p.put(level, chunk, lx + Integer.signum(px - lx), g + 2,
						lz + Integer.signum(pz - lz), t.frame());
		}

		// the quarters: three modules, two corridors between them
		module(p, level, chunk, 1, 1, 7, 7, g, c, 203); // the living quarters
		module(p, level, chunk, 9, 1, 15, 7, g, c, 204); // the command room
		module(p, level, chunk, 1, 11, 7, 17, g, c, 205); // the workshop
		// Drawn after the modules: each tube's middle is air, so where it overlaps a module wall
		// (x 7 and 9 here, z 7 and 11 below) it opens a passage.
		tube(p, level, chunk, true, 7, 9, 4, g, c);
		tube(p, level, chunk, false, 7, 11, 4, g, c);
		// Two-high doors in the north walls at z 1. They must come after the modules or the walls
		// would refill them.
		p.put(level, chunk, 4, g + 1, 1, WorksKit.CAVE_AIR); // living quarters' door
		p.put(level, chunk, 4, g + 2, 1, WorksKit.CAVE_AIR);
		p.put(level, chunk, 12, g + 1, 1, WorksKit.CAVE_AIR);
		p.put(level, chunk, 12, g + 2, 1, WorksKit.CAVE_AIR);

		// the rooms: two bunks, the command seats, the bench
		BlockState bed = WorksKit.s(Blocks.BED.pick(DyeColor.LIGHT_GRAY));
		p.bed(level, chunk, 2, g + 1, 2, Direction.SOUTH, bed);
		p.bed(level, chunk, 6, g + 1, 2, Direction.SOUTH, bed);
		p.put(level, chunk, 4, g + 5, 4, c.light());
		WorksKit.machines(p, level, chunk, 10, 14, g + 1, 6, t, 206);
		p.put(level, chunk, 10, g + 1, 2, WorksKit.s(Blocks.CRAFTING_TABLE));
		p.chest(level, chunk, 14, g + 1, 2, Direction.WEST, WorksKit.loot(p));
		p.put(level, chunk, 12, g + 5, 4, c.light());

		// the workshop: barrels, stores and a block of ore
		for (int x = 2; x <= 6; x += 2)
			p.put(level, chunk, x, g + 1, 16, WorksKit.s(Blocks.BARREL));
		p.barrel(level, chunk, 2, g + 1, 13, WorksKit.loot(p));
		p.put(level, chunk, 6, g + 1, 13, ore);
		WorksKit.notes(p, level, chunk, 4, g + 1, 6, Direction.NORTH, 5, g + 1, 14,
				Direction.NORTH);

		// the mast, and an ore heap beside it
		WorksKit.mast(p, level, chunk, 18, 3, g + 1, 8, t.frame(), c.light(), 207);
		WorksKit.heap(p, level, chunk, 18, 7, 1, g, ore, c.rock(), 208);
		// scattered wall and frame pieces
		WorksKit.debris(p, level, chunk, c.wall(), 6, g, 209);
		WorksKit.debris(p, level, chunk, t.frame(), 3, g, 210);
	}

	private static void mine(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			WorksKit.Stock c, TierPalette.Palette t, BlockState ore)
	{
		int g = p.kind().sink;
		int w = p.sizeX - 1;
		int m = w / 2;
		boolean large = p.kind().large();
		// On Europa half the pit floor is accent and a well is cut below the shaft.
		boolean ice = p.kind().world == PlanetTheme.EUROPA;
		double reach = large ? 8.0 : 7.0;
		WorksKit.pad(p, level, chunk, c);

		// the pit, round and stepped deeper toward the middle
		int deepest = g;
		for (int x = 0; x <= w; x++)
			for (int z = 0; z <= w; z++)
			{
				double r = Math.hypot(x - m, z - m);
				if (r > reach)
					continue;
				// Pit depth is odd and grows by two per 1.6 blocks inward. With reach 7 the centre
				// (r 0) gets (int)(7.5 / 1.6) * 2 + 1 = 9, and the rim (r 7) gets 1. The cap of g
				// - 1 keeps the floor at y 1 or higher.
				int depth = Math.min(g - 1, (int) ((reach + 0.5 - r) / 1.6) * 2 + 1);
				for (int y = g - depth + 1; y <= g; y++)
					p.put(level, chunk, x, y, z, WorksKit.CAVE_AIR);
				p.put(level, chunk, x, g - depth,
						z, ice && p.noise(x, 0, z, 220) < 0.5 ? c.accent() : c.rock());
				// Stays g if no cell lies within reach. The well, posts and cage all start from
				// this floor.
				deepest = Math.min(deepest, g - depth);
			}

		// the frame over the shaft, and what it hoisted
		if (ice)
			// a well cut down through the ice to the bottom
			for (int y = 0; y <= deepest; y++)
				p.fill(level, chunk, m - 1, y, m - 1, m + 1, y, m + 1, WorksKit.CAVE_AIR);
		int top = g + 8;
		int[][] posts = {{m - 2, m - 2}, {m + 2, m - 2}, {m - 2, m + 2}, {m + 2, m + 2}};
		for (int[] post : posts)
			for (int y = deepest + 1; y <= top; y++)
				if (y < top - 1 || p.noise(post[0], y, post[1], 221) < 0.85)
					p.put(level, chunk, post[0], y, post[1], t.frame());
		for (int i = m - 2; i <= m + 2; i++) // the headframe beams
		{
			p.put(level, chunk, i, top, m - 2, t.frame());
			p.put(level, chunk, i, top, m + 2, t.frame());
		}
		// Starts at deepest + 2 because the hull block below is placed next.
		for (int y = deepest + 2; y < top; y++) // the cage, chewed
			if (p.noise(m, y, m, 222) < 0.9)
				p.put(level, chunk, m, y, m, t.casing());
		// The hull sits just above the lowest floor, directly under the cage.
		p.put(level, chunk, m, deepest + 1, m, t.hull());
		p.put(level, chunk, m, top, m, t.coil());
		p.put(level, chunk, m, top + 1, m, c.light());

		// the heaps, the way the last loads were left
		WorksKit.heap(p, level, chunk, 2, 2, 1, g, ore, c.rock(), 223);
		WorksKit.heap(p, level, chunk, w - 2, 2, 1, g, ore, c.ground(), 224);

		// the machines around the frame
		WorksKit.machines(p, level, chunk, m - 3, m + 3, g + 1, 0, t, 225);

		// the foreman's office and the plans on its wall
		WorksKit.walls(p, level, chunk, w - 4, w - 4, w, w, g, 4, c, 0.5, 226,
				WorksKit.door(w - 2, w - 4));
		WorksKit.roof(p, level, chunk, w - 3, w - 3, w - 1, w - 1, g + 5, c.wall(), 0.6, 227);
		p.chest(level, chunk, w - 1, g + 1, w - 1, Direction.WEST, WorksKit.loot(p));
		WorksKit.notes(p, level, chunk, w - 3, g + 1, w - 1, Direction.NORTH,
				1, g + 1, m, Direction.EAST);

		if (large)
		{
			// -- the large mine grows an ore shed and a door --
			WorksKit.walls(p, level, chunk, 0, w - 5, 5, w, g, 5, c, 0.45, 228,
					WorksKit.door(3, w - 5));
			WorksKit.machinesZ(p, level, chunk, 1, g + 1, w - 4, w - 1, t, 229);
			p.barrel(level, chunk, 4, g + 1, w - 1, WorksKit.loot(p));
			p.put(level, chunk, 4, g + 1, w - 3, ore); // the last batch, still waiting
		}
		WorksKit.debris(p, level, chunk, ore, 5, g, 230);
	}

	private static void refinery(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			WorksKit.Stock c, TierPalette.Palette t, BlockState ore)
	{
		int g = p.kind().sink;
		int w = p.sizeX - 1;
		int d = p.sizeZ - 1;
		boolean large = p.kind().large();
		WorksKit.pad(p, level, chunk, c);

		// the tank farm
		WorksKit.tank(p, level, chunk, 4, 4, 2.5, g + 1, 8, c.wall(), t.casing(), 0.88, 240);
		WorksKit.tank(p, level, chunk, 4, 11, 2.5, g + 1, 7, c.wall(), t.casing(), 0.88, 241);
		WorksKit.tank(p, level, chunk, 10, 16, 2.0, g + 1, 6, c.wall(), t.casing(), 0.88, 242);
		if (large)
		{
			// -- the large refinery gets two more tanks --
			WorksKit.tank(p, level, chunk, 4, 19, 2.5, g + 1, 8, c.wall(), t.casing(), 0.88, 243);
			WorksKit.tank(p, level, chunk, 10, 22, 2.0, g + 1, 6, c.wall(), t.casing(), 0.88, 244);
		}

		// the process columns
		column(p, level, chunk, 14, 8, g, g + (large ? 16 : 14), c, t, 245);
		if (large)
			column(p, level, chunk, 20, 4, g, g + 12, c, t, 246);

		// the bridge over the valves, joined to each tank
		for (int x = 7; x <= 12; x++)
			for (int z : new int[] {4, 11}) // the two tank risers it climbs
			{
				p.put(level, chunk, x, g + 5, z, t.frame());
				if (p.noise(x, g + 6, z, 247) < 0.8)
					p.put(level, chunk, x, g + 6, z, t.machine()); // the valve wheels
			}
		for (int[] post : new int[][] {{7, 4}, {12, 4}, {7, 11}, {12, 11}})
			for (int y = g + 1; y < g + 5; y++)
				p.put(level, chunk, post[0], y, post[1], t.frame());

		// the control room
		int cx0 = w - 5;
		int cz0 = 13;
		WorksKit.walls(p, level, chunk, cx0, cz0, w, cz0 + 5, g, 4, c, 0.5, 248,
				WorksKit.door(cx0 + 2, cz0));
		WorksKit.roof(p, level, chunk, cx0 + 1, cz0 + 1, w - 1, cz0 + 4, g + 5, c.wall(), 0.6, 249);
		WorksKit.machines(p, level, chunk, cx0 + 1, w - 1, g + 1, cz0 + 4, t, 250);
		p.chest(level, chunk, cx0 + 1, g + 1, cz0 + 1, Direction.EAST, WorksKit.loot(p));
		WorksKit.notes(p, level, chunk, w - 1, g + 1, cz0 + 1, Direction.WEST,
				cx0 + 1, g + 1, cz0 + 3, Direction.EAST);

		if (large)
		{
			// -- the large refinery grows a loadout at the rear --
			WorksKit.walls(p, level, chunk, 14, d - 5, w, d, g, 6, c, 0.4, 251,
					WorksKit.door(18, d - 5));
			WorksKit.machines(p, level, chunk, 15, w - 1, g + 1, d - 1, t, 252);
			p.put(level, chunk, 16, g + 1, d - 3, t.coil()); // the loading arm
			p.barrel(level, chunk, w - 1, g + 1, d - 3, WorksKit.loot(p));
		}

		// the mouth of the works: the last of the feed
		WorksKit.heap(p, level, chunk, 9, 1, 1, g, ore, c.accent(), 253);
		WorksKit.debris(p, level, chunk, c.accent(), 6, g, 254);
	}

	/** A process column around a hollow core, banded every four blocks, lit on top unless shorn. */
	private static void column(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			int cx, int cz, int g, int top, WorksKit.Stock c, TierPalette.Palette t, int salt)
	{
		// When noise is below 0.4 the column stands four blocks short and gets no cap light.
		int stands = p.noise(cx, 0, cz, salt) < 0.4 ? top - 4 : top;
		for (int y = g + 1; y <= stands; y++)
			for (int x = cx - 1; x <= cx + 1; x++)
				for (int z = cz - 1; z <= cz + 1; z++)
				{
					boolean core = x == cx && z == cz;
					if (core)
						p.put(level, chunk, x, y, z,
								(y - g) % 4 == 0 ? t.coil() : WorksKit.CAVE_AIR);
					else if (p.noise(x, y, z, salt + 1) < 0.9)
						p.put(level, chunk, x, y, z,
								(y - g) % 4 == 0 ? t.frame() : t.casing());
				}
		if (stands == top)
			p.put(level, chunk, cx, top + 1, cz, c.light()); // the cap light
	}

	private static void foundry(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			WorksKit.Stock c, TierPalette.Palette t, BlockState ore)
	{
		int g = p.kind().sink;
		int w = p.sizeX - 1;
		int d = p.sizeZ - 1;
		boolean large = p.kind().large();
		WorksKit.pad(p, level, chunk, c);

		// the shell, with doors on the north and east sides
		WorksKit.walls(p, level, chunk, 0, 0, 14, 14, g, 8, c, 0.3, 260,
				(x, z) -> (z == 0 && x == 7) || (x == 14 && z == 7));
		WorksKit.roof(p, level, chunk, 1, 1, 13, 13, g + 9, c.wall(), 0.3, 261);

		// the furnace: a casing box with a glowing mouth
		for (int x = 4; x <= 10; x++)
			for (int z = 4; z <= 10; z++)
			{
				boolean shell = x == 4 || x == 10 || z == 4 || z == 10;
				// Coil fills the ring just inside the shell up to g + 4. The 3 by 3 middle is left
				// for the pour hole.
				boolean coil = (x == 5 || x == 9 || z == 5 || z == 9) && !shell;
				for (int y = g + 1; y <= g + 6; y++)
				{
					// The y argument is fixed at 262, so each column gets one noise value. Its
					// broken height is g + 2 to g + 5, the same for every y in it.
					if (y > g + 2 + (int) (p.noise(x, 262, z, 263) * 4))
						continue;
					if (shell)
						p.put(level, chunk, x, y, z, t.casing());
					else if (coil && y <= g + 4)
						p.put(level, chunk, x, y, z, t.coil());
				}
			}
		// Filled after the furnace so the hole covers the middle of the coil ring. The light then
		// replaces its centre block.
		p.fill(level, chunk, 6, g + 1, 6, 8, g + 1, 8, c.accent()); // the pour hole, still warm
		p.put(level, chunk, 7, g + 1, 7, c.light());

		// the moulds and the cooling rail down the bay
		WorksKit.machines(p, level, chunk, 2, 12, g + 1, 13, t, 264);
		p.chest(level, chunk, 1, g + 1, 11, Direction.EAST, WorksKit.loot(p));
		WorksKit.notes(p, level, chunk, 1, g + 1, 2, Direction.EAST, 13, g + 1, 2, Direction.WEST);

		// the cooling racks east of the shell
		for (int z = 2; z <= 10; z += 4)
			for (int x = 16; x <= w - 1; x++)
			{
				p.put(level, chunk, x, g + 1, z, t.frame());
				if (p.noise(x, g + 2, z, 265) < 0.6)
					p.put(level, chunk, x, g + 2, z, WorksKit.s(Blocks.IRON_BARS));
			}

		// the solar array (mercury), or the casting yard (the rest)
		if (p.kind().world == PlanetTheme.MERCURY)
		{
			for (int x = 16; x <= w; x += 2)
				for (int z = 12; z <= d; z += 2)
				{
					if (p.noise(x, 0, z, 266) < 0.25)
						continue; // a station knocked down
					p.put(level, chunk, x, g + 1, z, t.frame());
					p.put(level, chunk, x, g + 2, z, c.accent());
					// On the last row z + 1 would leave the piece, so the detector replaces the
					// frame block just placed there.
					p.put(level, chunk, x, g + 1, z + 1 > d ? z : z + 1,
							WorksKit.s(Blocks.DAYLIGHT_DETECTOR));
				}
		}
		else
			WorksKit.heap(p, level, chunk, w - 2, d - 2, 1, g, ore, c.rock(), 267);

		if (large)
		{
			// -- the large foundry grows a second bay --
			WorksKit.walls(p, level, chunk, 0, 16, 12, d, g, 5, c, 0.4, 268,
					WorksKit.door(6, 16));
			WorksKit.machines(p, level, chunk, 1, 11, g + 1, d - 1, t, 269);
			p.put(level, chunk, 2, g + 1, 18, t.coil()); // the second furnace
			p.barrel(level, chunk, 10, g + 1, 18, WorksKit.loot(p));
			p.put(level, chunk, 8, g + 1, 18, ore); // the last ingots, boxed
		}
		WorksKit.debris(p, level, chunk, t.frame(), 4, g, 270);
	}

	private static void lab(FerrantWorks.Piece p, WorldGenLevel level, BoundingBox chunk,
			WorksKit.Stock c, TierPalette.Palette t, BlockState ore)
	{
		int g = p.kind().sink;
		int m = p.sizeX / 2;
		WorksKit.pad(p, level, chunk, c);

		// the observation dome, narrowing as it rises
		double big = 7.5;
		for (int x = 0; x < p.sizeX; x++)
			for (int z = 0; z < p.sizeZ; z++)
			{
				// Distance is measured from (m, m) on both axes.
				double d = Math.hypot(x - m, z - m);
				if (d > big)
					continue;
				p.put(level, chunk, x, g, z, c.floor());
				for (int y = 1; y <= 8; y++)
				{
					// Ring radius shrinks with height. At y 1 it is sqrt(56.25 - 0.3) ≈ 7.48, at y
					// 7 about 2.36, and at y 8 the max clamps it to 0, so only the centre column
					// qualifies.
					double r = Math.sqrt(Math.max(0,
							big * big - (y - 0.5) * (y - 0.5) * 1.2));
					// Shell thickness is 1.2 blocks measured inward from the radius.
					if (d <= r && d > r - 1.2)
					{
						// Only y 1 is solid wall. Higher rings are glass, each block kept when
						// noise is below 0.65.
						if (y <= 1)
							p.put(level, chunk, x, g + y, z, c.wall()); // the drum
						else if (p.noise(x, y, z, 280) < 0.65)
							p.put(level, chunk, x, g + y, z, c.glass());
					}
				}
			}

		// the entry, and the instrument hub at the center
		p.fill(level, chunk, m, g + 1, 0, m, g + 3, 2, WorksKit.CAVE_AIR);
		for (int x = m - 1; x <= m + 1; x++)
			for (int z = m - 1; z <= m + 1; z++)
				if (!(x == m && z == m) && p.noise(x, 0, z, 281) < 0.85)
					p.put(level, chunk, x, g + 1, z, t.casing());
		p.put(level, chunk, m, g + 1, m, t.coil());
		p.put(level, chunk, m, g + 2, m, t.hull());
		p.put(level, chunk, m, g + 7, m, c.light());

		// the benches around it: machines on one side, the bench on the other
		WorksKit.machines(p, level, chunk, m - 3, m + 3, g + 1, m + 5, t, 282);
		p.fill(level, chunk, m - 5, g + 1, m - 2, m - 5, g + 1, m + 2, c.trim());
		p.put(level, chunk, m - 5, g + 2, m - 1, WorksKit.s(Blocks.BREWING_STAND));
		p.put(level, chunk, m - 5, g + 2, m + 1, ore);
		p.chest(level, chunk, m + 4, g + 1, m, Direction.WEST, WorksKit.loot(p));

		WorksKit.notes(p, level, chunk, m - 3, g + 1, m + 3, Direction.NORTH,
				m + 3, g + 1, m - 3, Direction.SOUTH);

		// the shards, scattered inside the dome
		WorksKit.debris(p, level, chunk, c.glass(), 6, g, 283);
	}

	private WorldWorks()
	{
	}

}
