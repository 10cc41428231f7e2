package com.belvatix.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A derelict structure on an outer world. Every theme has a surface
 * building; complex themes also get an underground level of rooms
 * joined by corridors, a shaft down from the surface, and a vault
 * below one of the rooms.
 */
public class PlanetRuin extends Structure {
	/**
	 * Themes are written by lower-case constant name, so "titan" reads back as TITAN.
	 */
	public static final Codec<PlanetTheme> THEME_CODEC = Codec.stringResolver(PlanetTheme::serializedName,
			PlanetTheme::byName);
	public static final MapCodec<PlanetRuin> CODEC = RecordCodecBuilder.mapCodec(i -> i
			.group(
					Structure.settingsCodec(i),
					THEME_CODEC.fieldOf("theme").forGetter(ruin -> ruin.theme)
			).apply(i, PlanetRuin::new));

	// The underground complex. Rooms sit on a grid of CELL blocks, each
	// ROOM wide and ROOM_HEIGHT tall, joined by corridors SHAFT wide.
	// The room level lies LEVEL_DEPTH below the ground and the vault
	// VAULT_DEPTH deeper still.
	static final int CELL = 15;
	static final int ROOM = 11;
	static final int ROOM_HEIGHT = 6;
	static final int SHAFT = 5;
	static final int VAULT_HEIGHT = 7;
	static final int LEVEL_DEPTH = 26;
	static final int VAULT_DEPTH = 14;
	// Largest height difference allowed across the footprint.
	static final int COVER = 6;

	/**
	 * What a piece of the complex is.
	 */
	public enum Kind {
		SURFACE,
		SHAFT,
		HUB,
		LAB,
		STORES,
		QUARTERS,
		ARCHIVE,
		VAULT_STAIR,
		VAULT,
		CORRIDOR_X,
		CORRIDOR_Z
	}

	private final PlanetTheme theme;

	public PlanetRuin(Structure.StructureSettings settings, PlanetTheme theme) {
		super(settings);
		this.theme = theme;
	}

	public PlanetTheme theme() {
		return this.theme;
	}

	@Override
	protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
		// Give way when the spacing between ruins says so.
		if (RuinSpacing.yields(context, this)) {
			return Optional.empty();
		}
		var random = context.random();
		// A random facing.
		int rot = random.nextInt(4);

		ChunkPos chunk = context.chunkPos();
		// The origin sits one block in from the chunk's minimum corner on both axes.
		int x = chunk.getMinBlockX() + 1;
		int z = chunk.getMinBlockZ() + 1;

		// Flatness is judged on the rotated footprint, not the raw
		// sizes.
		var footprint = FerrantPiece.footprint(x, 0, z, this.theme.sizeX, this.theme.sizeY,
				this.theme.sizeZ, this.theme.complex ? 0 : rot);
		int minLand = Integer.MAX_VALUE;
		int maxLand = Integer.MIN_VALUE;
		// Only the four corners and the centre are sampled; ground between them is not checked.
		for (int[] at : new int[][] {
				{footprint.minX(), footprint.minZ()}, {footprint.maxX(), footprint.minZ()},
				{footprint.minX(), footprint.maxZ()}, {footprint.maxX(), footprint.maxZ()},
				{(footprint.minX() + footprint.maxX()) / 2, (footprint.minZ() + footprint.maxZ()) / 2}
		}) {
			int land = context.chunkGenerator().getFirstOccupiedHeight(at[0], at[1],
					Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
			minLand = Math.min(minLand, land);
			maxLand = Math.max(maxLand, land);
		}
		// The ground under the footprint must be nearly level.
		if (maxLand - minLand > COVER) {
			return Optional.empty();
		}
		// Everything below the surface -- the rooms' floors, the vault
		// -- must stay clear of the bottom of the world.
		if (minLand < context.heightAccessor().getMinY() + LEVEL_DEPTH + VAULT_DEPTH + 16) {
			return Optional.empty();
		}
		// Midway between the lowest and highest sample, so with a spread of at most COVER no
		// sample is more than 3 blocks off.
		int ground = (minLand + maxLand) / 2;
		// A complex needs enough ground over every cell of its room
		// grid, checked against the rooms' roof height.
		if (this.theme.complex) {
			if (!roomsCovered(context, x + this.theme.sizeX / 2, z + this.theme.sizeZ / 2,
					this.theme.rooms > 4 ? 2 : 1, ground - LEVEL_DEPTH + ROOM_HEIGHT)) {
				return Optional.empty();
			}
		}
		// Drawn before the lambda, so the layout depends only on this seed and not on when the
		// pieces are built.
		long seed = random.nextLong();
		return Optional.of(new Structure.GenerationStub(new BlockPos(x, ground, z),
				builder -> PlanetRuin.layOut(builder, this.theme, seed, x, z, ground, rot)));
	}

	/**
	 * True when the ground over every cell of the room grid lies at
	 * least six blocks above the given roof height.
	 */
	static boolean roomsCovered(Structure.GenerationContext context, int cx, int cz, int grid, int roof) {
		// A grid of 1 samples 3 x 3 cell centres and a grid of 2 samples 5 x 5, each CELL blocks
		// apart.
		for (int dx = -grid; dx <= grid; dx++) {
			for (int dz = -grid; dz <= grid; dz++) {
				int land = context.chunkGenerator().getFirstOccupiedHeight(cx + dx * CELL, cz + dz * CELL,
						Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
				if (land < roof + ROOM_HEIGHT) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * parent is the index in the cell list of the room this one branched from; -1 marks the hub.
	 */
	private record Cell(int dx, int dz, Kind kind, int parent) {}

	/**
	 * Lays out the surface building and, for complex themes, the rooms, corridors, shafts and
	 * vault. The same seed and arguments always give the same pieces.
	 */
	public static void layOut(StructurePiecesBuilder builder, PlanetTheme theme, long seed, int x, int z,
			int ground, int rot) {
		builder.addPiece(new Piece(theme, Kind.SURFACE, x, ground - theme.sink, z, theme.sizeX, theme.sizeY,
				theme.sizeZ, theme.complex ? 0 : rot, seed));
		if (!theme.complex) {
			return;
		}
		var random = RandomSource.create(seed);
		int cx = x + theme.sizeX / 2;
		int cz = z + theme.sizeZ / 2;
		int levelY = ground - LEVEL_DEPTH;
		int vaultY = levelY - VAULT_DEPTH;
		// How far out a room may sit, in cells.
		int grid = theme.rooms > 4 ? 2 : 1;

		List<Cell> cells = new ArrayList<>();
		cells.add(new Cell(0, 0, Kind.HUB, -1));
		List<Kind> kinds = new ArrayList<>(List.of(Kind.LAB, Kind.STORES, Kind.QUARTERS, Kind.ARCHIVE));
		// Pad or trim the room list to the theme's room count.
		Kind[] extras = {Kind.STORES, Kind.LAB, Kind.QUARTERS};
		while (kinds.size() < theme.rooms) {
			kinds.add(extras[random.nextInt(extras.length)]);
		}
		while (kinds.size() > theme.rooms) {
			kinds.remove(kinds.size() - 1);
		}
		// Shuffle the rooms, making sure an archive is among them.
		Collections.shuffle(kinds, new Random(seed));
		// Only when trimming drops the archive, as with three rooms (LAB, STORES, QUARTERS), does
		// slot 0 become the archive.
		if (!kinds.contains(Kind.ARCHIVE)) {
			kinds.set(0, Kind.ARCHIVE);
		}
		// The stair down to the vault is placed last, preferably off the
		// most recently placed room.
		kinds.add(Kind.VAULT_STAIR);

		Direction[] ways = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
		for (Kind kind : kinds) {
			// A kind that finds no free neighbour within 40 tries is dropped, so a complex can end
			// up with fewer rooms. The stair's first 20 tries branch only from the last cell.
			for (int tries = 0; tries < 40; tries++) {
				int from = kind == Kind.VAULT_STAIR && tries < 20 ? cells.size() - 1 : random.nextInt(cells.size());
				Direction way = ways[random.nextInt(4)];
				int dx = cells.get(from).dx + way.getStepX();
				int dz = cells.get(from).dz + way.getStepZ();
				// Cells stay within grid steps of the hub on each axis, and no two share a
				// position.
				if (Math.abs(dx) <= grid && Math.abs(dz) <= grid
						&& !cells.stream().anyMatch(c -> c.dx == dx && c.dz == dz)) {
					cells.add(new Cell(dx, dz, kind, from));
					break;
				}
			}
		}
		// Each piece gets seed + 31 * index, with index counting up from 1 across all later
		// pieces.
		int index = 1;
		// Rooms first.
		for (Cell cell : cells) {
			int rx = cx + cell.dx * CELL;
			int rz = cz + cell.dz * CELL;
			// A room spans its centre plus or minus 5 on X and Z.
			builder.addPiece(new Piece(theme, cell.kind, rx - ROOM / 2, levelY, rz - ROOM / 2,
					ROOM, ROOM_HEIGHT, ROOM, seed + 31L * index++));
		}
		// Then a corridor from each room to the room it branched from,
		// running along X or Z.
		for (Cell cell : cells) {
			if (cell.parent < 0) {
				continue;
			}
			Cell from = cells.get(cell.parent);
			int ax = cx + from.dx * CELL;
			int az = cz + from.dz * CELL;
			int bx = cx + cell.dx * CELL;
			int bz = cz + cell.dz * CELL;
			if (az == bz) {
				// Centres are CELL apart, so the corridor runs 15 - 10 + 1 = 6 blocks and includes
				// the edge block of each room.
				int x0 = Math.min(ax, bx) + ROOM / 2;
				int x1 = Math.max(ax, bx) - ROOM / 2;
				builder.addPiece(new Piece(theme, Kind.CORRIDOR_X, x0, levelY, az - SHAFT / 2,
						x1 - x0 + 1, SHAFT, SHAFT, seed + 31L * index++));
			} else {
				// Linked cells differ by a single step, so a Z corridor's two ends share ax.
				int z0 = Math.min(az, bz) + ROOM / 2;
				int z1 = Math.max(az, bz) - ROOM / 2;
				builder.addPiece(new Piece(theme, Kind.CORRIDOR_Z, ax - SHAFT / 2, levelY, z0,
						SHAFT, SHAFT, z1 - z0 + 1, seed + 31L * index++));
			}
		}

		// Shaft down from the surface to the roof of the room level, and
		// from the stair room down to the vault.
		int shaftBottom = levelY + ROOM_HEIGHT - 1;
		// This runs from the room roof at levelY + 5 up to ground - 1, which is 21 blocks with
		// these constants.
		builder.addPiece(new Piece(theme, Kind.SHAFT, cx - SHAFT / 2, shaftBottom, cz - SHAFT / 2,
				SHAFT, ground - shaftBottom, SHAFT, seed + 31L * index++));
		// If the stair found no cell, the vault goes under the last placed room instead.
		Cell stair = cells.stream().filter(c -> c.kind == Kind.VAULT_STAIR).findFirst().orElse(cells.getLast());
		int sx = cx + stair.dx * CELL;
		int sz = cz + stair.dz * CELL;
		int vaultTop = vaultY + VAULT_HEIGHT - 1;
		builder.addPiece(new Piece(theme, Kind.VAULT, sx - ROOM / 2, vaultY, sz - ROOM / 2,
				ROOM, VAULT_HEIGHT, ROOM, seed + 31L * index++));
		// This runs from the vault's top layer at levelY - 8 up to the room floor at levelY, 9
		// blocks in all. The last piece uses index without incrementing it.
		builder.addPiece(new Piece(theme, Kind.SHAFT, sx - SHAFT / 2, vaultTop,
				sz - SHAFT / 2, SHAFT, levelY - vaultTop + 1, SHAFT, seed + 31L * index));
	}

	@Override
	public StructureType<?> type() {
		return RuinsStructures.PLANET_RUIN.get();
	}

	public static class Piece extends FerrantPiece {
		private final PlanetTheme theme;
		private final Kind kind;

	public Piece(PlanetTheme theme, Kind kind, int x, int y, int z, int sizeX, int sizeY, int sizeZ, long seed) {
		// Pieces built this way are never rotated.
		this(theme, kind, x, y, z, sizeX, sizeY, sizeZ, 0, seed);
	}

	public Piece(PlanetTheme theme, Kind kind, int x, int y, int z, int sizeX, int sizeY, int sizeZ,
			int rot, long seed) {
			super(RuinsStructures.PLANET_RUIN_PIECE.get(), 0, x, y, z, sizeX, sizeY, sizeZ,
					rot, seed);
			this.theme = theme;
			this.kind = kind;
		}

		/**
		 * Loads a saved piece; theme and kind are read back through RuinEnums.
		 */
		public Piece(StructurePieceType type, CompoundTag tag) {
			super(type, tag);
			this.theme = RuinEnums.get(tag, "Theme", PlanetTheme.class);
			this.kind = RuinEnums.get(tag, "Kind", Kind.class);
		}

		@Override
		protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
			super.addAdditionalSaveData(context, tag);
			RuinEnums.put(tag, "Theme", this.theme);
			RuinEnums.put(tag, "Kind", this.kind);
		}

		public PlanetTheme theme() {
			return this.theme;
		}

		public Kind kind() {
			return this.kind;
		}

		@Override
		public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
				RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
			PlanetRuins.draw(this, level, chunk);
		}
	}
}
