package com.belvatix.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * A single Ferrant build in the overworld.
 *
 * Each ruin is one {@link Piece} covering its whole footprint, and carries the {@link RuinTheme}
 * that shaped it. The site is chosen in {@code findGenerationPoint}: the footprint's corners and
 * centre are sampled, and the theme's placement decides whether the ground is acceptable and at
 * what height the build sits.
 */
public class FerrantRuin extends Structure {

    /**
     * When byName returns null for a name, decoding fails instead of yielding a null theme.
     */
    public static final Codec<RuinTheme> THEME_CODEC = Codec.stringResolver(RuinTheme::serializedName, RuinTheme::byName);

    public static final MapCodec<FerrantRuin> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            THEME_CODEC.fieldOf("theme").forGetter(r -> r.theme)
    ).apply(i, FerrantRuin::new));

    private final RuinTheme theme;

    public FerrantRuin(StructureSettings settings, RuinTheme theme) {
        super(settings);
        this.theme = theme;
    }

    /** The theme this ruin was generated with. */
    public RuinTheme theme() {
        return theme;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When RuinSpacing.yields reports true, no ruin starts in this chunk.
        if (RuinSpacing.yields(context, this)) {
            return Optional.empty();
        }

        WorldgenRandom random = context.random();
        // The draws from the shared random are rot first and seed last, and only for accepted
        // sites. Reordering them changes which ruins a world seed produces.
        int rot = random.nextInt(4);
        ChunkPos chunk = context.chunkPos();
        // One block in from the chunk corner.
        int x = chunk.getMinBlockX() + 1;
        int z = chunk.getMinBlockZ() + 1;
        BoundingBox box = FerrantPiece.footprint(x, 0, z, theme.sizeX, theme.sizeY, theme.sizeZ, rot);

        // Sample the four corners and the centre of the footprint: surface height range, lowest
        // ocean floor, and how many samples stand in water.
        int surface = context.chunkGenerator().getSeaLevel();
        // Extremes start at the opposite limits so the first sample sets them.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        int seafloor = Integer.MAX_VALUE;
        int wetCorners = 0;
        // The centre uses integer division, e.g. a span of 0..8 samples column 4.
        for (int[] column : List.of(
                new int[]{box.minX(), box.minZ()}, new int[]{box.maxX(), box.minZ()},
                new int[]{box.minX(), box.maxZ()}, new int[]{box.maxX(), box.maxZ()},
                new int[]{(box.minX() + box.maxX()) / 2, (box.minZ() + box.maxZ()) / 2})) {
            int height = context.chunkGenerator().getFirstOccupiedHeight(column[0], column[1],
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            int land = context.chunkGenerator().getFirstOccupiedHeight(column[0], column[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            // The surface heightmap counts water and the ocean-floor one does not, so a difference
            // means standing water. The centre counts too, so up to five samples can be wet.
            if (land != height) {
                wetCorners++;
            }
            lowest = Math.min(lowest, height);
            highest = Math.max(highest, height);
            seafloor = Math.min(seafloor, land);
        }

        // Each placement has its own admission test and anchor height.
        final int y;
        switch (theme.placement) {
            case LAND -> {
                // The site needs all samples dry, a spread of at most 5, and nothing below sea
                // level. Example: heights 64 and 68 anchor at 66.
                if (wetCorners > 0 || highest - lowest > 5 || lowest < surface) {
                    return Optional.empty();
                }
                y = (lowest + highest) / 2;
            }
            case SLOPE -> {
                // Anchored two below the high corner.
                if (wetCorners > 0 || highest - lowest > 12 || lowest < surface) {
                    return Optional.empty();
                }
                y = highest - 2;
            }
            case STILTS -> {
                // Water over the deepest floor is at most 6 deep. Example: sea level 63 and a
                // highest sample of 61 anchor at 60.
                if (surface - seafloor > 6 || highest - lowest > 6) {
                    return Optional.empty();
                }
                y = Math.max(surface, highest) - 3;
            }
            case SHORE -> {
                // The site needs at least two wet samples, a floor no more than 10 below sea
                // level, and nothing more than 4 above it.
                if (wetCorners < 2 || surface - seafloor > 10 || highest > surface + 4) {
                    return Optional.empty();
                }
                y = surface - 7;
            }
            // A placement value without a case here fails loudly.
            default -> throw new IllegalStateException();
        }

        // The same sunk origin is used for the stub position and the piece.
        final int oy = y - theme.sink;
        final long seed = random.nextLong();
        return Optional.of(new GenerationStub(new BlockPos(x, oy, z),
                builder -> builder.addPiece(new Piece(x, oy, z, theme, rot, seed))));
    }

    @Override
    public StructureType<?> type() {
        return RuinsStructures.RUIN.get();
    }

    /** The piece holding a single build; drawing is delegated to {@link OverworldRuins}. */
    public static class Piece extends FerrantPiece {

        private final RuinTheme theme;

        public Piece(int x, int y, int z, RuinTheme theme, int rot, long seed) {
            super(RuinsStructures.RUIN_PIECE.get(), 0, x, y, z,
                    theme.sizeX, theme.sizeY, theme.sizeZ, rot, seed);
            this.theme = theme;
        }

        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            this.theme = RuinEnums.get(tag, "Theme", RuinTheme.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
            super.addAdditionalSaveData(ctx, tag);
            RuinEnums.put(tag, "Theme", theme);
        }

        /** The theme this ruin was generated with. */
        public RuinTheme theme() {
            return theme;
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager,
                                ChunkGenerator generator, RandomSource random, BoundingBox chunk,
                                ChunkPos chunkPos, BlockPos reference) {
            // Called once for each chunk the footprint touches; the chunk box is passed on so
            // writes can be clipped to it.
            OverworldRuins.draw(this, level, chunk);
        }
    }
}
